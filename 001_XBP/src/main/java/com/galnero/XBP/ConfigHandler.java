package com.galnero.XBP;

import com.galnero.XBP.Listeners.XBPBlockListener;

import java.io.IOException;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * Handles config edits from players and the console. Each change is written through
 * xbp.getConfig() and followed by reload(), so that the block listener is rebuilt after the new
 * values are saved.
 */
public class ConfigHandler {
	
	// Variables
	XBP xbp;
	String loggingPluginName;
	/**
	 * One ConfigFixer is created here and reused on every reload.
	 */
	ConfigFixer configFixer;
	FileConfiguration config; // Config
	
	// Constructor
	public ConfigHandler(XBP xbp, String loggingPluginName) {
		// Initialize
		this.xbp = xbp;
		// This name is kept only so it can be passed to each new XBPBlockListener built in
		// reload().
		this.loggingPluginName = loggingPluginName;
		config = xbp.getConfig();

		// Config fixer
		configFixer = new ConfigFixer(xbp);
	}
	
	// Config help
	public void getHelp(CommandSender requester) {
		// Check if console
		if(requester instanceof Player) { // Not console
			// Players get the coloured header, while the console gets the same lines without
			// colour codes. The usage lines below are the same for both.
			requester.sendMessage(ChatColor.WHITE + "---------------" + ChatColor.DARK_RED + "XBP Config modification" + ChatColor.WHITE + "---------------");
			requester.sendMessage(ChatColor.GREEN + "For full usage help, please visit http://plugin-docs.example/config");
			requester.sendMessage(ChatColor.GREEN + "Multiple items should be separated by only a semicolon!");
		}
		else { // If console
			requester.sendMessage("---------------XBP Config modification---------------");
			requester.sendMessage("For full usage help, please visit http://plugin-docs.example/config");
			requester.sendMessage("Multiple items should be separated by only a semicolon!");
		}
		requester.sendMessage("/xbp config excludedworlds [add/remove/list] (worldnames)");
		requester.sendMessage("/xbp config searchtime [set/list] (timeinhours)");
		requester.sendMessage("/xbp config cooldowntime [set/list] (timeinminutes)");
		requester.sendMessage("/xbp config blockids [add/remove/list] (ids)");
		requester.sendMessage("/xbp config warningblockids [add/remove/list] (ids)");
		requester.sendMessage("/xbp config warningparameters [add/remove/list] (%,amount)");
	}
	
	// Reload
	private void reload() {
		// Save config
		xbp.saveConfig();
		// Fix config if needed
		try {
			// Order matters here. saveConfig has already written the in-memory edit to disk, so
			// the file holds it before the fixer runs and before reloadConfig reads the file back
			// in. Without the save, the reload would drop the edit. An IOException from the fixer
			// is only logged, and the reload carries on with whatever the file holds.
			configFixer.fixConfig();
		}
		catch(IOException exception) {
			exception.printStackTrace();
			xbp.getLogger().warning("Unable to fix config file!");
		}
		//  Reload
		xbp.reloadConfig();
		// Reload listener
		BlockBreakEvent.getHandlerList().unregister(xbp); 
		// Unregistering clears this plugin's handlers from the BlockBreakEvent handler list only.
		// The new listener is built after reloadConfig. Without the unregister, every reload would
		// add one more listener handling each block break.
		xbp.getServer().getPluginManager().registerEvents(new XBPBlockListener(xbp.getServer(), loggingPluginName), xbp);
	}
	
	// List excluded worlds
	public void listExcludedWorlds(CommandSender requester) {
		// Get worlds
		List<String> worlds = xbp.getConfig().getStringList("excluded-worlds");
		// Check if no excluded worlds
		if(worlds.size() == 0) { // No worlds
			// The early return is needed because the formatting below reads index size() - 1,
			// which would be -1 for an empty list.
			requester.sendMessage("No excluded worlds!");
			return;
		}
		// Format the output
		String output = "[";
		// The loop stops one short so the last entry gets "]" instead of ";". A list of a, b, c
		// prints as "[a;b;c]", using the same separator the add and remove commands accept.
		for(int i = 0; i < worlds.size() - 1; i++) { // Loop to format the output
			output = output.concat(worlds.get(i) + ";");
		}
		output = output.concat(worlds.get(worlds.size() - 1)+ "]");
		// Output worlds
		requester.sendMessage("Excluded worlds are: " + output);
	}
	
	// Add excluded worlds
	public void addExcludedWorlds(CommandSender requester, String[] searchParameters) {
		// Check for world names
		if(searchParameters.length == 3) { // No worlds specified
			// Output warning
			requester.sendMessage("Please specify worlds!");
			// searchParameters[3] holds the whole semicolon-separated list. A length of 3 means it
			// was left out. More than 4 means it contained spaces and was split into several
			// arguments, which is refused.
			return;
		}
		// No multiple arguments; world names separated by a semicolon
		else if(searchParameters.length > 4) { // Multiple arguments
			// Output warning
			requester.sendMessage("Invalid syntax! Separate multiple worlds with a semicolon only!");
			return;
		}
		// Get worlds
		List<String> configWorlds = xbp.getConfig().getStringList("excluded-worlds");
		// Find index of worlds
		int index = searchParameters[3].indexOf(';');
		// Check for only 1 world
		if(index == -1) { // Only 1 world
			// Check if duplicate world
			if(!configWorlds.contains(searchParameters[3])) { // Not duplicate
				// Add the world
				configWorlds.add(searchParameters[3]);
				// Save to config
				xbp.getConfig().set("excluded-worlds", configWorlds);
				// Reload
				reload();
				// Output
				requester.sendMessage("1 world added!");
				// The single-name path saves and reloads only when the name is new.
				return;
			}
			// Otherwise duplicate world
			else { // Duplicate world
				// Output
				requester.sendMessage("Duplicate world!");
				return;
			}
		}
		// Multiple worlds added
		// Declare counters
		int done = 0;
		int begin = 0;
		// configWorlds grows during the loop, so a name repeated in the input is added once and
		// then counted as a duplicate. "w;w" gives done 1 and duplicate 1.
		int duplicate = 0;
		// Splitting example for "a;b;c". The first pass takes substring(0, 1), which is "a", and
		// begin becomes 2. The next index is 3, which gives "b", and begin becomes 4. indexOf then
		// returns -1, ending the loop, and "c" is taken below by substring(4). A do-while is used
		// because the single-name branch above has already made sure index is not -1.
		do {
			// Check if empty (from a doubled semicolon) or duplicate
			if(begin == index) { // Empty
				// Nothing to add
			}
			else if(!configWorlds.contains(searchParameters[3].substring(begin, index))) {
				// Add to config variable
				configWorlds.add(searchParameters[3].substring(begin, index));
				// Add to counter
				done++;
			}
			// Otherwise duplicate
			else {
				// Add to counter
				duplicate++;
			}
			// Move beginning and end
			begin = index + 1; // Don't start at the semicolon
			// The search resumes just after the semicolon that was consumed.
			index = searchParameters[3].indexOf(';', begin);
		} while(index != -1); // Loop will terminate when all worlds have been added
		// Last world remaining handling
		// Check if empty (from a trailing semicolon) or duplicate
		if(begin == searchParameters[3].length()) { // Empty
			// Nothing to add
		}
		else if(!configWorlds.contains(searchParameters[3].substring(begin))) {
			// Add to config variable
			configWorlds.add(searchParameters[3].substring(begin));
			// Add to counter
			done++;
		}
		else {
			// Add to counter
			duplicate++;
		}
		// Check if done != 0
		if(done == 0) { // No world added
			// Output warning
			requester.sendMessage(Integer.toString(duplicate) + " duplicate worlds not added!");
			// Returning here skips both the save and the reload when nothing new was added.
			return;
		}
		// Otherwise, worlds have been added
		// Save to config
		xbp.getConfig().set("excluded-worlds", configWorlds);
		// Reload
		reload();
		// Check duplicates
		if(duplicate != 0) { // Duplicates > 0
			// Output # of worlds not added
			requester.sendMessage(Integer.toString(duplicate) + " duplicate worlds not added!");
			// Output # of worlds added
			requester.sendMessage(Integer.toString(done) + " worlds added!");
		}
		else { // No duplicates
			// Output # of required worlds added
			requester.sendMessage(Integer.toString(done) + " worlds added!");
		}
	}
	
	// Remove excluded worlds
	public void removeExcludedWorlds(CommandSender requester, String[] searchParameters) {
		// Check for world names
		if(searchParameters.length == 3) { // No worlds specified
			// Output warning
			requester.sendMessage("Please specify worlds!");
			return;
		}
		// No multiple arguments; world names separated by a semicolon
		else if(searchParameters.length > 4) { // Multiple arguments
			// Output warning
			requester.sendMessage("Invalid syntax! Separate multiple worlds with a semicolon only!");
			return;
		}
		// Get worlds
		List<String> configWorlds = xbp.getConfig().getStringList("excluded-worlds");
		// Find index of worlds
		int index = searchParameters[3].indexOf(';');
		// Check for only 1 world
		if(index == -1) { // Only 1 world
			// Remove world
			boolean removed = configWorlds.remove(searchParameters[3]);
			// The config is written and reloaded only when the name was actually present.
			if(removed) { // Removed
				// Save to config
				xbp.getConfig().set("excluded-worlds", configWorlds);
				// Reload
				reload();
				// Output
				requester.sendMessage("1 world removed!");
				return;
			}
			// Otherwise, not removed
			else { // Not removed
				// Output warning
				requester.sendMessage("World not found!");
				return;
			}
		}
		// Multiple worlds removed
		// Declare counters
		int done = 0;
		int notFound = 0;
		int begin = 0;
		// remove(Object) drops only the first equal entry. Each name in the input removes at most
		// one stored copy, so "w;w" against a single stored w gives done 1 and notFound 1.
		do {
			// Try to remove
			boolean removed = configWorlds.remove(searchParameters[3].substring(begin, index));
			if(removed) { // Removed successfully
				// Increment counter
				done++;
			}
			else { // Not removed
				// Increment counter
				notFound++;
			}
			// Move beginning and end
			begin = index + 1; // Don't start at the semicolon
			index = searchParameters[3].indexOf(';', begin);
		} while(index != -1); // Loop will terminate when all worlds have been removed
		// Last world remaining handling
		// Try to remove
		boolean removed = configWorlds.remove(
				searchParameters[3].substring(begin));
		// Unlike the add path, the list is saved and reloaded below even when nothing was removed.
		if(removed) { // Removed successfully
			// Increment counter
			done++;
		}
		else { // Not removed
			// Increment counter
			notFound++;
		}
		// Save to config
		xbp.getConfig().set("excluded-worlds", configWorlds);
		// Reload
		reload();
		// Check done
		if(done == 0) { // No worlds removed
			// Output warning
			requester.sendMessage("Worlds not found!");
		}
		else { // At least one world removed
			// Check worlds not found
			if(notFound > 0) { // Worlds not found
				// Output # of worlds not found
				requester.sendMessage(Integer.toString(notFound) + " worlds were not found!");
			}
			// Output # of worlds removed
			requester.sendMessage(Integer.toString(done) + " worlds removed!");
		}
	}
	
	// Set search time
	public void setSearchTime(CommandSender requester, String[] searchParameters) {
		// Check if valid search time
		for(int i = 0; i < searchParameters[3].length(); i++) {
			// Only digits are accepted. The value is stored as the raw string, not as a number, so
			// listSearchTime prints back exactly what was typed.
			if(!Character.isDigit(searchParameters[3].charAt(i))) { // Invalid search time
				requester.sendMessage("Invalid search time. Must be a number!");
				return;
			}
		}
		// Set search time in config
		xbp.getConfig().set("search-time", searchParameters[3]);
		// Reload
		reload();
		// Output
		requester.sendMessage("Set search time to " + searchParameters[3] + " hours!");
	}
	
	// List search time
	public void listSearchTime(CommandSender requester) {
		// List search time from config
		requester.sendMessage("Search time is: " + xbp.getConfig().getString("search-time") + " hours.");
	}
	
	// Set cooldown time
	public void setCooldownTime(CommandSender requester, String[] searchParameters) {
		// Check if valid cooldown time
		for(int i = 0; i < searchParameters[3].length(); i++) {
			// Same digit-only rule as setSearchTime. The value is stored as a string under
			// cooldown-time.
			if(!Character.isDigit(searchParameters[3].charAt(i))) { // Invalid cooldown time
				// Output warning
				requester.sendMessage("Invalid cooldown time. Must be a number!");
				return;
			}
		}
		// Set cooldown time in config
		xbp.getConfig().set("cooldown-time", searchParameters[3]);
		// Reload
		reload();
		// Output
		requester.sendMessage("Set cooldown time to " + searchParameters[3] + " minutes!");
	}
	
	// List cooldown time
	public void listCooldownTime(CommandSender requester) {
		// List cooldown time from config
		requester.sendMessage("Warning cooldown time is: " + xbp.getConfig().getString("cooldown-time") + " minutes.");
	}
	
	// List block IDs
	public void listBlockIds(CommandSender requester) {
		// Get block IDs
		List<String> blockIds = xbp.getConfig().getStringList("block-ids");
		// Check if no block IDs
		if(blockIds.size() == 0) { // No block IDs
			requester.sendMessage("No block IDs!");
			return;
		}
		// Format the output
		String output = "[";
		// Same formatting as listExcludedWorlds. The empty check above guards the size() - 1
		// index.
		for(int i = 0; i < blockIds.size() - 1; i++) { // Loop to format the output
			output = output.concat(blockIds.get(i) + ";");
		}
		output = output.concat(blockIds.get(blockIds.size() - 1)+ "]");
		// Output block IDs
		requester.sendMessage("Block IDs are: " + output);
	}
	
	// Add block IDs
	public void addBlockIds(CommandSender requester, String[] searchParameters) {
		// Check for block IDs
		if(searchParameters.length == 3) { // No block IDs specified
			// Output warning
			requester.sendMessage("Please specify block IDs!");
			return;
		}
		// No multiple arguments; block IDs separated by a semicolon
		else if(searchParameters.length > 4) { // Multiple arguments
			// Output warning
			requester.sendMessage("Invalid syntax! Separate multiple IDs with a semicolon only!");
			return;
		}
		// Check if valid block ID
		for(int i = 0; i < searchParameters[3].length(); i++) {
			// Only digits and ';' pass this check. IDs are kept as strings, so matching below is
			// textual: "07" and "7" are different entries.
			if(!Character.isDigit(searchParameters[3].charAt(i)) && searchParameters[3].charAt(i) != ';') { // Invalid block ID
				// Output warning
				requester.sendMessage("Invalid block IDs. Must be numbers!");
				return;
			}
		}
		// Get block IDs
		List<String> configIds = xbp.getConfig().getStringList("block-ids");
		// Find index of block IDs
		int index = searchParameters[3].indexOf(';');
		// Check for only 1 block ID
		if(index == -1) { // Only 1 block ID
			// Check if duplicate block ID
			if(!configIds.contains(searchParameters[3])) {  // Not duplicate
				// Add the block ID
				configIds.add(searchParameters[3]);
				// Save to config
				xbp.getConfig().set("block-ids", configIds);
				// Reload
				reload();
				// Output
				requester.sendMessage("1 block ID added!");
				return;
			}
			// Otherwise duplicate block ID
			else { // Duplicate block ID
				// Output
				requester.sendMessage("Duplicate block ID!");
				return;
			}
		}
		// Multiple block IDs added
		// Declare counters
		int done = 0;
		// Same splitting and duplicate counting as addExcludedWorlds, applied to block-ids.
		int begin = 0;
		int duplicate = 0;
		do {
			// Check if empty (from a doubled semicolon) or duplicate
			if(begin == index) { // Empty
				// Nothing to add
			}
			else if(!configIds.contains(searchParameters[3].substring(begin, index))) { // Not duplicate
				// Add to config variable
				configIds.add(searchParameters[3].substring(begin, index));
				// Add to counter
				done++;
			}
			else { // Duplicate
				// Add to counter
				duplicate++;
			}
			// Move beginning and end
			begin = index + 1; // Don't start at the semicolon
			index = searchParameters[3].indexOf(';', begin);
		} while(index != -1);
		// Last block ID remaining handling
		// Check if empty (from a trailing semicolon) or duplicate
		if(begin == searchParameters[3].length()) { // Empty
			// Nothing to add
		}
		else if(!configIds.contains(searchParameters[3].substring(begin))) { // Not duplicate
			// Add to config variable
			configIds.add(searchParameters[3].substring(begin));
			// Add to counter
			done++;
		}
		else { // Duplicate
			// Add to counter
			duplicate++;
		}
		// Check done
		if(done == 0) { // No block IDs added
			// Output
			requester.sendMessage(Integer.toString(duplicate) + " duplicate IDs!");
			// Nothing was added, so the method returns before any save or reload.
			requester.sendMessage("No IDs added!");
			return;
		}
		// Otherwise, block IDs have been added
		// Check duplicates
		if(duplicate != 0) { // Duplicates > 0
			// Output # of IDs not added
			requester.sendMessage(Integer.toString(duplicate) + " duplicate IDs not added!");
		}
		// Save to config
		xbp.getConfig().set("block-ids", configIds);
		// Reload
		reload();
		// Output # of required block IDs added
		requester.sendMessage(Integer.toString(done) + " block IDs added!");
	}
	
	// Remove block IDs
	public void removeBlockIds(CommandSender requester, String[] searchParameters) {
		// Check for block IDs
		if(searchParameters.length == 3) { // No block IDs specified
			// Output warning
			requester.sendMessage("Please specify block IDs!");
			return;
		}
		// No multiple arguments; block IDs separated by a semicolon
		else if(searchParameters.length > 4) { // Multiple arguments
			// Output warning
			requester.sendMessage("Invalid syntax! Separate multiple IDs with a semicolon only!");
			return;
		}
		// Check if valid block ID
		for(int i = 0; i < searchParameters[3].length(); i++) {
			if(!Character.isDigit(searchParameters[3].charAt(i)) && searchParameters[3].charAt(i) != ';') { // Invalid block ID
				// Output warning
				requester.sendMessage("Invalid block IDs. Must be numbers!");
				return;
			}
		}
		// Get block IDs
		List<String> configIds = xbp.getConfig().getStringList("block-ids");
		// Find index of block IDs
		int index = searchParameters[3].indexOf(';');
		// Check for only 1 block ID
		if(index == -1) { // Only 1 block ID
			// Remove block ID
			boolean removed = configIds.remove(searchParameters[3]);
			if(removed) { // Removed 
				// Save to config
				xbp.getConfig().set("block-ids", configIds);
				// Reload
				reload();
				// Output
				requester.sendMessage("1 block ID removed!");
				return;
			}
			// Otherwise, not removed
			else { // Not removed
				// Output warning
				requester.sendMessage("Block ID not found!");
				return;
			}
		}
		// Multiple block IDs removed
		// Declare counters
		int done = 0;
		int notFound = 0;
		int begin = 0;
		// Same splitting as removeExcludedWorlds. Each segment removes at most one stored copy.
		do {
			// Try to remove
			boolean removed = configIds.remove(searchParameters[3].substring(begin, index));
			if(removed) { // Removed successfully
				// Increment counter
				done++;
			}
			else { // Not removed
				// Increment counter
				notFound++;
			}
			// Move beginning and end
			begin = index + 1; // Don't start at the semicolon
			index = searchParameters[3].indexOf(';', begin);
		} while(index != -1); // Loop will terminate when all block IDs have been removed
		// Last block ID remaining 
		boolean removed = configIds.remove(searchParameters[3].substring(begin));
		// The block-ids list is saved and reloaded below even when done is 0.
		if(removed) { // Removed successfully
			// Increment counter
			done++;
		}
		else { // Not removed
			// Increment counter
			notFound++;
		}
		// Save to config
		xbp.getConfig().set("block-ids", configIds);
		// Reload
		reload();
		// Check done
		if(done == 0) { // No block IDs removed
			// Output warning
			requester.sendMessage("Block IDs not found!");
		}
		else { // At least one block ID removed
			// Check block IDs not found
			if(notFound > 0) { // Block IDs not found
				// Output # of block IDs not found
				requester.sendMessage(Integer.toString(notFound) + " IDs were not found!");
			}
			// Output block IDs removed
			requester.sendMessage(Integer.toString(done) + " IDs removed!");
		}		
	}
	
	// List warning block IDs
	public void listWarningBlockIds(CommandSender requester) {
		// Get warning block IDs
		List<String> blockIds = xbp.getConfig().getStringList("warning-block-ids");
		// Check if no block IDs
		if(blockIds.size() == 0) { // No block IDs
			requester.sendMessage("No block IDs!");
			return;
		}
		// Format the output
		String output = "[";
		// Same formatting, applied to warning-block-ids.
		for(int i = 0; i < blockIds.size() - 1; i++) { // Loop to format the output
			output = output.concat(blockIds.get(i) + ";");
		}
		output = output.concat(blockIds.get(blockIds.size() - 1) + "]");
		// Output block IDs
		requester.sendMessage("Warning block IDs are: " + output);
	}
	
	// Add warning block IDs
	public void addWarningBlockIds(CommandSender requester, String[] searchParameters) {
		// Check for block IDs
		if(searchParameters.length == 3) { // No block IDs specified
			// Output warning
			requester.sendMessage("Please specify block IDs!");
			return;
		}
		// No multiple arguments; block IDs separated by a semicolon
		else if(searchParameters.length > 4) { // Multiple arguments
			// Output warning
			requester.sendMessage("Invalid syntax! Separate multiple IDs with a semicolon only!");
			return;
		}
		// Check if valid block ID
		for(int i = 0; i < searchParameters[3].length(); i++) {
			// Same digit-and-semicolon rule as addBlockIds. Matching is again by string.
			if(!Character.isDigit(searchParameters[3].charAt(i)) && searchParameters[3].charAt(i) != ';') { // Invalid block ID
				// Output warning
				requester.sendMessage("Invalid block IDs. Must be numbers!");
				return;
			}
		}
		// Get block IDs
		List<String> configIds = xbp.getConfig().getStringList("warning-block-ids");
		// Find index of block IDs
		int index = searchParameters[3].indexOf(';');
		// Check for only 1 block ID
		if(index == -1) { // Only 1 block ID
			// Check if duplicate block ID
			if(!configIds.contains(searchParameters[3])) {  // Not duplicate
				// Add the block ID
				configIds.add(searchParameters[3]);
				// Save to config
				xbp.getConfig().set("warning-block-ids", configIds);
				// Reload
				reload();
				// Output
				requester.sendMessage("1 block ID added!");
				return;
			}
			// Otherwise duplicate block ID
			else { // Duplicate block ID
				// Output
				requester.sendMessage("Duplicate block ID!");
				return;
			}
		}
		// Multiple block IDs added
		// Declare counters
		int done = 0;
		int begin = 0;
		int duplicate = 0;
		// Same splitting and duplicate counting, applied to warning-block-ids.
		do {
			// Check if empty (from a doubled semicolon) or duplicate
			if(begin == index) { // Empty
				// Nothing to add
			}
			else if(!configIds.contains(searchParameters[3].substring(begin, index))) { // Not duplicate
				// Add to config variable
				configIds.add(searchParameters[3].substring(begin, index));
				// Add to counter
				done++;
			}
			else { // Duplicate
				// Add to counter
				duplicate++;
			}
			// Move beginning and end
			begin = index + 1; // Don't start at the semicolon
			index = searchParameters[3].indexOf(';', begin);
		} while(index != -1);
		// Last block ID remaining handling
		// Check if empty (from a trailing semicolon) or duplicate
		if(begin == searchParameters[3].length()) { // Empty
			// Nothing to add
		}
		else if(!configIds.contains(searchParameters[3].substring(begin))) { // Not duplicate
			// Add to config variable
			configIds.add(searchParameters[3].substring(begin));
			// Add to counter
			done++;
		}
		else { // Duplicate
			// Add to counter
			duplicate++;
		}
		// Check done
		if(done == 0) { // No block IDs added
			// Output
			requester.sendMessage(Integer.toString(duplicate) + " duplicate IDs!");
			// Nothing was added, so warning-block-ids is left unsaved and the listener is not
			// rebuilt.
			requester.sendMessage("No IDs added!");
			return;
		}
		// Otherwise, block IDs have been added
		// Check duplicates
		if(duplicate != 0) { // Duplicates > 0
			// Output # of IDs not added
			requester.sendMessage(Integer.toString(duplicate) + " duplicate IDs not added!");
		}
		// Save to config
		xbp.getConfig().set("warning-block-ids", configIds);
		// Reload
		reload();
		// Output # of required block IDs added
		requester.sendMessage(Integer.toString(done) + " block IDs added!");
	}
	
	// Remove warning block IDs
	public void removeWarningBlockIds(CommandSender requester, String[] searchParameters) {
		// Check for block IDs
		if(searchParameters.length == 3) { // No block IDs specified
			// Output warning
			requester.sendMessage("Please specify block IDs!");
			return;
		}
		// No multiple arguments; block IDs separated by a semicolon
		else if(searchParameters.length > 4) { // Multiple arguments
			// Output warning
			requester.sendMessage("Invalid syntax! Separate multiple IDs with a semicolon only!");
			return;
		}
		// Check if valid block ID
		for(int i = 0; i < searchParameters[3].length(); i++) {
			if(!Character.isDigit(searchParameters[3].charAt(i)) && searchParameters[3].charAt(i) != ';') { // Invalid block ID
				// Output warning
				requester.sendMessage("Invalid block IDs. Must be numbers!");
				return;
			}
		}
		// Get block IDs
		List<String> configIds = xbp.getConfig().getStringList("warning-block-ids");
		// Find index of block IDs
		int index = searchParameters[3].indexOf(';');
		// Check for only 1 block ID
		if(index == -1) { // Only 1 block ID
			// Remove block ID
			boolean removed = configIds.remove(searchParameters[3]);
			if(removed) { // Removed 
				// Save to config
				xbp.getConfig().set("warning-block-ids", configIds);
				// Reload
				reload();
				// Output
				requester.sendMessage("1 block ID removed!");
				return;
			}
			// Otherwise, not removed
			else { // Not removed
				// Output warning
				requester.sendMessage("Block ID not found!");
				return;
			}
		}
		// Multiple block IDs removed
		// Declare counters
		int done = 0;
		int notFound = 0;
		int begin = 0;
		// Same removal loop as removeBlockIds, applied to warning-block-ids.
		do {
			// Try to remove
			boolean removed = configIds.remove(searchParameters[3].substring(begin, index));
			if(removed) { // Removed successfully
				// Increment counter
				done++;
			}
			else { // Not removed
				// Increment counter
				notFound++;
			}
			// Move beginning and end
			begin = index + 1; // Don't start at the semicolon
			index = searchParameters[3].indexOf(';', begin);
		} while(index != -1); // Loop will terminate when all block IDs have been removed
		// Last block ID remaining 
		boolean removed = configIds.remove(searchParameters[3].substring(begin));
		if(removed) { // Removed successfully
			// Increment counter
			done++;
		}
		else { // Not removed
			// Increment counter
			notFound++;
		}
		// Save to config
		xbp.getConfig().set("warning-block-ids", configIds);
		// Reload
		reload();
		// Check done
		if(done == 0) { // No block IDs removed
			// Output warning
			requester.sendMessage("Block IDs not found!");
		}
		else { // At least one block ID removed
			// Check block IDs not found
			if(notFound > 0) { // Block IDs not found
				// Output # of block IDs not found
				requester.sendMessage(Integer.toString(notFound) + " IDs were not found!");
			}
			// Output block IDs removed
			requester.sendMessage(Integer.toString(done) + " IDs removed!");
		}		
	}
	
	// List warning parameters
	public void listWarningParameters(CommandSender requester) {
		// Get warning parameters
		List<String> blockIds = xbp.getConfig().getStringList("warning-parameters");
		// Check if no warning parameters
		if(blockIds.size() == 0) { // No warning parameters
			requester.sendMessage("No warning parameters!");
			return;
		}
		// Format the output
		String output = "[";
		// Same formatting, applied to warning-parameters. Entries are shown in stored order.
		for(int i = 0; i < blockIds.size() - 1; i++) { // Loop to format the output
			output = output.concat(blockIds.get(i) + ";");
		}
		output = output.concat(blockIds.get(blockIds.size() - 1)+ "]");
		// Output warning parameters
		requester.sendMessage("Warning parameters are: " + output);
		requester.sendMessage("Format: percent, amount");
		// The note states that entries pair by position with warning-block-ids, which is why they
		// are listed in stored order.
		requester.sendMessage("Note: Respective to the order of the warning block IDs!");
	}
	
	// Add warning parameters
	public void addWarningParameters(CommandSender requester, String[] searchParameters) {
		// Check for parameters
		if(searchParameters.length == 3) { // No parameters specified
			// Output warning
			requester.sendMessage("Please specify parameters!");
			return;
		}
		// No multiple arguments; parameters separated by a semicolon
		else if(searchParameters.length > 4) { // Multiple arguments
			// Output warning
			requester.sendMessage("Invalid syntax! Separate multiple parameters with a semicolon only!");
			return;
		}
		// Check if valid parameters
		boolean comma = false; // Comma boolean
		for(int i = 0; i < searchParameters[3].length(); i++) {
			// Digits and '.' always pass. Before an entry's comma, any other character except ','
			// rejects the input, and that includes ';'. So each entry needs its comma before its
			// semicolon: "1.5,8;2.5,20" passes, but "1.5;8" fails at the ';'.
			if(!Character.isDigit(searchParameters[3].charAt(i)) && searchParameters[3].charAt(i) != '.') { // Not a digit or decimal point
				// Continue running checks
				if(searchParameters[3].charAt(i) != ',' && !comma) { // Invalid parameter
					// Output warning
					requester.sendMessage("Invalid parameters! Parameters should be formatted as such:");
					requester.sendMessage("percent,amount");
					requester.sendMessage("Multiple parameters should be separated by only a semicolon.");
					requester.sendMessage("Example parameters: 1.5,8;2.5,20;5.5,40;");
					return;
				}
				else if(searchParameters[3].charAt(i) == ',' && !comma) { // Comma
					// Set comma to true
					comma = true;
				}
				else if(searchParameters[3].charAt(i) == ';' && comma) { // Main semicolon (formatted comma,amount;)
					// Set comma to false
					comma = false;
				}
			}
		}
		// Check parameters validity
		if(!comma) { // Last parameter has no comma
			// Output warning
			requester.sendMessage("Invalid parameters! Parameters should be formatted as such:");
			// Reached when the input ends in an entry that never had its comma. For example, "1.5"
			// has only digits and a '.', so the flag is still false here and the input is refused.
			requester.sendMessage("percent,amount");
			requester.sendMessage("Multiple parameters should be separated by only a semicolon.");
			requester.sendMessage("Example parameters: 1.5,8;2.5,20;5.5,40;");
			return;
		}
		// Otherwise, parameters are valid
		// Get parameters
		List<String> configParameters = xbp.getConfig().getStringList("warning-parameters");
		// Find index of parameters
		int index = searchParameters[3].indexOf(';');
		// Check for only 1 parameter
		if(index == -1) { // Only 1 parameter
			// Add the parameter
			configParameters.add(searchParameters[3].substring(0, searchParameters[3].indexOf(',') + 1) + " " + searchParameters[3].substring(searchParameters[3].indexOf(',') + 1));
			// Save to config
			xbp.getConfig().set("warning-parameters", configParameters);
			// Reload
			reload();
			// Output
			requester.sendMessage("1 parameter added!");
			return;
		}
		// Multiple parameters added
		// Declare counters
		int done = 0;
		// Unlike the other lists, there is no duplicate check here. A pair given twice is stored
		// twice.
		int begin = 0;
		// Each entry is stored with a space after the comma, so "2.5,20" becomes "2.5, 20".
		// substring(begin, commaIndex + 1) keeps the comma, and the amount runs from after the
		// comma up to the next ';'.
		int commaIndex = searchParameters[3].indexOf(',');
		do {
			// Add to config variable
			configParameters.add(searchParameters[3].substring(begin, commaIndex + 1) + " " +
					searchParameters[3].substring(commaIndex + 1, index));
			// Add to counter
			done++;
			// Move beginning and end
			begin = index + 1; // Don't start at the semicolon
			index = searchParameters[3].indexOf(';', begin);
			// The comma search starts at begin, so it finds the next entry's comma and not the one
			// just used.
			commaIndex = searchParameters[3].indexOf(',', begin);
		} while(index != -1);
		// Last parameter remaining handling
		// Add to config variable
		commaIndex = searchParameters[3].indexOf(',', begin);
		// The tail entry is built the same way, but its amount runs to the end of the string.
		configParameters.add(searchParameters[3].substring(begin, commaIndex + 1) + " " +
				searchParameters[3].substring(commaIndex + 1));
		// Add to counter
		done++;
		// Save to config
		xbp.getConfig().set("warning-parameters", configParameters);
		// Reload
		reload();
		// Output # of parameters added
		requester.sendMessage(Integer.toString(done) + " parameters added!");
	}
	
	// Remove warning parameters
	public void removeWarningParameters(CommandSender requester, String[] searchParameters) {
		// Check for parameters
		if(searchParameters.length == 3) { // No parameters specified
			// Output warning
			requester.sendMessage("Please specify parameters!");
			return;
		}
		// No multiple arguments; parameters separated by a semicolon
		else if(searchParameters.length > 4) { // Multiple arguments
			// Output warning
			requester.sendMessage("Invalid syntax! Separate parameters with a semicolon only!");
			return;
		}
		// Check if valid parameters
		boolean comma = false; // Comma boolean
		for(int i = 0; i < searchParameters[3].length(); i++) {
			if(!Character.isDigit(searchParameters[3].charAt(i)) && searchParameters[3].charAt(i) != '.') { // Not a digit or decimal point
				// Continue running checks
				if(searchParameters[3].charAt(i) != ',' && !comma) { // Invalid parameter
					// Output warning
					requester.sendMessage("Invalid parameters! Parameters should be formatted as such:");
					requester.sendMessage("percent,amount");
					requester.sendMessage("Multiple parameters should be separated by only a semicolon.");
					requester.sendMessage("Example parameters: 1.5,8;2.5,20;5.5,40;");
					return;
				}
				else if(searchParameters[3].charAt(i) == ',' && !comma) { // Comma
					// Set comma to true
					comma = true;
				}
				else if(searchParameters[3].charAt(i) == ';' && comma) { // Main semicolon (formatted comma,amount;)
					// Set comma to false
					comma = false;
				}
			}
		}
		// Check parameters validity
		if(!comma) { // Last parameter has no comma
			// Output warning
			requester.sendMessage("Invalid parameters! Parameters should be formatted as such:");
			requester.sendMessage("percent,amount");
			requester.sendMessage("Multiple parameters should be separated by only a semicolon.");
			requester.sendMessage("Example parameters: 1.5,8;2.5,20;5.5,40;");
			return;
		}
		// Otherwise, parameters are valid
		// Get parameters
		List<String> configParameters = xbp.getConfig().getStringList("warning-parameters");
		// Find index of parameters
		int index = searchParameters[3].indexOf(';');
		// Check for only 1 parameter
		if(index == -1) { // Only 1 parameter
			// Remove parameter
			boolean removed = configParameters.remove(searchParameters[3].substring(0, searchParameters[3].indexOf(',') + 1) + " " +
					searchParameters[3].substring(searchParameters[3].indexOf(',') + 1));
			// Removal rebuilds the same "percent, amount" form with the inserted space. An entry
			// is removed only on an exact match with that form, so entries written by
			// addWarningParameters match.
			if(removed) { // Removed 
				// Save to config
				xbp.getConfig().set("warning-parameters", configParameters);
				// Reload
				reload();
				// Output
				requester.sendMessage("1 parameter removed!");
				return;
			}
			// Otherwise, not removed
			else { // Not removed
				// Output warning
				requester.sendMessage("Parameter not found!");
				return;
			}
		}
		// Multiple parameters removed
		// Declare counters
		int done = 0;
		int notFound = 0;
		int begin = 0;
		int commaIndex = searchParameters[3].indexOf(',');
		// Same splitting as the add loop. Each pair is rebuilt with the space before the lookup.
		do {
			// Try to remove
			boolean removed = configParameters.remove(searchParameters[3].substring(begin, commaIndex + 1) + " " +
					searchParameters[3].substring(commaIndex + 1, index));
			if(removed) { // Removed successfully
				// Increment counter
				done++;
			}
			else { // Not removed
				// Increment counter
				notFound++;
			}
			// Move beginning and end
			begin = index + 1; // Don't start at the semicolon
			index = searchParameters[3].indexOf(';', begin);
			commaIndex = searchParameters[3].indexOf(',', begin);
		} while(index != -1); // Loop will terminate when all parameters have been removed
		// Last parameter remaining 
		commaIndex = searchParameters[3].indexOf(',', begin);
		boolean removed = configParameters.remove(searchParameters[3].substring(begin, commaIndex + 1) + " " +
				searchParameters[3].substring(commaIndex + 1));
		if(removed) { // Removed successfully
			// Increment counter
			done++;
		}
		else { // Not removed
			// Increment counter
			notFound++;
		}
		// Save to config
		xbp.getConfig().set("warning-parameters", configParameters);
		// Reload
		reload();
		// Check done
		if(done == 0) { // No parameters removed
			// Output warning
			requester.sendMessage("Parameters not found!");
		}
		else { // At least one parameter removed
			// Check parameters not found
			if(notFound > 0) { // Parameters not found
				// Output # of parameters not found
				requester.sendMessage(Integer.toString(notFound) + " parameters were not found!");
			}
			// Output parameters removed
			requester.sendMessage(Integer.toString(done) + " parameters removed!");
		}		
	}
}
