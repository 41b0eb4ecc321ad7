// Stand-in for the LogBlock logging plug-in: records every block destroyed (player, world, block,
// time) in the worlds of its loggedWorlds setting (all the server's worlds until set otherwise),
// and answers getBlockChanges from those records.
package de.diddiz.LogBlock;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class LogBlock extends JavaPlugin implements Listener {
	private final List<BlockChange> changes = new CopyOnWriteArrayList<>();

	@Override
	public void onEnable() {
		if (getConfig().getString("loggedWorlds") == null) {
			getConfig().set("loggedWorlds", getServer().getWorlds().stream().map(World::getName).toList());
			saveConfig();
		}
		getServer().getPluginManager().registerEvents(this, this);
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onBlockBreak(BlockBreakEvent event) {
		String world = event.getBlock().getWorld().getName();
		if (getConfig().getStringList("loggedWorlds").contains(world)) {
			changes.add(new BlockChange(event.getPlayer().getName(), world, System.currentTimeMillis(),
					event.getBlock().getType().getId(), 0));
		}
	}

	/** The recorded changes that match the parameters, newest first. */
	public List<BlockChange> getBlockChanges(QueryParams params) throws SQLException {
		if (!isEnabled()) {
			throw new SQLException("LogBlock is not enabled");
		}
		long since = System.currentTimeMillis() - params.since * 60000L;
		List<BlockChange> found = changes.stream()
				.filter(c -> params.player == null || c.playerName.equalsIgnoreCase(params.player))
				.filter(c -> params.bct != QueryParams.BlockChangeType.DESTROYED || (c.replaced != 0 && c.type == 0))
				.filter(c -> params.world == null || c.world.equals(params.world.getName()))
				.filter(c -> params.since <= 0 || c.date >= since)
				.sorted((a, b) -> Long.compare(b.date, a.date))
				.toList();
		return params.limit > 0 && found.size() > params.limit ? found.subList(0, params.limit) : found;
	}
}
