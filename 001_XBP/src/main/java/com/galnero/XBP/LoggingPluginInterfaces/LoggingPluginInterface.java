package com.galnero.XBP.LoggingPluginInterfaces;

import com.galnero.XBP.BlockColors;
import com.galnero.XBP.Listeners.XBPBlockListener;
import com.galnero.XBP.MaterialNameFixer;
import com.galnero.XBP.XBP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Shared state for the searchers, filled in by subclass constructors. broken must hold one count
 * per blockIds entry at the same index. totals counts every break found, watched or not.
 */
public class LoggingPluginInterface {
	
	/* xbp is the main XBP class.
	 * 
	 * server is the Server object for this XBP instance.
	 * 
	 * requester is the CommandSender who requested the search.
	 * 
	 * loggingPlugin is the plugin being used as the Logging plugin.
	 * 
	 * suspect is the name of the player being checked.
	 * 
	 * searchTime is the number of hours before the present time to search for.
	 * 
	 * broken is a list to hold all of the # of blocks broken
	 * and indexes with blockIds.
	 * 
	 * blockIds is the list of the block IDs to check from config.yml.
	 * 
	 * warning specifies if the search is for the automatic warning system
	 * 
	 * totals is an integer for the number of blocks found.
	 * 
	 * done specifies whether or not the search has finished.
	 * 
	 * cooldown is the HashMap with players and warning cooldown times.
	 * 
	 * searchWorlds holds the World objects for worlds to check.
	 * 
	 * searchWorldNames holds the names of the worlds to check.
	 * 
	 * listener is the XBPBlockListener that receives the updated cooldown map.
	 * 
	 */
	public XBP xbp;
	public CommandSender requester;
	public Plugin loggingPlugin;
	public String suspect;
	public Integer searchTime;
	public XBPBlockListener listener;
	public List<Integer> broken;
	public List<Integer> blockIds;
	public Server server;
	public Thread searchThread;
	public HashMap<String, Long> cooldown;
	public boolean warning;
	public boolean searchComplete;
	public boolean done;
	public String[] searchWorldNames;
	public List<World> searchWorlds;
	public int totals;
	
	/* The printData function prints the percents
	 * of block types broken to the requester.
	 * If the requester isn't a player, the output is sent
	 * without color codes.
	 * 
	 * Process:
	 * 
	 * Printing header line based on whether requester is
	 * player or console.
	 * Printing the total number of blocks found.
	 * Looping through entire blockIds list, printing % from
	 * each item in broken keyed to the item's position in
	 * blockIds.
	 */
	public void printData() {

		// Players get § color codes. Other senders, such as the console, get plain text.
		if (requester instanceof Player) {
			requester.sendMessage("§f-------------------------§4XBP§f-------------------------");
			requester.sendMessage("§aTotal blocks broken in last " + searchTime + 
					" hours: " + this.totals);
		} else {
			requester.sendMessage("-------------------------XBP-------------------------");
			requester.sendMessage("Total blocks broken in last " + searchTime + 
					" hours: " + this.totals);
		}

		/* Outputting format:
		 * Color code for item (if player) + readable name for item 
		 *  + ": " + percentage + "%" + " (" + number broken + ")"
		 * 
		 * Printing each material type and number found on one line
		 */
		for (int i = 0; i < blockIds.size(); i++) {
			// Fetching prefix for item.  If item has no prefix on color codes file (BlockColors.java) then
			// "" is assigned.  "" may also be assigned if output is to console.
			String prefix = "";

			// BlockColors.materialIds and BlockColors.prefixes are parallel lists, matched by
			// index.
			if (BlockColors.materialIds.contains(blockIds.get(i)) &&
					requester instanceof Player) {
				prefix = BlockColors.prefixes.get(BlockColors.materialIds.indexOf(blockIds.get(i)));
			}
			String readableName = MaterialNameFixer.getReadableName(blockIds.get(i));
			// The share is counted over all blocks broken, not only watched ones, e.g. 3 of 120
			// prints 2.5%. With totals 0 the float division gives NaN.
			requester.sendMessage(prefix + readableName + ": " + (((float)broken.get(i) / (float) this.totals) * 100f) +
					"%" + " (" + Integer.toString(broken.get(i)) + ")");
		}
	}

	/**
	 * Each call re-reads warning-parameters and indexes it by blockIds position. The list must
	 * therefore have at least as many entries as blockIds, which the listener's size check
	 * ensures.
	 */
	public void printWarning() {
		/* Getting percents for each ID and amount needed to warn player
		 * for count warning system.
		 */
		final List<String> triggers = xbp.getConfig().getStringList("warning-parameters");	
		final List<Float> percents = new ArrayList<Float>(0);
		final List<Integer> amounts = new ArrayList<Integer>(0);

		for (String entry : triggers) {
			int i = entry.indexOf(",");
			percents.add(Float.parseFloat(entry.substring(0, i)));
			amounts.add(Integer.parseInt(entry.substring(i + 1, entry.length()).trim()));
		}

		// Warning all Players with active XBP.warning permission.
		for (int i = 0; i < blockIds.size(); i++) {
			// Both thresholds must hold. With 2.0 and 10, 12 of 400 (3%) warns, while 5 of 100
			// (5%) does not. With totals 0 the percent is NaN, so the comparison fails and nothing
			// warns.
			Float percent = (((float) broken.get(i)/ (float) this.totals) * 100f);
			if (percent >= percents.get(i) && broken.get(i) >= amounts.get(i)) {

				final String readableName = MaterialNameFixer.getReadableName(blockIds.get(i));
				final String warning = "[§4XBP§f] " + 
						suspect + " has a break percentage of " + "§4" + percent + "§f for " +
						readableName;
				final String consoleWarning = "[XBP] " + 
						suspect + " has a break percentage of " + percent + " for " +
						readableName;

				/* Logging warning to console then sending to all players
				 * with proper XBP.warning permission.
				 */
				Logger.getLogger("Minecraft").log(Level.WARNING, consoleWarning);
				// Each matching block ID logs and sends its own warning. The cooldown is then
				// stored in epoch seconds, the unit the listener compares against.
				for (Player p : server.getOnlinePlayers()) {
					if (p.hasPermission("XBP.warning")) {
						p.sendMessage(warning);
					}
				}

				/* Putting current Java time in seconds into the
				 * cooldown HashMap for suspect name so that no
				 * more warning messages will be sent for a certain amount
				 * of time specified in config.yml.
				 */
				this.cooldown.put(suspect, System.currentTimeMillis() / 1000);
			}
		}
	}
}
