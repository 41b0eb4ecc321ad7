/*
 * Runs the plugin's lifecycle and its /xbp command. On enable it can check a remote version file,
 * detects which block-logging plugin is installed, registers the block listener, reports the
 * detected logger to MCStats and builds the ConfigHandler. The command then reloads settings,
 * shows or edits config through ConfigHandler, or starts a search of one suspect's block breaks.
 * That search hands the configured block ids, search time and filtered world list to the searcher
 * that matches the detected logger. The logger name found in onEnable is shared state that the
 * command branches and the metrics plotters read later.
 */
package com.galnero.XBP;

import com.galnero.XBP.Listeners.LoginListener;
import com.galnero.XBP.Listeners.XBPBlockListener;
import com.galnero.XBP.LoggingPluginInterfaces.CoreProtect.CoreProtectSearcher;
import com.galnero.XBP.LoggingPluginInterfaces.HawkEye.HawkeyeSearcher;
import com.galnero.XBP.LoggingPluginInterfaces.LogBlock.LogBlockSearcher;
import com.galnero.XBP.LoggingPluginInterfaces.LoggingPluginChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.Metrics;

public class XBP extends JavaPlugin {
	
	public LoggingPluginChecker loggingPluginChecker;
	/**
	 * Holds the name from LoggingPluginChecker, or "NONE" when no logger is found; every later
	 * branch compares it against fixed strings.
	 */
	public String loggingPluginName;
	/**
	 * Set only when LogBlock is detected, and passed on to LogBlockSearcher.
	 */
	public Plugin loggingPlugin;
	/**
	 * Becomes true only when the remote version line differs from the installed version.
	 */
	public boolean outOfDate = false;
	/**
	 * The first line of the remote version file; it stays null when update checking is off or the
	 * read fails before it.
	 */
	public String currentVersion;
	public ConfigHandler configHandler;
	
	@Override
	public void onEnable() {
		// Writes the bundled config only if none exists yet, so the getConfig reads below always
		// find the default keys.
		this.saveDefaultConfig();
		//Determine if plugin is out of date, then register Player Login Listener
		if (this.getConfig().getBoolean("update-checking")) {
			BufferedReader reader = null;
			try {
				URL file = new URL("http://updates.example/XBP/XBPVersion.html");
	 
				URLConnection connect = file.openConnection();
	 
				// Both timeouts are in milliseconds, so enable waits at most 10 s to connect and
				// 20 s for data.
				connect.setConnectTimeout(10000);
				connect.setReadTimeout(20000);
	 
				reader = new BufferedReader(
					new InputStreamReader(connect.getInputStream()));
	 
				String pluginVersion = getDescription().getVersion();
	
				// Only the first line is read, and it is compared as an exact string, so any
				// difference, newer or older, counts as out of date.
				currentVersion = reader.readLine();
	 
				if (!pluginVersion.equals(currentVersion)) {
					getLogger().warning("******************************************************");
					getLogger().warning("XBP is out of date!");
					getLogger().warning("Version installed: " + pluginVersion);
					getLogger().warning("Latest version: " + currentVersion);
					getLogger().warning("Visit http://plugins.example/xbp/ for the latest version!");
					getLogger().warning("******************************************************");
					outOfDate = true;
					// The login listener is registered only in the out-of-date case, and it is
					// given the remote version string.
					this.getServer().getPluginManager().registerEvents(new LoginListener(this, outOfDate, currentVersion), this);
				}
	 
				reader.close();
				connect.getInputStream().close();
			} catch (Exception e) {
				
					// Any failure, such as a timeout or an unreachable host, only logs this
					// warning, and enable goes on.
					getLogger().warning("Unable to check for updates!");
			} finally {
				// A failed read also closes the reader, and with it the connection's stream.
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
				}
			}
		}
		else{
			getLogger().info("XBP Version checking is disabled. Enable in config file.");
		}

		loggingPluginChecker = new LoggingPluginChecker(this.getServer());
		// This getLogger belongs to the checker and returns the logger plugin's name, not the
		// plugin's Java logger.
		loggingPluginName = loggingPluginChecker.getLogger();
		
		// The listener is registered whatever the result, including "NONE" or an unsupported name.
		this.getServer().getPluginManager().registerEvents(new XBPBlockListener(this.getServer(), loggingPluginName), this);
				
		//Warn the user if no supported logging plugin was found
		if (loggingPluginName.equals("NONE")) {
			getLogger().warning("--------------------------------------------------------------------");
			getLogger().warning("XBP did not find a logging plugin!");
			getLogger().warning("Please check http://docs.example/supported-plugins for supported plugins!");
			getLogger().warning("--------------------------------------------------------------------");
		}
		else if (!loggingPluginName.equals("HawkEye") && !loggingPluginName.equals("LogBlock") && !loggingPluginName.equals("CoreProtect")) {
			getLogger().warning("--------------------------------------------------------------------");
			getLogger().warning("XBP does not support " + loggingPluginName + "!");
			getLogger().warning("Please check http://docs.example/supported-plugins for supported plugins!");
			getLogger().warning("--------------------------------------------------------------------");
		}
		else if (loggingPluginName.equals("LogBlock")) {
			// Only LogBlock needs its plugin handle kept, because its searcher is built with it.
			loggingPlugin = this.getServer().getPluginManager().getPlugin("LogBlock");
		}	

		//Setup MCStats stats tracker, track which logging plugin is in use.
		try {
		    // Each plotter reports 1 for the name it matches and 0 otherwise, so a server adds to
		    // at most one bar; for example, a LogBlock server sends LogBlock=1 and 0 for the other
		    // six.
		    Metrics metrics = new Metrics(this);
		    Metrics.Graph graph = metrics.createGraph("Logger Plugins");
		    Metrics.Plotter plotter = new Metrics.Plotter("HawkEye") {	 
		        @Override
		        public int getValue() {
		        	if (loggingPluginName.equals("HawkEye")) {
		        		return 1;
		        	}
		        	else {
		        		return 0;
		        	}
		        }
		    };
		    graph.addPlotter(plotter);
		    plotter = new Metrics.Plotter("LogBlock") {	 
		        @Override
		        public int getValue() {
		        	if (loggingPluginName.equals("LogBlock")) {
		        		return 1;
		        	}
		        	else {
		        		return 0;
		        	}
		        }
		    };
		    graph.addPlotter(plotter);
		    plotter = new Metrics.Plotter("CoreProtect") {	 
		        @Override
		        public int getValue() {
		        	if (loggingPluginName.equals("CoreProtect")) {
		        		return 1;
		        	}
		        	else {
		        		return 0;
		        	}
		        }
		    };
		    graph.addPlotter(plotter);
		    plotter = new Metrics.Plotter("Guardian") {	 
		        @Override
		        public int getValue() {
		        	if (loggingPluginName.equals("Guardian")) {
		        		return 1;
		        	}
		        	else {
		        		return 0;
		        	}
		        }
		    };
		    graph.addPlotter(plotter);
		    plotter = new Metrics.Plotter("LogEx") {	 
		        @Override
		        public int getValue() {
		        	if (loggingPluginName.equals("LogEx")) {
		        		return 1;
		        	}
		        	else {
		        		return 0;
		        	}
		        }
		    };
		    graph.addPlotter(plotter);
		    plotter = new Metrics.Plotter("SWatchdog") {	 
		        @Override
		        public int getValue() {
		        	if (loggingPluginName.equals("SWatchdog")) {
		        		return 1;
		        	}
		        	else {
		        		return 0;
		        	}
		        }
		    };
		    graph.addPlotter(plotter);
		    plotter = new Metrics.Plotter("None") {	 
		        @Override
		        public int getValue() {
		        	if (loggingPluginName.equals("NONE")) {
		        		return 1;
		        	}
		        	else {
		        		return 0;
		        	}
		        }
		    };
		    graph.addPlotter(plotter);		    

		    // Reporting starts only after all seven plotters are added; an IOException anywhere
		    // above skips it.
		    metrics.start();
		} catch (IOException e) {
			getLogger().warning("Unable to connect to MCStats!");
		}
		
		// Built last, once the logger name is known.
		configHandler = new ConfigHandler(this, loggingPluginName);
		getLogger().info("XBP is running.");
	}
	
	@Override
	public void onDisable() {
		getLogger().info("XBP has stopped.");
	}
	
	@Override
	public boolean onCommand(CommandSender requester, Command command, String commandLabel, String[] searchParameters) {
		if (command.getName().equalsIgnoreCase("XBP")) {
			if (requester instanceof Player) {
				String parameters = "";
				// Player commands are logged with their arguments rejoined, so label "xbp" with
				// args [reload] logs "Name: /xbp reload"; console commands are not logged.
				for (int i = 0; i < searchParameters.length; i++) {
					parameters = parameters.concat(" " + searchParameters[i]);
				}					
				getLogger().log(Level.INFO, ((Player) requester).getName() + ": /" + commandLabel + parameters);
			}

			if (searchParameters.length == 1) {
				//Command is either "/xbp reload", "/xbp config", or a player name to check
				
				//Check to see if command is reload
				if (searchParameters[0].equalsIgnoreCase("reload") || searchParameters[0].equalsIgnoreCase("config")) {
					if (searchParameters[0].equalsIgnoreCase("reload")) {
						// After reloading, every BlockBreakEvent handler this plugin owns is
						// unregistered before a fresh listener is added, so the new one replaces
						// the old one rather than doubling it.
						this.reloadConfig();
						BlockBreakEvent.getHandlerList().unregister(this);
						this.getServer().getPluginManager().registerEvents(new XBPBlockListener(this.getServer(), loggingPluginName), this);
						requester.sendMessage("XBP settings reloaded!");
						return true;
					}
					//Check to see if command is config, and if player has xbp.config permission
					else if (searchParameters[0].equalsIgnoreCase("config") && requester.hasPermission("xbp.config")) {
						configHandler.getHelp(requester);
						return true;
					}
					// "config" from a sender without the permission ends up here.
					return false;
				}
				else {
					//All data is gathered, start the search for a cheater's name
					Server server = this.getServer();
					List<World> worlds = server.getWorlds();
					List<World> searchWorlds = new ArrayList<World>(0);
					List<String> excludedWorlds = this.getConfig().getStringList("excluded-worlds");
					String suspect = searchParameters[0];
					// search-time is read as a string and parsed, so a non-numeric value makes
					// parseInt throw out of the command.
					Integer searchTime = Integer.parseInt(this.getConfig().getString("search-time"));
					List<Integer> blockIds = this.getConfig().getIntegerList("block-ids");
					
					// Worlds named in excluded-worlds are dropped first, and each logger branch
					// may filter further.
					for (World w: worlds) {
						if (!excludedWorlds.contains(w.getName())) {
							searchWorlds.add(w);
						}
					}
					
					if (loggingPluginName.equals("NONE")) {
						requester.sendMessage("Logging plugin not found!");
						requester.sendMessage("Please check http://docs.example/supported-plugins for supported plugins!");
						return true;
					}
					else if (loggingPluginName.equals("HawkEye") || loggingPluginName.equals("LogBlock") || loggingPluginName.equals("CoreProtect")) {
						//Create the searcher for the logging plugin in use
						if (loggingPluginName.equals("HawkEye")) {
							List<String> disabledWorlds = getServer().getPluginManager().getPlugin("HawkEye").getConfig().getStringList("ignore-worlds");
							// HawkEye's own ignore-worlds list removes more worlds. i steps back
							// after each removal so that the element shifted into slot i is also
							// checked; for example, removing index 1 of [a,b,c] moves c to index
							// 1.
							for (int i=0; i<searchWorlds.size(); i++) {
								if (disabledWorlds.contains(searchWorlds.get(i).getName())) {
									searchWorlds.remove(i);
									i--;
								}
							}
							// HawkeyeSearcher takes world names, while the other two searchers
							// take World objects.
							String[] searchWorldNames = new String[searchWorlds.size()];
							for (int i=0; i<searchWorlds.size(); i++) {
								searchWorldNames[i] = searchWorlds.get(i).getName();
							}
							new HawkeyeSearcher(this, blockIds, server, requester, suspect, searchTime, searchWorldNames);
							return true;
						}
						else if (loggingPluginName.equals("LogBlock")) {
							List<String> enabledWorlds = getServer().getPluginManager().getPlugin("LogBlock").getConfig().getStringList("loggedWorlds");
							// LogBlock keeps only worlds listed in its loggedWorlds, the opposite
							// of HawkEye's ignore list, using the same step-back after each
							// removal.
							for (int i=0; i<searchWorlds.size(); i++) {
								if (!enabledWorlds.contains(searchWorlds.get(i).getName())) {
									searchWorlds.remove(i);
									i--;
								}
							}

							// The searcher object is not kept; the command returns right after
							// constructing it.
							new LogBlockSearcher(this, blockIds, server, loggingPlugin, requester, suspect, searchTime, searchWorlds);
							return true;
						}
						else if (loggingPluginName.equals("CoreProtect")) {
							// CoreProtect gets no per-world filter beyond excluded-worlds.
							new CoreProtectSearcher(this, blockIds, server, requester, suspect, searchTime, searchWorlds);
						}
						return true;
					}
					else {
						// A detected but unsupported logger gets a message instead of a search.
						requester.sendMessage("XBP does not support " + loggingPluginName + "!");
						requester.sendMessage("Please check http://docs.example/supported-plugins for supported plugins!");
						return true;
					}
				}
			}
			else if (searchParameters.length > 1) {
				if (searchParameters[0].equalsIgnoreCase("config") && requester.hasPermission("xbp.config")) {
					// Every config edit needs a setting name and an action, so "/xbp config
					// searchtime list" is the shortest valid form at three arguments.
					if (searchParameters.length < 3) {
						requester.sendMessage("Invalid syntax! Type /xbp config for help!");
						return true;
					}
					// The in-memory config is reloaded from disk and the block listener replaced,
					// as in reload, before each config subcommand runs.
					this.reloadConfig();
					BlockBreakEvent.getHandlerList().unregister(this);
					this.getServer().getPluginManager().registerEvents(new XBPBlockListener(this.getServer(), loggingPluginName), this);
					// Each setting supports "list" plus either add/remove or set, and the whole
					// argument array is passed to ConfigHandler.
					if (searchParameters[1].equalsIgnoreCase("excludedworlds")) {
						if (searchParameters[2].equalsIgnoreCase("list")) {
							configHandler.listExcludedWorlds(requester);
						}
						else if (searchParameters[2].equalsIgnoreCase("add")) {
							configHandler.addExcludedWorlds(requester, searchParameters);
						}
						else if (searchParameters[2].equalsIgnoreCase("remove")) {
							configHandler.removeExcludedWorlds(requester, searchParameters);
						}
						else {
							requester.sendMessage("Invalid syntax! Type /xbp config for help!");
						}
						return true;
					}
					else if (searchParameters[1].equalsIgnoreCase("searchtime")) {
						// searchtime and cooldowntime are single values, so they take "set" rather
						// than add/remove.
						if (searchParameters[2].equalsIgnoreCase("list")) {
							configHandler.listSearchTime(requester);
						}
						else if (searchParameters[2].equalsIgnoreCase("set")) {
							configHandler.setSearchTime(requester, searchParameters);
						}
						else {
							requester.sendMessage("Invalid syntax! Type /xbp config for help!");
						}
						return true;
					}
					else if (searchParameters[1].equalsIgnoreCase("cooldowntime")) {
						if (searchParameters[2].equalsIgnoreCase("list")) {
							configHandler.listCooldownTime(requester);
						}
						else if (searchParameters[2].equalsIgnoreCase("set")) {
							configHandler.setCooldownTime(requester, searchParameters);
						}
						else {
							requester.sendMessage("Invalid syntax! Type /xbp config for help!");
						}
						return true;
					}
					else if (searchParameters[1].equalsIgnoreCase("blockids")) {
						if (searchParameters[2].equalsIgnoreCase("list")) {
							configHandler.listBlockIds(requester);
						}
						else if (searchParameters[2].equalsIgnoreCase("add")) {
							configHandler.addBlockIds(requester, searchParameters);
						}
						else if (searchParameters[2].equalsIgnoreCase("remove")) {
							configHandler.removeBlockIds(requester, searchParameters);
						}
						else {
							requester.sendMessage("Invalid syntax! Type /xbp config for help!");
						}
						return true;
					}
					else if (searchParameters[1].equalsIgnoreCase("warningblockids")) {
						if (searchParameters[2].equalsIgnoreCase("list")) {
							configHandler.listWarningBlockIds(requester);
						}
						else if (searchParameters[2].equalsIgnoreCase("add")) {
							configHandler.addWarningBlockIds(requester, searchParameters);
						}
						else if (searchParameters[2].equalsIgnoreCase("remove")) {
							configHandler.removeWarningBlockIds(requester, searchParameters);
						}
						else {
							requester.sendMessage("Invalid syntax! Type /xbp config for help!");
						}
						return true;
					}
					else if (searchParameters[1].equalsIgnoreCase("warningparameters")) {
						if (searchParameters[2].equalsIgnoreCase("list")) {
							configHandler.listWarningParameters(requester);
						}
						else if (searchParameters[2].equalsIgnoreCase("add")) {
							configHandler.addWarningParameters(requester, searchParameters);
						}
						else if (searchParameters[2].equalsIgnoreCase("remove")) {
							configHandler.removeWarningParameters(requester, searchParameters);
						}
						else {
							requester.sendMessage("Invalid syntax! Type /xbp config for help!");
						}
						return true;
					}
					else {
						// An unknown setting name still returns true, with only a help hint.
						requester.sendMessage("Invalid syntax! Type /xbp config for help!");
						return true;
					}
				}
				else {
					// Multi-word forms other than "config", or "config" without permission, fall
					// to false.
					return false;
				}
			}
		}
		// Reached for other command names and for zero arguments.
		return false;
	}
}
