package com.galnero.XBP.LoggingPluginInterfaces.CoreProtect;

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
import java.util.List;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Counts a player's recent breaks from CoreProtect data, using either its flat files or its MySQL
 * table. broken[i] counts blockIds[i]; totals counts every break in the window, whether the block
 * matches or not.
 */
public class CoreProtectSearcher
{
	XBP xbp;
	Plugin coreProtect;
	boolean flatFile;
	YamlConfiguration coreProtectConfig;
	
	// configuration files loaded properly
	public boolean configLoaded;
	
	// integer keeping track of total
	public int totals;
	
	// array lists keeping track of broken blocks
	public List<Integer> broken;
	public List<Integer> blockIds;
	
	// instantiate the database searcher
	public CoreProtectSearcher(XBP xbp, List<Integer> blockIds)
	{
		// set instance variables
		this.xbp = xbp;
		// search adds to these without resetting them, so a second search on the same instance
		// adds to the first one's counts.
		totals = 0;
		this.blockIds = blockIds;
		
		// fill the broken ArrayList with zeroes
		broken = new ArrayList<Integer>(0);
		// One zero per block ID, so that broken.set works at every index.
		for (int i = 0; i < blockIds.size(); i++) broken.add(0);
		
		coreProtect = xbp.getServer().getPluginManager().getPlugin("CoreProtect");
		
		// load the CoreProtect config; no good without it
		configLoaded = false;
		coreProtectConfig = new YamlConfiguration();
		try
		{
			// Any failure to read or parse this file leaves configLoaded false, and flatFile stays
			// at its default of false.
			coreProtectConfig.load(new File("plugins" + File.separatorChar + "CoreData" + File.separatorChar + "config.yml"));
			configLoaded = true; // if this code runs, it succeeded - no exception
		} catch (Exception e)
		{
			// fail and log the error
			e.printStackTrace();
			xbp.getLogger().severe("Failed to load CoreProtect config!");
		}
		
		// if config file isn't loaded, nothing can be done
		if (configLoaded)
		{
			// determine logging format
			flatFile = !coreProtectConfig.getBoolean("use-mysql");
		}
	}
	
	// search function
	public boolean search(Server server, CommandSender requester, String suspect, Integer searchTime, List<World> searchWorlds) throws IOException
	{
		// If CoreProtect is using flat file
		if (flatFile)
		{
			// list of chunks where the player has broken a block within the search time
			List<String> chunks = new ArrayList<String>(0);
			
			// get the worlds from the server
			List<World> serverWorlds = xbp.getServer().getWorlds();
			
			// the list of indexes to pass to CoreProtect
			List<Integer> searchWorldOrder = new ArrayList<Integer>(0);
			
			// populate the world order list
			for (World w : searchWorlds) searchWorldOrder.add(serverWorlds.indexOf(w) + 1);
			
			// make the readers required for holding file data
			File playerFile = new File("plugins/CoreData/p/" + suspect + ".dat");
			FileReader playerFileReader = null;
			
			try
			{
				playerFileReader = new FileReader(playerFile);
			} catch (FileNotFoundException e)
			{
				requester.sendMessage("CoreProtect Error: Player data file not found!");
				return false; // Search failed
			}
			
			// Each player line is "<seconds>,<chunk name>". Chunks with a break inside the window
			// are collected once each. The window is searchTime hours in seconds, so 24 gives
			// 86400.
			BufferedReader playerReader = new BufferedReader(playerFileReader);
			
			// initial line read
			String line =  playerReader.readLine();
			// searching the player logs for chunks that have valid breaks possibly
			while (line != null)
			{
				// get the location of the comma
				int commaIndex = line.indexOf(",");
				
				// if the chunk is not already in the list nor over the given time to search
				if (!chunks.contains(line.substring(commaIndex + 1).trim()) && Long.parseLong(line.substring(0, commaIndex)) > (System.currentTimeMillis() / 1000) - (searchTime * 3600))
				{
					// add the possible chunk to the search list
					chunks.add(line.substring(commaIndex + 1).trim());
				}

				// read the next line
				line = playerReader.readLine();
			}
			
			// close the reader
			playerReader.close();
			
			// opening the chunk data
			for (String chunk : chunks)
			{
				// create the chunk reader
				File chunkFile = new File("plugins/CoreData/b/" + chunk + ".dat");
				FileReader chunkFileReader = null;
				
				try
				{
					chunkFileReader = new FileReader(chunkFile);
				} catch (FileNotFoundException e)
				{
					requester.sendMessage("CoreProtect Error: Chunk data file not found!");
					// Counts gathered from earlier chunks stay in broken and totals, but the
					// caller ignores them once false is returned.
					return false; // Search failed
				}
				
				BufferedReader chunkReader = new BufferedReader(chunkFileReader);
				
				// read the chunk file
				line = chunkReader.readLine();
				
				while (line != null)
				{
					// Fields as read here: 0 is the time in seconds, 3 the block type ID, 5 the
					// action ("0" for a break) and 7 the world number. The world number is
					// compared with 1-based positions in the server world list, so the first world
					// is 1. A line with fewer than eight fields throws
					// ArrayIndexOutOfBoundsException.
					String[] data = line.split(",");
					
					// if the entry is a break
					// if the world index is included in the world order array list
					// if the time of entry is within the time given to search
					if (data[5].equals("0") && searchWorldOrder.contains(Integer.parseInt(data[7])) && Long.parseLong(data[0]) > (System.currentTimeMillis() / 1000) - (searchTime * 3600))
					{
						// if it's the correct kind of block
						if (blockIds.contains(Integer.parseInt(data[3])))
						{
							// update broken
							int location = blockIds.indexOf(Integer.parseInt(data[3]));
							Integer numberBroken = broken.get(location);
							numberBroken++;
							broken.set(location, numberBroken);
						}
						
						// every break is a total
						totals++;
					}
					
					line = chunkReader.readLine();
				}
				
				// close the reader
				chunkReader.close();
			}
			
			return true; // Search succeeded
		}
		else // If CoreProtect is using MySQL
		{
			// get the worlds from the server
			List<World> serverWorlds = xbp.getServer().getWorlds();
			
			// the list of indexes to pass to CoreProtect
			List<Integer> searchWorldOrder = new ArrayList<Integer>(0);
			
			// populate the world order list
			for (World w : searchWorlds) searchWorldOrder.add(serverWorlds.indexOf(w) + 1);
			
			// initialize the database URL
			String url = "jdbc:mysql://"
			+ coreProtectConfig.getString("mysql-host")
			+ ":"
			+ coreProtectConfig.getString("mysql-port")
			+ "/"
			+ coreProtectConfig.getString("mysql-database");
			
			// initialize connection to the database
			Connection connection = null;
			
			// get the sql driver
			try
			{
				// A failure here is only reported; the connection attempt below still runs.
				Class.forName("com.mysql.jdbc.Driver").newInstance();
			} catch (Exception e)
			{
				// tell the user what broke
				e.printStackTrace();
				requester.sendMessage("Unable to load SQL driver!");
			}
			
			// try to connect to the database; return false if it doesn't work
			try
			{
				connection = DriverManager.getConnection(url, coreProtectConfig.getString("mysql-username"), coreProtectConfig.getString("mysql-password"));
			} catch (SQLException e)
			{
				// tell the user what broke
				e.printStackTrace();
				requester.sendMessage("Unable to connection to CoreProtect database!");
				return false; // Search failed
			}

			// if the server is set to restrict worlds, but all worlds were excluded, return (world order array list empty)
			if (searchWorldOrder.size() != 0)
			{
				// This is only reached with at least one world, since an empty list would leave
				// the IN clause with no values. The suspect is bound as a parameter, while the
				// table prefix, window seconds and world numbers are joined into the SQL text.
				// `action` = 0 selects breaks, as in the flat-file branch.
				String query = "SELECT `type` FROM `"
					+ coreProtectConfig.getString("table-prefix")
					+ "blocks` WHERE `user` = ?"
					+ " AND UNIX_TIMESTAMP() - `time` < "
					+ (searchTime * 3600)
					+ " AND `action` = 0 AND `wid` IN (";
				
				// add all the world ids required to the query
				for (Integer id : searchWorldOrder)
				{
					// Each world number is quoted and the trailing comma is cut afterwards, so
					// worlds 1 and 3 give IN ('1','3').
					query += "'" + id + "',";
				}
				
				// clean up from the last entry and finish the query
				query = query.substring(0, query.length() - 1) + ")";
				
				// initialize the result set
				ResultSet results = null;
				
				// execute the query with the suspect bound as a parameter
				try
				{
					PreparedStatement statement = connection.prepareStatement(query);
					statement.setString(1, suspect);
					results = statement.executeQuery();
					
					// search through the result set
					while (results.next())
					{
						// if it's the correct kind of block
						if (blockIds.contains(results.getInt("type")))
						{
							// update broken
							int location = blockIds.indexOf(results.getInt("type"));
							Integer numberBroken = broken.get(location);
							numberBroken++;
							broken.set(location, numberBroken);
						}
						
						// every break is a total
						totals++;
					}
				} catch (SQLException e)
				{
					// alert with error & return false
					e.printStackTrace();
					requester.sendMessage("Unable to query database!");
					return false; // Search failed
				} finally
				{
					// closing the connection also closes its statement and result set
					try
					{
						connection.close();
					} catch (SQLException e)
					{
						e.printStackTrace();
					}
				}
				
				return true; // Search succeeded
			}
			else
			{
				try
				{
					connection.close();
				} catch (SQLException e)
				{
					e.printStackTrace();
				}
				return true; // Search succeeded
			}
		}
	}
}
