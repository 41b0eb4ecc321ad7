/*
 * Counts a suspect's destroyed blocks through LogBlock, world by world, tallying matches per
 * requested block id alongside a grand total. The two full constructors set the inherited fields
 * and start a thread. Its run() calls search() and, on success, prints the data or prints a
 * warning and passes the cooldown map to the listener. The one-argument constructor only prepares
 * the counters for a caller that runs search(...) on its own thread. The LogBlock query runs
 * synchronously inside search(), so no polling is needed there.
 */
package com.galnero.XBP.LoggingPluginInterfaces.LogBlock;

import com.galnero.XBP.Listeners.XBPBlockListener;
import com.galnero.XBP.LoggingPluginInterfaces.LoggingPluginInterface;
import com.galnero.XBP.XBP;

import de.diddiz.LogBlock.BlockChange;
import de.diddiz.LogBlock.LogBlock;
import de.diddiz.LogBlock.QueryParams;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class LogBlockSearcher extends LoggingPluginInterface implements Runnable {

    public LogBlockSearcher(XBP xbp, List<Integer> blockIds, Server server, Plugin loggingPlugin, CommandSender requester, String suspect, Integer searchTime, List<World> searchWorlds) {
        this.broken = new ArrayList<>(0);
        this.blockIds = blockIds;
        // One zero per id lets search() call set(location, ...) for any index of blockIds; broken
        // stays parallel to blockIds.
        for (int i = 0; i < blockIds.size(); i++)
        {
            this.broken.add(0);
        }
        this.totals = 0;
        this.warning = false;
        this.server = server;
        this.xbp = xbp;
        this.requester = requester;
        this.suspect = suspect;
        this.searchTime = searchTime;
        this.searchWorlds = searchWorlds;
        this.loggingPlugin = loggingPlugin;
        this.done = false;
        this.searchThread = new Thread(this, "Searching Thread");
        this.searchThread.start();
    }
    public LogBlockSearcher(XBP xbp, List<Integer> blockIds, Server server, Plugin loggingPlugin, CommandSender requester, String suspect, Integer searchTime, List<World> searchWorlds, HashMap<String, Long> cooldown, XBPBlockListener listener) {
        this.broken = new ArrayList<>(0);
        this.blockIds = blockIds;
        this.cooldown = cooldown;
        this.listener = listener;
        for (int i = 0; i < blockIds.size(); i++)
        {
            this.broken.add(0);
        }
        this.totals = 0;
        this.warning = true;
        this.server = server;
        this.xbp = xbp;
        this.requester = requester;
        this.suspect = suspect;
        this.searchTime = searchTime;
        this.searchWorlds = searchWorlds;
        this.loggingPlugin = loggingPlugin;
        this.done = false;
        this.searchThread = new Thread(this, "Searching Thread");
        this.searchThread.start();
    }

    /**
     * For searches in line: search(server, loggingPlugin, requester, suspect, searchTime,
     * searchWorlds) then fills totals and broken on the caller's thread.
     */
    public LogBlockSearcher(List<Integer> blockIds) {
        this.broken = new ArrayList<>(0);
        this.blockIds = blockIds;
        for (int i = 0; i < blockIds.size(); i++)
        {
            this.broken.add(0);
        }
    }

    public boolean search(Server server, Plugin loggingPlugin, CommandSender requester, String suspect, Integer searchTime, List<World> searchWorlds) {
        this.server = server;
        this.loggingPlugin = loggingPlugin;
        this.requester = requester;
        this.suspect = suspect;
        this.searchTime = searchTime;
        this.searchWorlds = searchWorlds;
        return search();
    }

    public boolean search() {

        LogBlock logblock = (LogBlock) this.loggingPlugin;
        QueryParams params = new QueryParams(logblock);
        params.setPlayer(this.suspect);
        params.bct = QueryParams.BlockChangeType.DESTROYED;
        params.limit = -1;
        // since is searchTime * 60, so a searchTime of 24 becomes 1440.
        params.since = this.searchTime * 60;
        params.needData = true;
        params.needType = true;
        // The same params object is reused with only world swapped each pass, so counts from all
        // worlds add up in broken and totals. An empty world list makes no query and returns true
        // with zero counts.
        for (World w : this.searchWorlds)
        {
            params.world = w;

            try
            {
                for (BlockChange bc : logblock.getBlockChanges(params))
                {
                    // replaced holds the block type the change removed. indexOf finds only the
                    // first position, so an id listed twice in blockIds is counted once, at its
                    // first slot.
                    if (this.blockIds.contains(bc.replaced))
                    {
                        int location = this.blockIds.indexOf(bc.replaced);
                        Integer numberBroken = this.broken.get(location);
                        numberBroken++;
                        this.broken.set(location, numberBroken);
                    }
                    // Every destroyed block counts toward totals, matching or not. For example, 10
                    // stone and 3 diamond ore with only diamond ore requested gives totals 13 and
                    // broken [3].
                    totals++;
                }
            }
            catch (SQLException e)
            {
                //if an exception occurs, we report it to the console and the requester, and the search fails.
                e.printStackTrace();
                this.requester.sendMessage("Unable to query database!");
                // A failure in a later world leaves earlier worlds' counts in place, but returning
                // false keeps run() from printing them.
                done = true;
                return false;
            }
        }
        //the "done" flag tells run() that the search has finished
        done = true;
        return true;
    }
    
    @Override
    public void run()
    {
        searchComplete = search();
        // done is already set by search(), so this loop normally does not iterate.
        while (!done)
        {
            try
            {
                wait(50);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                return;
            }
        }

            // Both branches need a successful search; a failed one was already reported to the
            // requester.
            if (searchComplete && !warning)
            {
                printData();
                return;
            }

            else if (searchComplete && warning)
            {
                printWarning();
                this.listener.setCooldown(this.cooldown);
                return;
            }
    }


}
