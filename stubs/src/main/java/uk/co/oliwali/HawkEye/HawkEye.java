// Stand-in for the HawkEye logging plug-in: records every block break (player, world, block,
// time) outside the worlds in its ignore-worlds setting, for HawkEyeAPI to search.
package uk.co.oliwali.HawkEye;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.java.JavaPlugin;

import uk.co.oliwali.HawkEye.entry.DataEntry;

public class HawkEye extends JavaPlugin implements Listener {
	public static HawkEye instance;
	public final List<DataEntry> entries = new CopyOnWriteArrayList<>();

	@Override
	public void onEnable() {
		instance = this;
		getServer().getPluginManager().registerEvents(this, this);
	}

	@Override
	public void onDisable() {
		if (instance == this) {
			instance = null;
		}
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onBlockBreak(BlockBreakEvent event) {
		String world = event.getBlock().getWorld().getName();
		if (!getConfig().getStringList("ignore-worlds").contains(world)) {
			entries.add(new DataEntry(event.getPlayer().getName(), DataType.BLOCK_BREAK, world,
					System.currentTimeMillis(), event.getBlock().getType().name()));
		}
	}
}
