/*
 * Collects one HawkEye search's block-break results for a requester. execute() stores the results
 * in the requester's session. It then turns each entry's material name into a block id, adds one
 * to total, and adds one to broken at every position where blocks holds that id. error() only
 * reports, and only when command is set. Both paths set complete, which the caller polls.
 */
package com.galnero.XBP.LoggingPluginInterfaces.HawkEye;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;

import uk.co.oliwali.HawkEye.PlayerSession;
import uk.co.oliwali.HawkEye.SessionManager;
import uk.co.oliwali.HawkEye.callbacks.BaseCallback;
import uk.co.oliwali.HawkEye.database.SearchQuery;
import uk.co.oliwali.HawkEye.entry.DataEntry;

public class HawkEyeAllSearch extends BaseCallback{

    private List<Integer> blocks;
    private CommandSender requester;
    private PlayerSession session;
    /**
     * Parallel to blocks: broken.get(n) counts entries matching blocks.get(n), so it starts as one
     * zero per requested id.
     */
    public List<Integer> broken;
    public int total;
    public boolean complete;
    public boolean command;
    
    public HawkEyeAllSearch(CommandSender requester, List<Integer> blockIds, boolean command)
    {
        this.blocks = new ArrayList<>(blockIds);
        this.broken = new ArrayList<>(0);
        for (int i = 0; i < blockIds.size();i++)
        {
            this.broken.add(0);
        }
        this.requester = requester;
        this.total = 0;
        this.complete = false;
        this.command = command;

    }

    @Override
    public void error(SearchQuery.SearchError error, String message)
    {
        if (command)
        {
            requester.sendMessage("HawkEye Error: " + error.name() + " " + message);
        }
        this.complete = true;
    }
    @Override
    public void execute()
    {

        session = SessionManager.getSession(requester);
        session.setSearchResults(results);
        for (DataEntry entry: results)
        {
            String dataEntry = entry.getStringData();
            // the material name may be followed by ":<data>"
            int endOfId = dataEntry.lastIndexOf(":");
            int blockId;
            // For "STONE:3", lastIndexOf gives 5 and "STONE" is looked up; a name without a colon
            // is looked up whole.
            if (endOfId > 0)
                blockId = Material.getMaterial(dataEntry.substring(0, endOfId)).getId();
            else
                blockId =  Material.getMaterial(dataEntry).getId();
            total++;
            // The loop does not stop at the first hit, so an id listed twice in blocks is counted
            // at both positions.
            for(int n =0; n < blocks.size(); n++)
            {
                if (blockId == blocks.get(n))
                {
                    Integer numberBroken = broken.get(n);
                    numberBroken++;
                    broken.set(n, numberBroken);
                }
            }
        }
        this.complete = true;

    }


}
