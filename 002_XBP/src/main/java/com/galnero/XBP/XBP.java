/*
 * Bukkit plugin entry point that, on enable, compares its own version with the first line fetched
 * from a remote page, finds out which block-logging plugin is installed, registers a block-break
 * listener (and a login listener only when out of date) and reports the detected logger through
 * MCStats graphs. The detected logger name is stored once in loggingPluginName and steers
 * everything after: the block listener, the graph plotters, the config handler and the /xbp
 * command all read it. The /xbp command reloads settings, shows or edits config through
 * ConfigHandler, or treats a single argument as a player name. For a player name it asks the
 * matching searcher for block-break counts over the configured hours and worlds, then prints each
 * configured block's share of the total. onEnable has to run before any command, since
 * configHandler and loggingPluginName are only assigned there.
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

    /**
     * Kept after onEnable uses it to pick the logger name; nothing else in this class calls it
     * again.
     */
    public LoggingPluginChecker loggingPluginChecker;
    /**
     * Set once in onEnable and never re-detected, not even on reload; "NONE" means the checker
     * found no logging plugin, and any value other than the three supported names is reported as
     * unsupported.
     */
    public String loggingPluginName;

    /**
     * Only assigned when the detected logger is "LogBlock", so it stays null for every other
     * logger; only the LogBlock search path passes it on.
     */
    public Plugin loggingPlugin;
    
    /**
     * Becomes true only when the remote version line differs from the plugin's own version; it is
     * handed to the login listener at that moment.
     */
    public boolean outOfDate = false;
    /**
     * First line of the remote response, or null if the request failed before the read.
     */
    public String currentVersion;
    
    /**
     * Created at the end of onEnable, after the logger name is known; the config subcommands of
     * /xbp call straight into it.
     */
    public ConfigHandler configHandler;

    /**
     * Runs the startup steps in order: default config, update check, logger detection and listener
     * registration, metrics, then the config handler. An update or metrics failure only logs a
     * warning and startup continues.
     */
    public void onEnable() {

        // Writes the bundled config.yml only when none exists yet, so the getConfig lookups used
        // by commands and listeners find their keys.
        saveDefaultConfig();

        BufferedReader in = null;
        try {
            // The page is expected to hold the latest version string on its first line; only that
            // line is read.
            URL jenkins = new URL("http://xbp.example/XBPVersion.html");
            URLConnection jenkinsConnect = jenkins.openConnection();
            jenkinsConnect.setConnectTimeout(10000); // Ten seconds
            jenkinsConnect.setReadTimeout(20000); // Twenty seconds
            in = new BufferedReader(new InputStreamReader(jenkinsConnect.getInputStream()));

            String pluginVersion = this.getDescription().getVersion();
            // An empty response makes readLine return null, and equals(null) is false, so that
            // case is also reported as out of date with "null" as the latest version.
            currentVersion = in.readLine();

            if (!pluginVersion.equals(currentVersion)) {
                this.getLogger().warning("******************************************************");
                this.getLogger().warning("XBP is out of date!");
                this.getLogger().warning("Version installed: " + pluginVersion);
                this.getLogger().warning("Latest version: " + this.currentVersion);
                this.getLogger().warning("Visit http://dev.bukkit.org/server-mods/x-ray-block-percentage-xbp/ for the latest version!");
                this.getLogger().warning("******************************************************");
                
                outOfDate = true;
                // The login listener is only registered in the out-of-date case and gets the flag
                // and remote version as they stand now; when versions match, no login listener
                // exists at all.
                this.getServer().getPluginManager().registerEvents(new LoginListener(this, outOfDate, currentVersion), this);
            }

            in.close();
            jenkinsConnect.getInputStream().close();
        } catch (Exception e) {
            this.getLogger().warning("Unable to check for updates!");
        } finally {
            // A failed read also closes the reader, and with it the connection's stream.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        
        // The checker looks at the server's installed plugins and getLogger returns a name string,
        // not a java.util.logging logger.
        loggingPluginChecker = new LoggingPluginChecker(getServer());
        loggingPluginName = loggingPluginChecker.getLogger();
        // Registered whatever the logger name is, including "NONE", so the block listener has to
        // cope with that value itself.
        this.getServer().getPluginManager().registerEvents(new XBPBlockListener(getServer(), loggingPluginName), this);
        
        // Only a warning is logged here; the plugin stays enabled and the /xbp search repeats the
        // same message to the caller.
        if (loggingPluginName.equals("NONE")) {
            this.getLogger().warning("--------------------------------------------------------------------");
            this.getLogger().warning("XBP did not find a logging plugin!");
            this.getLogger().warning("Please check http://goo.gl/Z9Zpy for supported plugins!");
            this.getLogger().warning("--------------------------------------------------------------------");
        } else if (!loggingPluginName.equals("HawkEye") && !loggingPluginName.equals("LogBlock") && !loggingPluginName.equals("CoreProtect") ) {
            this.getLogger().warning("--------------------------------------------------------------------");
            this.getLogger().warning("XBP does not support " + loggingPluginName + "!");
            this.getLogger().warning("Please check http://goo.gl/Z9Zpy for supported plugins!");
            this.getLogger().warning("--------------------------------------------------------------------");
        } else {
            // HawkEye and CoreProtect are looked up at search time instead, so only LogBlock needs
            // the plugin handle kept in a field.
            if(loggingPluginName.equals("LogBlock")) {
                loggingPlugin = getServer().getPluginManager().getPlugin("LogBlock");
            }
        }

        try {
            // Each Plotter below reads the loggingPluginName field when the graph is sampled and
            // reports 1 for the one matching name and 0 for all others, so exactly one series
            // counts this server.
            Metrics metrics = new Metrics(this);
            // One graph gathers a plotter for every logger name, so the server is counted once
            // under whichever logger it runs.
            Metrics.Graph lGraph = metrics.createGraph("Logger Plugins");

            lGraph.addPlotter(new Metrics.Plotter("HawkEye") {
                @Override
                public int getValue() {
                    if (loggingPluginName.equals("HawkEye")) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            
            lGraph.addPlotter(new Metrics.Plotter("LogBlock") {
                @Override
                public int getValue() {
                    if (loggingPluginName.equals("LogBlock")) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            lGraph.addPlotter(new Metrics.Plotter("CoreProtect") {
                @Override
                public int getValue() {
                    if (loggingPluginName.equals("CoreProtect")) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            lGraph.addPlotter(new Metrics.Plotter("Guardian") {
                @Override
                public int getValue() {
                    if (loggingPluginName.equals("Guardian")) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            lGraph.addPlotter(new Metrics.Plotter("LogEx") {
                @Override
                public int getValue() {
                    if (loggingPluginName.equals("LogEx")) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            lGraph.addPlotter(new Metrics.Plotter("SWatchdog") {
                @Override
                public int getValue() {
                    if (loggingPluginName.equals("SWatchdog")) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            // The series is labelled "None" but compares against the checker's upper-case "NONE"
            // value.
            lGraph.addPlotter(new Metrics.Plotter("None") {
                @Override
                public int getValue() {
                    if (loggingPluginName.equals("NONE")) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

            });
            
            // Starts background reporting; only an IOException from setting up metrics is caught,
            // and it just logs a warning.
            metrics.start();
        } catch (IOException e) {
            this.getLogger().warning("Unable to connect to MCStats!");
        }
        
        // Built last so it receives the final logger name.
        configHandler = new ConfigHandler(this, loggingPluginName);

        this.getLogger().info("XBP is running.");
    }

    /**
     * Nothing is saved or released on shutdown; config changes are saved by whatever code changes
     * them.
     */
    public void onDisable() {
        this.getLogger().info("XBP has stopped.");
    }

    /**
     * Handles /xbp with no argument checks beyond the ones shown below; returning false makes
     * Bukkit print the command's usage text, while true means the reply was already sent.
     */
    @Override
    public boolean onCommand(CommandSender requester, Command command, String commandLabel, String[] searchParameters) {
        if (command.getName().equalsIgnoreCase("XBP")) {
            // Only players' commands are written to the server log; console calls are not logged.
            if (requester instanceof Player) {
                String parameters = "";

                // Each argument is joined with a leading space, for example {"Steve"} becomes "
                // Steve" and the log line reads "Alex: /xbp Steve".
                for (int i = 0; i < searchParameters.length; i++) {
                    parameters = parameters.concat(" " + searchParameters[i]);
                }

                this.getLogger().log(Level.INFO, ((Player) requester).getName() + ": /" + commandLabel + parameters);
            }

            // Exactly one argument is either a keyword (reload or config) or the name of the
            // player to search for.
            if (searchParameters.length == 1) {
                if (searchParameters[0].equalsIgnoreCase("reload") || searchParameters[0].equalsIgnoreCase("config")) {
                    if (searchParameters[0].equalsIgnoreCase("reload")) {
                        reloadConfig();
                        // Removes every BlockBreakEvent handler this plugin owns before
                        // registering a fresh listener with the reloaded config; skipping the
                        // unregister would leave the old listener running next to the new one and
                        // count each break twice.
                        BlockBreakEvent.getHandlerList().unregister(this);
                        this.getServer().getPluginManager().registerEvents(new XBPBlockListener(getServer(), loggingPluginName), this);
                        
                        requester.sendMessage("XBP settings reloaded!");
                        return true;
                    } else if(searchParameters[0].equalsIgnoreCase("config") && requester.hasPermission("xbp.config")) {
                        configHandler.getHelp(requester);
                        
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // Any other single argument is taken as the suspect's name; it is passed on as
                    // typed, without checking that such a player exists.
                    Server server = getServer();
                    List<World> worlds = server.getWorlds();
                    List<World> searchWorlds = new ArrayList<>(0);
                    List<String> excludedWorlds = getConfig().getStringList("excluded-worlds");
                    String suspect = searchParameters[0];
                    // search-time is read as a string and parsed, so a non-numeric value throws
                    // NumberFormatException out of the command; the value is in hours, as the
                    // output lines show.
                    Integer searchTime = Integer.parseInt(getConfig().getString("search-time"));
                    List<Integer> blockIds = getConfig().getIntegerList("block-ids");

                    // Starts from every loaded world and drops those whose exact names are listed
                    // under excluded-worlds.
                    for (World w : worlds) {
                        if (!excludedWorlds.contains(w.getName())) {
                            searchWorlds.add(w);
                        }
                    }

                    if (loggingPluginName.equals("NONE")) {
                        requester.sendMessage("Logging plugin not found!");
                        requester.sendMessage("Please check http://goo.gl/Z9Zpy for supported plugins!");
                    } else if (!loggingPluginName.equals("HawkEye") && !loggingPluginName.equals("LogBlock") && !loggingPluginName.equals("CoreProtect")) {
                        requester.sendMessage("XBP does not support " + loggingPluginName + "!");
                        requester.sendMessage("Please check http://goo.gl/Z9Zpy for supported plugins!");
                    } else if(loggingPluginName.equals("HawkEye")) {
                        // HawkEye keeps a list of worlds it does not log; those are removed as
                        // well, since a search there would find nothing.
                        List<String> disabledWorlds = this.getServer().getPluginManager().getPlugin("HawkEye").getConfig().getStringList("ignore-worlds");

                        for (int i = 0; i < searchWorlds.size(); i++) {
                            if (disabledWorlds.contains(searchWorlds.get(i).getName())) {
                                // Removing shifts the rest of the list left, so i is stepped back
                                // to check the element that moved into slot i; for worlds [a, b,
                                // c] with b removed at i = 1, i goes back to 0 and the next pass
                                // checks c.
                                searchWorlds.remove(i);
                                i--;
                            }
                        }

                        // The HawkEye searcher takes world names rather than World objects, so the
                        // filtered list is copied into a name array.
                        String[] searchWorldNames = new String[searchWorlds.size()];

                        for (int i = 0; i < searchWorlds.size(); i++) {
                            searchWorldNames[i] = searchWorlds.get(i).getName();
                        }

                        HawkeyeSearcher hawkeyeSearcher = new HawkeyeSearcher(blockIds);
                        // The searcher fills its public totals and broken fields; they are read
                        // right after this call returns.
                        hawkeyeSearcher.search(server, requester, suspect, searchTime, searchWorldNames);

                        // Players get § colour codes; console output uses the same text without
                        // them.
                        if (requester instanceof Player) {
                            requester.sendMessage("§f-------------------------§4XBP§f-------------------------");
                            requester.sendMessage("§aTotal blocks broken in last " + searchTime + " hours: " + hawkeyeSearcher.totals);
                        } else {
                            requester.sendMessage("-------------------------XBP-------------------------");
                            requester.sendMessage("Total blocks broken in last " + searchTime + " hours: " + hawkeyeSearcher.totals);
                        }

                        // broken is read by the same index i as blockIds, so it has to hold one
                        // count per configured ID in the same order.
                        for (int i = 0; i < blockIds.size(); i++) {
                            String prefix = "";
                            
                            // BlockColors.materialIds and prefixes are parallel lists: the
                            // position of the ID in one gives its colour prefix in the other.
                            // Console senders never get a prefix.
                            if(BlockColors.materialIds.contains(blockIds.get(i)) && requester instanceof Player) {
                                prefix = BlockColors.prefixes.get(BlockColors.materialIds.indexOf(blockIds.get(i)));
                            }
                            
                            String readableName = MaterialNameFixer.getReadableName(blockIds.get(i));
                            // The float cast makes this a float division, for example 12 of 400
                            // gives 3.0%; a zero total gives NaN or Infinity here instead of an
                            // exception.
                            requester.sendMessage(prefix + readableName + ": " + (((float) hawkeyeSearcher.broken.get(i)) / hawkeyeSearcher.totals * 100) + "%" + " (" + Integer.toString(hawkeyeSearcher.broken.get(i)) + ")");
                        }
                    } else if(loggingPluginName.equals("LogBlock")) {
                        // LogBlock lists the worlds it does log, so the filter is the opposite of
                        // the HawkEye branch: worlds not in loggedWorlds are dropped.
                        List<String> enabledWorlds = this.getServer().getPluginManager().getPlugin("LogBlock").getConfig().getStringList("loggedWorlds");

                        for (int i = 0; i < searchWorlds.size(); i++) {
                            if (!enabledWorlds.contains(searchWorlds.get(i).getName())) {
                                searchWorlds.remove(i);
                                i--;
                            }
                        }

                        LogBlockSearcher logBlockSearcher = new LogBlockSearcher(blockIds);
                        // This is the only path that uses the loggingPlugin handle stored in
                        // onEnable.
                        logBlockSearcher.search(server, loggingPlugin, requester, suspect, searchTime, searchWorlds);

                        if (requester instanceof Player) {
                            requester.sendMessage("§f-------------------------§4XBP§f-------------------------");
                            requester.sendMessage("§aTotal blocks broken in last " + searchTime + " hours: " + logBlockSearcher.totals);
                        } else {
                            requester.sendMessage("-------------------------XBP-------------------------");
                            requester.sendMessage("Total blocks broken in last " + searchTime + " hours: " + logBlockSearcher.totals);
                        }

                        for (int i = 0; i < blockIds.size(); i++) {
                            String prefix = "";
                            
                            if(BlockColors.materialIds.contains(blockIds.get(i)) && requester instanceof Player) {
                                prefix = BlockColors.prefixes.get(BlockColors.materialIds.indexOf(blockIds.get(i)));
                            }
                            
                            String readableName = MaterialNameFixer.getReadableName(blockIds.get(i));
                            requester.sendMessage(prefix + readableName + ": " + (((float) logBlockSearcher.broken.get(i)) / logBlockSearcher.totals * 100) + "%" + " (" + Integer.toString(logBlockSearcher.broken.get(i)) + ")");
                        }
                    } else if (loggingPluginName.equals("CoreProtect")) {
                        // The searcher loads CoreProtect's configuration itself and reports the
                        // result through configLoaded; no search is attempted when that failed.
                        CoreProtectSearcher coreProtectSearcher = new CoreProtectSearcher(this, blockIds);
                        
                        if(coreProtectSearcher.configLoaded) {
                            boolean searchComplete = false;

                            try {
                                // The search reports through its return value whether it finished;
                                // when it did not, nothing is printed here.
                                searchComplete = coreProtectSearcher.search(server, requester, suspect, searchTime, searchWorlds);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                // Returning true after an I/O failure keeps Bukkit from showing
                                // the usage text; the stack trace only reaches the server console.
                                return true;
                            }

                            if(searchComplete) {
                                if (requester instanceof Player) {
                                    requester.sendMessage("§f-------------------------§4XBP§f-------------------------");
                                    requester.sendMessage("§aTotal blocks broken in last " + searchTime + " hours: " + coreProtectSearcher.totals);
                                } else {
                                    requester.sendMessage("-------------------------XBP-------------------------");
                                    requester.sendMessage("Total blocks broken in last " + searchTime + " hours: " + coreProtectSearcher.totals);
                                }

                                for (int i = 0; i < blockIds.size(); i++) {
                                    String prefix = "";
                                    
                                    if(BlockColors.materialIds.contains(blockIds.get(i)) && requester instanceof Player) {
                                        prefix = BlockColors.prefixes.get(BlockColors.materialIds.indexOf(blockIds.get(i)));
                                    }
                                    
                                    String readableName = MaterialNameFixer.getReadableName(blockIds.get(i));
                                    requester.sendMessage(prefix + readableName + ": " + (((float) coreProtectSearcher.broken.get(i)) / coreProtectSearcher.totals * 100) + "%" + " (" + Integer.toString(coreProtectSearcher.broken.get(i)) + ")");
                                }
                            }
                        } else {
                            requester.sendMessage("CoreProtect configuration not found!");
                        }
                    }
                    
                    // Reached after every search branch, including no logger and unsupported
                    // logger, since the caller already has a reply.
                    return true;
                }
            } else if (searchParameters.length > 1) {
                // Every config subcommand needs the xbp.config permission; without it this returns
                // false, the same as an unknown first word.
                if (searchParameters[0].equalsIgnoreCase("config") && requester.hasPermission("xbp.config")) {
                    // Shape is /xbp config <setting> <action> [values...], so at least three
                    // arguments are needed.
                    if (searchParameters.length < 3) {
                        requester.sendMessage("Invalid syntax! Type /xbp config for help!");
                    } else {
                        if (searchParameters[1].equalsIgnoreCase("excludedworlds")) {
                            if(searchParameters[2].equalsIgnoreCase("list")) {
                                configHandler.listExcludedWorlds(requester);
                            } else if(searchParameters[2].equalsIgnoreCase("add")) {
                                // The whole argument array is passed on, so the handler reads the
                                // values itself from index 3 onward.
                                configHandler.addExcludedWorlds(requester, searchParameters);
                            } else if(searchParameters[2].equalsIgnoreCase("remove")) {
                                configHandler.removeExcludedWorlds(requester, searchParameters);
                            } else {
                                requester.sendMessage("Invalid syntax! Type /xbp config for help!");
                            }
                        } else if (searchParameters[1].equalsIgnoreCase("searchtime")) {
                            if(searchParameters[2].equalsIgnoreCase("list")) {
                                configHandler.listSearchTime(requester);
                            } else if(searchParameters[2].equalsIgnoreCase("set")) {
                                configHandler.setSearchTime(requester, searchParameters);
                            } else {
                                requester.sendMessage("Invalid syntax! Type /xbp config for help!");
                            }                            
                        } else if (searchParameters[1].equalsIgnoreCase("cooldowntime")) {
                            if(searchParameters[2].equalsIgnoreCase("list")) {
                                configHandler.listCooldownTime(requester);
                            } else if(searchParameters[2].equalsIgnoreCase("set")) {
                                configHandler.setCooldownTime(requester, searchParameters);
                            } else {
                                requester.sendMessage("Invalid syntax! Type /xbp config for help!");
                            }                            
                        } else if (searchParameters[1].equalsIgnoreCase("blockids")) {
                            if(searchParameters[2].equalsIgnoreCase("list")) {
                                configHandler.listBlockIds(requester);
                            } else if(searchParameters[2].equalsIgnoreCase("add")) {
                                configHandler.addBlockIds(requester, searchParameters);
                            } else if(searchParameters[2].equalsIgnoreCase("remove")) {
                                configHandler.removeBlockIds(requester, searchParameters);
                            } else {
                                requester.sendMessage("Invalid syntax! Type /xbp config for help!");
                            }
                        } else if (searchParameters[1].equalsIgnoreCase("warningblockids")) {
                            if(searchParameters[2].equalsIgnoreCase("list")) {
                                configHandler.listWarningBlockIds(requester);
                            } else if(searchParameters[2].equalsIgnoreCase("add")) {
                                configHandler.addWarningBlockIds(requester, searchParameters);
                            } else if(searchParameters[2].equalsIgnoreCase("remove")) {
                                configHandler.removeWarningBlockIds(requester, searchParameters);
                            } else {
                                requester.sendMessage("Invalid syntax! Type /xbp config for help!");
                            }                            
                        } else if (searchParameters[1].equalsIgnoreCase("warningparameters")) {
                            if(searchParameters[2].equalsIgnoreCase("list")) {
                                configHandler.listWarningParameters(requester);
                            } else if(searchParameters[2].equalsIgnoreCase("add")) {
                                configHandler.addWarningParameters(requester, searchParameters);
                            } else if(searchParameters[2].equalsIgnoreCase("remove")) {
                                configHandler.removeWarningParameters(requester, searchParameters);
                            } else {
                                requester.sendMessage("Invalid syntax! Type /xbp config for help!");
                            }
                        } else {
                            requester.sendMessage("Invalid syntax! Type /xbp config for help!");
                        }
                    }
                    
                    // Once the sender is allowed into config, every outcome counts as handled,
                    // including the syntax errors above.
                    return true;
                }
                
                return false;
            }
        }

        // Reached with no arguments at all, or when the command name is not XBP, so Bukkit shows
        // the usage text.
        return false;
    }
}
