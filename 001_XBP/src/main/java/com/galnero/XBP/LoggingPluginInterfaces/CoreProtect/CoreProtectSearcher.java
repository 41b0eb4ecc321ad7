package com.galnero.XBP.LoggingPluginInterfaces.CoreProtect;

import com.galnero.XBP.Listeners.XBPBlockListener;
import com.galnero.XBP.LoggingPluginInterfaces.LoggingPluginInterface;
import com.galnero.XBP.XBP;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/*
 * CoreProtectSearcher class.
 * 
 * This class will get the number of blocks broken by a specified player
 *  in a certain amount of hours
 *  over the requested worlds.  The counts are later turned into percentages
 *  of broken blocks.
 *  
 *  coreProtect is the CoreProtect Plugin, fetched from the PluginManager.
 *   
 *   flatFile specifies whether or not the format is MySQL or NoSQL (flat file).
 *   
 *   coreProtectConfig is the configuration file from the CoreProtect data directory.
 *      
 *   configLoaded specifies whether or not the config was successfully loaded
 */

public class CoreProtectSearcher extends LoggingPluginInterface implements Runnable {
	
	/**
	 * flatFile is set only when the config loads. Otherwise it stays false, but run() never calls
	 * search() in that case.
	 */
	Plugin coreProtect;
	boolean flatFile;
	YamlConfiguration coreProtectConfig;
	public boolean configLoaded; 
	
	/* This is the basic constructor for CoreProtectSearcher. It is used
	 * when a search is requested and the results are printed to the requester.
	 * 
	 * xbp is the object for the main XBP class.
	 * 
	 * blockIds is a List<Integer> instance variable with the IDs of the
	 * blocks being searched.
	 * 
	 * requester is the CommandSender who requested the search.
	 * 
	 * server is the Server object for this particular XBP instance.
	 * 
	 * suspect is the name of the Player being checked.
	 * 
	 * searchTime is the number of hours before the current time that
	 * the search will be searching for.
	 * 
	 * searchWorlds contains the List<World> with the Worlds to check.
	 * 
	 * ---------
	 * 
	 * Process:
	 * 
	 * Constructing broken. 
	 * Getting the CoreProtect plugin.
	 * Loading CoreProtect's config.yml.
	 * Creating searchThread Thread
	 * Starting the searchThread Thread
	 */

	public CoreProtectSearcher(XBP xbp,
			     List<Integer> blockIds,
			     Server server,
			     CommandSender requester,
			     String suspect,
			     final Integer searchTime,
			     final List<World> searchWorlds) {
		// Assigning data passed to class to instance variables.
		this.xbp = xbp;
		// One zero per block ID, so any index found in blockIds is a valid index into broken.
		this.totals = 0;
		this.blockIds = blockIds;
		this.broken = new ArrayList<Integer>(0);
		this.warning = false;
		
		for (int i = 0; i < blockIds.size(); i++) {
			broken.add(0);
		}

		this.server = server;
		this.requester = requester;
		this.suspect = suspect;
		this.searchTime = searchTime;
		this.searchWorlds = searchWorlds;

		this.coreProtect = xbp.getServer().getPluginManager().getPlugin("CoreProtect");
		
		configLoaded = false;
		coreProtectConfig = new YamlConfiguration();
		try {
			// The path is relative to the server's working directory. Any load failure leaves
			// configLoaded false, yet the thread still starts and run() reports the failure.
			coreProtectConfig.load(new File("plugins" + File.separatorChar + "CoreData" + File.separatorChar + "config.yml"));
			configLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
			xbp.getLogger().severe("Failed to load CoreProtect config!");
		}
		
		if (configLoaded) {
			// A missing use-mysql key reads as false, which selects the flat-file branch.
			this.flatFile = !coreProtectConfig.getBoolean("use-mysql");
		}
		// Setup the done and searchComplete flags
		this.searchComplete = false;
		// The thread is started only after every field is assigned. Thread.start makes those
		// writes visible to run(), so it must stay the last step.
		this.done = false;
		// Constructing searchThread from current object and naming it.
		this.searchThread = new Thread(this, "Searching Thread");
		
		// Starting searching thread
		searchThread.start();
		
	}
	
	/* This is the warning constructor for CoreProtectSearcher and is used
	 * for running XBP's automatic warning system.  It calls printWarning instead
	 * of printData and hands the updated cooldown HashMap back to the listener.
	 * 
	 * xbp is the object for the main XBP class.
	 * 
	 * blockIds is a List<Integer> instance variable with the Ids of the
	 * blocks being searched.
	 * 
	 * requester is the player whose block break triggered the search.
	 * 
	 * server is the Server object for this particular XBP instance.
	 * 
	 * suspect is the name of the Player being checked.
	 * 
	 * searchTime is the number of hours before the current time that
	 * the search will be searching for.
	 * 
	 * searchWorlds contains the List<World> with the Worlds to check.
	 * 
	 * cooldown contains the HashMap<String, Long> with the last time a player
	 * was warned.
	 * 
	 * listener is the XBPBlockListener object used for blockBreak events.
	 * 
	 * ---------
	 * 
	 * Process:
	 * 
	 * Constructing broken. 
	 * Getting the CoreProtect plugin.
	 * Loading CoreProtect's config.yml.
	 * Creating and starting searchThread Thread.
	 * 
	 */
	public CoreProtectSearcher(XBP xbp,
				List<Integer> blockIds,
				Server server,
				CommandSender requester,
				String suspect,
				final Integer searchTime,
				final List<World> searchWorlds,
				HashMap<String, Long> cooldown,
				XBPBlockListener listener) {

		// Assigning data passed to class to instance variables.
		this.xbp = xbp;
		this.totals = 0;
		this.blockIds = blockIds;
		this.broken = new ArrayList<Integer>(0);
		// The warning path keeps cooldown and listener for run(). Here the requester is the
		// breaking player, so error messages go to them.
		this.warning = true;
		this.cooldown = cooldown;
		this.listener = listener;
		
		for (int i = 0; i < blockIds.size(); i++) {
			broken.add(0);
		}

		this.server = server;
		this.requester = requester;
		this.suspect = suspect;
		this.searchTime = searchTime;
		this.searchWorlds = searchWorlds;
		
		this.coreProtect = xbp.getServer().getPluginManager().getPlugin("CoreProtect");
		
		configLoaded = false;
		coreProtectConfig = new YamlConfiguration();
		try {
			coreProtectConfig.load(new File("plugins" + File.separatorChar + "CoreData" + File.separatorChar + "config.yml"));
			configLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
			xbp.getLogger().severe("Failed to load CoreProtect config!");
		}
		
		if (configLoaded) {
			this.flatFile = !coreProtectConfig.getBoolean("use-mysql");
		}

		// Setup the done and searchComplete flags
		this.searchComplete = false;
		this.done = false;
		// Constructing searchThread from current object and naming it.
		this.searchThread = new Thread(this, "Searching Thread");
		// Starting searching thread
		searchThread.start();
	}
	
	/* The search() function counts the blocks broken by suspect
	 * in searchWorlds during the last searchTime hours, using either
	 * CoreProtect's flat data files or its MySQL database.
	 * Only the counts are gathered here; percentages are computed
	 * when printing.
	 * 
	 * Process:
	 * 
	 * Converting searchWorlds to CoreProtect world IDs (server world index + 1).
	 *  
	 *  if flat file:
	 *  	Getting suspect's list of chunks modified from suspect's player file in CoreData.
	 *  	Looping through each chunk, checking data file for block breaks.
	 *  	If block break meets criteria, incrementing broken and totals.
	 *  else (Assume MySQL):
	 *  	Loading the MySQL driver and connecting with the credentials from
	 *  	CoreProtect's config.yml.
	 *  	If there are no worlds to search, returning.
	 *  	Querying the block types of all breaks by suspect in the requested worlds
	 *  	and time, incrementing broken and totals for each row.
	 * 
	 * ---------
	 * 
	 * Returns whether the search succeeded.
	 * 
	 */
	public boolean search() throws IOException {
		/* If using flat file, getting chunks from suspect player file and searching them.
		 */
		if (this.flatFile) {
			// List of chunks modified by suspect within searchTime
			List<String> chunks = new ArrayList<String>(0);
			
			/* CoreProtect uses the world's index + 1 as its world ID
			 * to distinguish worlds from one another.
			 */
			List<World> serverWorlds = xbp.getServer().getWorlds();
			// CoreProtect world ID is the world's index in getWorlds() plus 1, e.g. the third
			// world is 3. A world not on the server gives 0, which matches nothing.
			List<Integer> searchWorldOrder = new ArrayList<Integer>(0);
			for (World w : searchWorlds) {
				searchWorldOrder.add(serverWorlds.indexOf(w) + 1);
			}
			
			// Getting player file from p directory in location.
			File playerFile = new File ("plugins/CoreData/p/" + suspect + ".dat");
			FileReader playerFileReader = null;
			try {
				playerFileReader = new FileReader(playerFile);
			} catch (FileNotFoundException e) {
				requester.sendMessage("CoreProtect Error: Player data file not found!");
				this.done = true;
				return false;
			}
			
			BufferedReader playerReader = new BufferedReader(playerFileReader);
			String line;
			int commaIndex;
			
			// Going through all lines.  If unique chunk ID, adding it to chunks.
			line = playerReader.readLine();
			while (line != null) {
				// Each line is "timestamp,chunk". A chunk is kept once if any of its lines falls
				// within the window. searchTime*3600 is int arithmetic, e.g. 24 hours is 86400
				// seconds, and it overflows above 596523 hours.
				commaIndex = line.indexOf(",");
				if (!chunks.contains(line.substring(commaIndex + 1).trim())
						&& Long.parseLong(line.substring(0, commaIndex)) > (System.currentTimeMillis() / 1000) - (searchTime * 3600)) {
					chunks.add(line.substring(commaIndex + 1).trim());
				}
				
				line = playerReader.readLine();
			}
			playerReader.close();
			
			/* Checking each chunk for blocks broken in world and X amount of time, filtering
			 * by specified player name.
			 */
			for (String chunk : chunks) {
				File chunkFile = new File("plugins/CoreData/b/" + chunk + ".dat");
				FileReader chunkFileReader = null;
				
				try {
					chunkFileReader = new FileReader(chunkFile);
				} catch (FileNotFoundException e) {
					// One missing chunk file aborts the whole search. run() then prints nothing,
					// because searchComplete is false.
					requester.sendMessage("CoreProtect Error: Chunk data file not found!");
					this.done = true;
					return false;
				}
				
				BufferedReader chunkReader = new BufferedReader(chunkFileReader);
				line = chunkReader.readLine();
				String[] data;
				
				/* Getting data from each line.  If action = break, incrementing total block breaks.
				 * Checking whether block is one of specified blocks that we are seeking to get counts of.
				 * If it is, getting value at corresponding index in broken, incrementing by one,
				 * and putting it back as the corresponding index in broken.
				 */
				while (line != null) {
					// Fields used: [0] time in epoch seconds, [3] block type ID, [5] action ("0"
					// for a break, as in the SQL branch) and [7] world ID. A line with fewer than
					// 8 fields throws.
					data = line.split(",");
						
					if (data[5].equals("0") && searchWorldOrder.contains(Integer.parseInt(data[7])) &&
							Long.parseLong(data[0]) > (System.currentTimeMillis() / 1000) - (searchTime * 3600)) {
						if (blockIds.contains(Integer.parseInt(data[3]))) {
							int location = blockIds.indexOf(Integer.parseInt(data[3]));
							Integer numberBroken = broken.get(location);
							numberBroken++; // Increment.
							broken.set(location, numberBroken); // Replace with incremented value
						}
						// Every break in the window counts toward totals, which is the denominator
						// for the percentages.
						totals++; // Increment total number of break	
					}
					
					line = chunkReader.readLine();
				}
				
				chunkReader.close();
				
			}


		/* Otherwise, executing a query to MySQL database.
		 */
		} else {
			// Creating reference list of the CoreProtect world IDs to search.
			List<World> serverWorlds = xbp.getServer().getWorlds();
			List<Integer> searchWorldOrder = new ArrayList<Integer>(0);
			for (World w : searchWorlds) {
				searchWorldOrder.add(serverWorlds.indexOf(w) + 1);
			}
			
			String url = "jdbc:mysql://" + coreProtectConfig.getString("mysql-host") + ":" + coreProtectConfig.getString("mysql-port") +
					"/" + coreProtectConfig.getString("mysql-database");
			Connection con = null;
			
			// Getting driver for MySQL and setting it
			try {
				// Loading the class by name registers the MySQL driver with DriverManager, so
				// getConnection can find it.
				Class.forName("com.mysql.jdbc.Driver").newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				requester.sendMessage("Unable to load SQL driver!");
				this.done = true;
				return false;
			}
			
			// Connecting to MySQL database using CoreProtect user and password from config.yml
			try {
				con = DriverManager.getConnection(url, coreProtectConfig.getString("mysql-username"), coreProtectConfig.getString("mysql-password"));
			} catch (SQLException e) {
				e.printStackTrace();
				requester.sendMessage("Unable to connection to CoreProtect database!");
				this.done = true;
				return false;
			}
			
			/* Now querying by using unique worldID values. If searchWorlds is empty,
			 * setting done to true.
			 */
			if (searchWorldOrder.size() == 0) {
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				this.done = true;
				return true;
			}
			
			// Only the user name is bound as a parameter. The table prefix, hours and world IDs
			// are joined into the text, e.g. worlds [1, 3] give IN ('1','3').
			String query = "SELECT `type` FROM `" + coreProtectConfig.getString("table-prefix") + "blocks` WHERE `user` = " +
								"? AND UNIX_TIMESTAMP() - `time` < " + searchTime * 3600 + " AND `action` = 0" + " AND `wid` IN (";
			
			for (int i = 0; i < searchWorldOrder.size(); i++) {
				query = query.concat("'" + searchWorldOrder.get(i) + "',");
			}
			// Adding parenthesis to end of query
			query = query.substring(0, query.length() - 1) + ")";
			
			ResultSet results = null;
			
			// Executing query
			try {
				PreparedStatement statement = con.prepareStatement(query);
				statement.setString(1, this.suspect);
				results = statement.executeQuery();
			
				// Counting each broken block by type
				while (results.next()) {
					if (blockIds.contains(results.getInt("type"))) {
						int location = blockIds.indexOf(results.getInt("type"));
						Integer numberBroken = broken.get(location);
						numberBroken++; // Increment.
						broken.set(location, numberBroken); // Replace with incremented value
					}
					totals++;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				requester.sendMessage("Unable to query database!");
				this.done = true;
				return false;
			} finally {
				// Closing the connection also closes its statement and result set.
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		this.done = true;
		return true;
	}
	/*
	 * Getter for searchComplete.
	 */
	public boolean isSearchComplete() {
		return this.searchComplete;
	}
	
	/* The run() function of the search thread runs search() and
	 * then reports the results.
	 * 
	 * Process:
	 * 
	 * Calling search() function to count the blocks broken
	 * and setting the boolean searchComplete to its return value.
	 * Waiting in 50ms steps until done is set.
	 * If search is complete and boolean warning is set to false: prints percentages found
	 * 	to server/user by calling printData(). Othwerwise, calls printWarning and sets the 
	 * 	cooldown time.
	 * If the config wasn't loaded, notifies the requester and sets searchComplete to false.
	 */
	@Override
	public void run() {
		if (configLoaded) {
			try {
				this.searchComplete = search();
			} catch (IOException e) {
				e.printStackTrace();
				requester.sendMessage("CoreProtect Error: Unable to read data file!");
				this.done = true;
				return;
			}
			
			while (!done) {
				try {
					this.wait(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
			
			// A failed search has already messaged the requester in search(), so nothing more is
			// sent.
			if (searchComplete && !warning) {
				printData();
				return;
			} else if (searchComplete && warning) {
				printWarning();
				// Hands the cooldown map back so the listener's next check sees the new warning
				// time.
				this.listener.setCooldown(this.cooldown);
				return;
			}
		} else {
			this.requester.sendMessage("CoreProtect configuration not found!");
			this.searchComplete = false;
		}
	}
}
