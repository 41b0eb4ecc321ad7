package com.galnero.XBP.Listeners;

import com.galnero.XBP.LoggingPluginInterfaces.CoreProtect.CoreProtectSearcher;
import com.galnero.XBP.LoggingPluginInterfaces.HawkEye.HawkeyeSearcher;
import com.galnero.XBP.LoggingPluginInterfaces.LogBlock.LogBlockSearcher;
import com.galnero.XBP.MaterialNameFixer;
import com.galnero.XBP.XBP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * Watches block breaks and, through the configured logging plugin, checks the breaking player's
 * recent history against per-block warning thresholds.
 */
public class XBPBlockListener implements Listener
{
	private Server server;
	private List<Integer> blockIds;
	private List<String> triggers;
	private XBP xbp;
	/**
	 * Keyed by player name; the value is the epoch second at which that player last triggered a
	 * warning. Entries are only ever added or overwritten, never removed.
	 */
	private HashMap<String, Long> cooldown;
	/**
	 * Held in seconds so it can be compared directly with the stored epoch seconds.
	 */
	private Integer cooldownTime;
	private String loggingPluginName;
	/**
	 * percents and amounts run parallel to blockIds: entry i of each list describes the same block
	 * ID, and the searchers' broken counts use the same index.
	 */
	private List<Float> percents;
	private List<Integer> amounts;
	private boolean configAmounts = true; // if warning block IDs and parameters don't match blocks cannot be checked
	
	public XBPBlockListener(Server server, String loggingPluginName)
	{
		// initialize some variables
		this.server = server;
		this.loggingPluginName = loggingPluginName;
		xbp = (XBP) server.getPluginManager().getPlugin("XBP");
		blockIds = xbp.getConfig().getIntegerList("warning-block-ids");
		triggers = xbp.getConfig().getStringList("warning-parameters");
		
		cooldown = new HashMap<String, Long>(1);
		// The config holds minutes, so 5 becomes 300 seconds. A non-numeric value throws
		// NumberFormatException while the listener is being built.
		cooldownTime = Integer.parseInt(xbp.getConfig().getString("cooldown-time")) * 60;
		
		percents = new ArrayList<Float>(0);
		amounts = new ArrayList<Integer>(0);
		
		// break up the warning triggers into percents and amounts
		if (blockIds.size() != triggers.size())
		{
			server.getLogger().warning("Number of warning block IDs and warning parameters do not match!");
			// With mismatched lists, index i could run past the end of percents or amounts, so all
			// checks are switched off instead.
			configAmounts = false;
		}
		
		// Entries are parsed even when the counts mismatch, so a malformed entry fails
		// construction either way.
		for (String entry : triggers)
		{
			// parse string for comma index
			int i = entry.indexOf(",");
			
			// break up string into percent and amount
			percents.add(Float.parseFloat(entry.substring(0, i)));
			// Each entry reads "percent, amount", with any spaces around the amount, so "2.5, 10"
			// and "2.5,10" give 2.5 and 10. An entry without a comma throws, because indexOf
			// returns -1.
			amounts.add(Integer.parseInt(entry.substring(i + 1, entry.length()).trim()));
		}
	}
	
	// searches block breaks for relevant blocks
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onBlockBreak(BlockBreakEvent event)
	{
		// if the config is setup incorrectly, cannot perform checks
		if (configAmounts)
		{
			Player player = event.getPlayer();
		    Block block = event.getBlock();
		    Material material = block.getType();
		    
		    // get the player's cooldown; if they're not in the list, there's no cooldown
		    Long playertime = cooldown.get(player.getName());
		    // A player who was never warned counts as last warned at second 0, so the elapsed time
		    // always exceeds the cooldown.
		    if (playertime == null) playertime = 0L;
		    
		    // only check players without the bypass permission that are not on cooldown
		    if (blockIds.contains(material.getId()) && !player.hasPermission("XBP.bypass") && (System.currentTimeMillis() / 1000) - playertime > cooldownTime)
		    {	
		    	// get all worlds to search in, and remove excluded worlds
			    List<World> worlds = server.getWorlds();
			    List<String> excludedWorlds = xbp.getConfig().getStringList("excluded-worlds");
			    List<World> searchWorlds = new ArrayList<World>(0);
			    String suspect = player.getName();
			    
			    for (World w : worlds)
			    {
			    	if (!excludedWorlds.contains(w.getName())) searchWorlds.add(w);
			    }
			    
			    // if the user is using HawkEye
			    if (loggingPluginName.equals("HawkEye"))
			    {
				    // compile world list for HawkEye
				    List<String> disabledWorlds = xbp.getServer().getPluginManager().getPlugin("HawkEye").getConfig().getStringList("ignore-worlds");
				    
					// clean up excluded worlds
					for (int i = 0; i < searchWorlds.size(); i++)
					{
						if (disabledWorlds.contains(searchWorlds.get(i).getName()))
						{
							// Step back after removing, so the element that shifted into this
							// index is not skipped.
							searchWorlds.remove(i);
							i--;
						}
					}
					
					// compile world name list for HawkEye
					String[] searchWorldNames = new String[searchWorlds.size()];
					for (int i = 0; i < searchWorlds.size(); i++) searchWorldNames[i] = searchWorlds.get(i).getName();
					
					// get and store the number broken aside from totals
					HawkeyeSearcher hawkeyeSearcher = new HawkeyeSearcher(blockIds);
					hawkeyeSearcher.search(server, server.getConsoleSender(), suspect, Integer.parseInt(xbp.getConfig().getString("search-time")), searchWorldNames);
					
					// for each block ID passed in
					for (int i = 0; i < blockIds.size(); i++)
					{
						// if the percentage is greater than or equal to the defined trigger percentage and if it's past the trigger number, alert XBP users
						float percent = ((float) hawkeyeSearcher.broken.get(i) / hawkeyeSearcher.totals) * 100;
						// For example, 3 matching breaks out of 200 gives 1.5. Both the percentage
						// and the raw count must reach their thresholds, so a high share of very
						// few breaks does not warn. Float division turns a zero total into NaN or
						// infinity instead of throwing.
						if (percent >= percents.get(i) && hawkeyeSearcher.broken.get(i) >= amounts.get(i))
						{
							String readableName = MaterialNameFixer.getReadableName(blockIds.get(i));
							String warning = "[\u00A74XBP\u00A7f] " + suspect + " has a break percentage of \u00A74" + percent + "\u00A7f for " + readableName;
							String consoleWarning =  "[XBP] " + suspect + " has a break percentage of " + percent + " for " + readableName;
							Logger.getLogger("Minecraft").log(Level.WARNING, consoleWarning);
							
							// send players with the XBP.warning key a notice
							for (Player p : server.getOnlinePlayers())
							{
								// Only holders of XBP.warning see the coloured message; the
								// console copy carries no colour codes.
								if (p.hasPermission("XBP.warning")) p.sendMessage(warning);
							}
							
							// put the player in the cooldown list; the time is stored in seconds
							cooldown.put(suspect, System.currentTimeMillis() / 1000);
						}
					}
					
					// Return so that at most one logging plugin branch runs for each break.
					return;
			    }
			    
			    // if the user is using LogBlock
			    if (loggingPluginName.equals("LogBlock"))
			    {
			    	// compile the world list for LogBlock (LogBlock uses given world listings)
				    List<String> enabledWorlds = xbp.getServer().getPluginManager().getPlugin("LogBlock").getConfig().getStringList("loggedWorlds");
				    
				    // clean up LogBlock worlds
					for (int i = 0; i < searchWorlds.size(); i++)
					{
						if (!enabledWorlds.contains(searchWorlds.get(i).getName()))
						{
							searchWorlds.remove(i);
							i--;
						}
					}
					
					// get and store the number broken aside from totals
					LogBlockSearcher logBlockSearcher = new LogBlockSearcher(blockIds);
					logBlockSearcher.search(server, server.getPluginManager().getPlugin("LogBlock"), server.getConsoleSender(), suspect, Integer.parseInt(xbp.getConfig().getString("search-time")), searchWorlds);

					// for each block ID passed in
					for (int i = 0; i < blockIds.size(); i++)
					{
						// if the percentage is greater than or equal to the defined trigger percentage and if it's past the trigger number, alert XBP users
						Float percent = ((float) logBlockSearcher.broken.get(i) / logBlockSearcher.totals) * 100;
						if (percent >= percents.get(i) && logBlockSearcher.broken.get(i) >= amounts.get(i))
						{
							String readableName = MaterialNameFixer.getReadableName(blockIds.get(i));
							String warning = "[\u00A74XBP\u00A7f] " + suspect + " has a break percentage of \u00A74" + percent + "\u00A7f for " + readableName;
							String consoleWarning =  "[XBP] " + suspect + " has a break percentage of " + percent + " for " + readableName;
							Logger.getLogger("Minecraft").log(Level.WARNING, consoleWarning);
							
							// send players with the XBP.warning key a notice
							for (Player p : server.getOnlinePlayers())
							{
								if (p.hasPermission("XBP.warning")) p.sendMessage(warning);
							}
							
							// put the player in the cooldown list; the time is stored in seconds
							cooldown.put(suspect, System.currentTimeMillis()/1000);
						}
					}
					
					return;
			    }
			    
			    // if the user is using CoreProtect
			    if (loggingPluginName.equals("CoreProtect"))
			    {
			    	// A new searcher is created for each break, so its counts start at zero every
			    	// time.
			    	CoreProtectSearcher coreProtectSearcher = new CoreProtectSearcher(xbp, blockIds);
			    	if (coreProtectSearcher.configLoaded)
					{
			    		// try to search, otherwise print the exception and stop
						boolean searchComplete;
						try
						{
							searchComplete = coreProtectSearcher.search(server, server.getConsoleSender(), suspect, Integer.parseInt(xbp.getConfig().getString("search-time")), searchWorlds);
						} catch (IOException e)
						{
							// A file read failure ends the check without putting the player on
							// cooldown.
							e.printStackTrace();
							return;
						}
						
						// if the search succeeded, check the breaks
						if (searchComplete)
						{
							// for each block ID passed in
							for (int i = 0; i < blockIds.size(); i++)
							{
								// if the percentage is greater than or equal to the defined trigger percentage and if it's past the trigger number, alert XBP users
								Float percent = ((float) coreProtectSearcher.broken.get(i) / coreProtectSearcher.totals) * 100;
								if (percent >= percents.get(i) && coreProtectSearcher.broken.get(i) >= amounts.get(i))
								{
									String readableName = MaterialNameFixer.getReadableName(blockIds.get(i));
									String warning = "[\u00A74XBP\u00A7f] " + suspect + " has a break percentage of \u00A74" + percent + "\u00A7f for " + readableName;
									String consoleWarning =  "[XBP] " + suspect + " has a break percentage of " + percent + " for " + readableName;
									Logger.getLogger("Minecraft").log(Level.WARNING, consoleWarning);
									
									// send players with the XBP.warning key a notice
									for (Player p : server.getOnlinePlayers())
									{
										if (p.hasPermission("XBP.warning")) p.sendMessage(warning);
									}
									
									// put the player in the cooldown list; the time is stored in seconds
									cooldown.put(suspect, System.currentTimeMillis()/1000);
								}
							}
							
							return;
						}
						else return;
					}
					else server.getLogger().severe("CoreProtect configuration not found!");
					
					return;
			    }
		    }
		}
		else
		{
			// This is logged on every block break while the lists mismatch, not just once at
			// startup.
			server.getLogger().warning("Number of warning block IDs & warning parameters do not match!");
			server.getLogger().warning("Warnings have been disabled!");
		}
	}
}
