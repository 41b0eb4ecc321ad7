/*
 * Runs a HawkEye search for one suspect's block breaks and copies the counts into the inherited
 * totals and broken fields. The first two constructors fill the fields and start a thread. That
 * thread's run() calls search(), then either prints the data or, for the cooldown variant, prints
 * a warning and updates the listener's cooldown map. The one-argument constructor starts no
 * thread, so the caller invokes search(...) itself. search() blocks its calling thread until the
 * HawkEyeAllSearch callback reports completion.
 */
package com.galnero.XBP.LoggingPluginInterfaces.HawkEye;

import com.galnero.XBP.Listeners.XBPBlockListener;
import com.galnero.XBP.LoggingPluginInterfaces.LoggingPluginInterface;
import com.galnero.XBP.XBP;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

import uk.co.oliwali.HawkEye.DataType;
import uk.co.oliwali.HawkEye.SearchParser;
import uk.co.oliwali.HawkEye.database.SearchQuery;
import uk.co.oliwali.HawkEye.util.HawkEyeAPI;

public class HawkeyeSearcher extends LoggingPluginInterface implements Runnable {

    public HawkeyeSearcher(XBP xbp, List<Integer> blockIds, Server server, CommandSender requester, String suspect, Integer searchTime, String[] searchWorldNames) {
        this.broken = new ArrayList<>(0);
        this.blockIds = blockIds;
        this.totals = 0;
        this.warning = false;
        this.xbp = xbp;
        this.server = server;
        this.requester = requester;
        this.suspect = suspect;
        this.searchTime = searchTime;
        this.searchWorldNames = searchWorldNames;
        this.done = false;
        // The thread is started last, after every field that run() and search() read has been
        // assigned.
        this.searchThread =  new Thread(this, "Searching Thread");
        this.searchThread.start();
    }
    public HawkeyeSearcher(XBP xbp, List<Integer> blockIds, Server server, CommandSender requester, String suspect, Integer searchTime, String[] searchWorldNames, HashMap<String, Long> cooldown, XBPBlockListener listener) {
        this.broken = new ArrayList<>(0);
        this.blockIds = blockIds;
        this.totals = 0;
        this.cooldown = cooldown;
        this.listener = listener;
        // warning = true makes run() print a warning and hand the cooldown map to the listener
        // instead of printing the data.
        this.warning = true;
        this.xbp = xbp;
        this.server = server;
        this.requester = requester;
        this.suspect = suspect;
        this.searchTime = searchTime;
        this.searchWorldNames = searchWorldNames;
        this.done = false;
        this.searchThread =  new Thread(this, "Searching Thread");
        this.searchThread.start();
    }

    /**
     * For searches in line: search(server, requester, suspect, searchTime, searchWorldNames) then
     * fills totals and broken on the caller's thread.
     */
    public HawkeyeSearcher(List<Integer> blockIds) {
        this.blockIds = blockIds;
    }

    public boolean search(Server server, CommandSender requester, String suspect, Integer searchTime, String[] searchWorldNames) {
        this.server = server;
        this.requester = requester;
        this.suspect = suspect;
        this.searchTime = searchTime;
        this.searchWorldNames = searchWorldNames;
        return search();
    }

    public boolean search() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        // The L makes the product long: 24 hours gives 86,400,000 ms back, while an int product
        // would overflow beyond 596 hours.
        cal.setTimeInMillis(System.currentTimeMillis() - searchTime * 3600000L);

        SearchParser parser = new SearchParser();
        parser.players = Arrays.asList(this.suspect);
        parser.actions = Arrays.asList(DataType.BLOCK_BREAK);
        parser.worlds = this.searchWorldNames;
        parser.dateFrom = format.format(cal.getTime());

        // The callback gets blockIds and builds its own zeroed broken list, which replaces this
        // one once the search ends.
        HawkEyeAllSearch callback = new HawkEyeAllSearch(requester, blockIds, true);
        HawkEyeAPI.performSearch(callback, parser, SearchQuery.SearchDir.DESC);

        // HawkEye reports through the callback rather than a return value, so this polls its
        // complete flag every 50 ms. error() also sets that flag, so a failed search ends the loop
        // too.
        while (!callback.complete)
        {
            synchronized(this)
            {
                try
                {
                    wait(50);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();   
                }
            }
        }

        this.totals = callback.total;
        this.broken = callback.broken;
        done = true;
        // HawkEye hands over results only when the search succeeded; error() has told the requester.
        return callback.results != null;
    }
    
    @Override
    public void run()
    {
        searchComplete = search();
        // search() sets done before returning, so this loop normally does not iterate.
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

        // When the search failed, neither branch runs, so nothing is printed beyond what error()
        // already sent.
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
