/*
 * Drives the /xbp command from the console and from players on a fresh test server with no logging
 * plug-in, then checks the reply lines and what ends up in plugins/XBP/config.yml. Each test calls
 * start() from ServerTest and sends command lines with console() or run(), which return only the
 * messages that arrived for that line. The settings are then read back through xbp.getConfig() or
 * by loading the file again. Edits are checked for their counts of added, duplicate, removed and
 * missing entries, for rejected input, and for the file keeping its comments.
 */
package com.galnero.XBP;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ConfigCommandTest extends ServerTest {
	/**
	 * The server sends this usage line when the command handler returns false; the tests expect it
	 * for a sender without permission and for a bare /xbp.
	 */
	private static final String USAGE = "/xbp <player> | /xbp reload | /xbp config";

	@Test
	void enableWritesTheSettingsAndWarnsWithoutALoggingPlugin() throws Exception {
		start();
		assertTrue(new File("plugins/XBP/config.yml").isFile());
		assertTrue(log.contains("[XBP] XBP did not find a logging plugin!"));
		assertTrue(log.contains("[XBP] XBP is running."));
		// console() waits for no messages here, so the error must be sent during the command call
		// itself.
		assertEquals("Logging plugin not found!", console("xbp Steve").get(0));
		server.stop();
		assertTrue(log.contains("[XBP] XBP has stopped."));
	}

	@Test
	void reloadReadsTheSettingsFileAgain() throws Exception {
		start();
		Path config = Path.of("plugins/XBP/config.yml");
		// Edits the file behind XBP's back; only the reload below makes the new value visible.
		Files.writeString(config, Files.readString(config).replace("search-time: 24", "search-time: 48"));
		assertEquals(List.of("XBP settings reloaded!"), console("xbp reload"));
		assertEquals("48", xbp.getConfig().getString("search-time"));
	}

	/**
	 * The console holds every permission and gets the nine-line help. Alex lacks xbp.config and
	 * gets the usage line even for a valid subcommand. Bob holds it and gets the same header with
	 * the colour codes that the console's copy lacks.
	 */
	@Test
	void configHelpNeedsThePermissionAndNoArgumentsShowTheUsage() throws Exception {
		start();
		List<String> help = console("xbp config");
		assertEquals(9, help.size());
		assertEquals("---------------XBP Config modification---------------", help.get(0));
		assertEquals("/xbp config warningparameters [add/remove/list] (%,amount)", help.get(8));
		Player alex = server.join("Alex");
		assertEquals(List.of(USAGE), run(alex, "xbp config", 1));
		assertEquals(List.of(USAGE), run(alex, "xbp config searchtime list", 1));
		assertEquals("\u00A7f---------------\u00A74XBP Config modification\u00A7f---------------",
				run(server.join("Bob", "xbp.config"), "xbp config", 1).get(0));
		assertEquals(List.of(USAGE), console("xbp"));
		// A setting name without an action is answered with a pointer to the help, not the usage
		// line.
		assertEquals(List.of("Invalid syntax! Type /xbp config for help!"), console("xbp config blockids"));
	}

	@Test
	void excludedWorlds() throws Exception {
		start();
		// world_the_end is already in the default list, so of the three names one is a duplicate
		// and two are added.
		assertEquals(List.of("1 duplicate worlds not added!", "2 worlds added!"),
				console("xbp config excludedworlds add world;world_nether;world_the_end"));
		assertEquals(List.of("Excluded worlds are: [world_the_end;world;world_nether]"), console("xbp config excludedworlds list"));
		// nowhere is not in the list and is counted as not found; world is removed.
		assertEquals(List.of("1 worlds were not found!", "1 worlds removed!"), console("xbp config excludedworlds remove world;nowhere"));
		// The space splits "my world" into two arguments, which the command rejects.
		assertEquals(List.of("Invalid syntax! Separate multiple worlds with a semicolon only!"),
				console("xbp config excludedworlds add my world"));
		assertEquals(List.of("world_the_end", "world_nether"), xbp.getConfig().getStringList("excluded-worlds"));
	}

	@Test
	void searchTimeAndCooldownTime() throws Exception {
		start();
		assertEquals(List.of("Set search time to 48 hours!"), console("xbp config searchtime set 48"));
		assertEquals(List.of("Search time is: 48 hours."), console("xbp config searchtime list"));
		assertEquals(List.of("Invalid search time. Must be a number!"), console("xbp config searchtime set 4h"));
		assertEquals(List.of("Set cooldown time to 10 minutes!"), console("xbp config cooldowntime set 10"));
		assertEquals(List.of("Warning cooldown time is: 10 minutes."), console("xbp config cooldowntime list"));
		// -1 gets the same message as text does, so a negative value counts as not a number.
		assertEquals(List.of("Invalid cooldown time. Must be a number!"), console("xbp config cooldowntime set -1"));
		// Shows that the cooldown edits, valid or not, left the search time at 48.
		assertEquals(List.of("Search time is: 48 hours."), console("xbp config searchtime list"));
	}

	@Test
	void blockIds() throws Exception {
		start();
		// a doubled or trailing semicolon adds no empty ID
		assertEquals(List.of("1 duplicate IDs not added!", "2 block IDs added!"), console("xbp config blockids add 16;;73;56;"));
		// The defaults 14;15;21;56;129 come first, then the two new IDs in the order given.
		assertEquals(List.of("Block IDs are: [14;15;21;56;129;16;73]"), console("xbp config blockids list"));
		assertEquals(List.of("1 IDs were not found!", "2 IDs removed!"), console("xbp config blockids remove 16;99;14"));
		assertEquals(List.of("Invalid block IDs. Must be numbers!"), console("xbp config blockids add 1a"));
		// The IDs are stored as integers: 16 and 14 are gone, and 99 never existed.
		assertEquals(List.of(15, 21, 56, 129, 73), xbp.getConfig().getIntegerList("block-ids"));
	}

	@Test
	void warningBlockIdsAndParameters() throws Exception {
		start();
		// The default warning block IDs are 56 and 129; 14 and 15 are appended after them.
		assertEquals(List.of("2 block IDs added!"), console("xbp config warningblockids add 14;15"));
		assertEquals(List.of("Warning block IDs are: [56;129;14;15]"), console("xbp config warningblockids list"));
		// Each semicolon-separated pair is percent,amount. The list below shows each pair stored
		// as "percent, amount" with the numbers kept as typed, so 3 stays 3 and not 3.0.
		assertEquals(List.of("2 parameters added!"), console("xbp config warningparameters add 1.5,8;3,4"));
		assertEquals(List.of("Warning parameters are: [2.0, 10;1.0, 5;1.5, 8;3, 4]", "Format: percent, amount",
				"Note: Respective to the order of the warning block IDs!"), console("xbp config warningparameters list"));
		assertEquals(List.of("1 parameter removed!"), console("xbp config warningparameters remove 3,4"));
		assertEquals(List.of("1 block ID removed!"), console("xbp config warningblockids remove 15"));
		// A semicolon inside a pair leaves halves without a comma, so the input is rejected; only
		// the first line of the help is checked.
		assertEquals("Invalid parameters! Parameters should be formatted as such:", console("xbp config warningparameters add 1.5;8").get(0));
		// A duplicate warning block ID is refused with a single message, unlike blockids, which
		// reports a count.
		assertEquals(List.of("Duplicate block ID!"), console("xbp config warningblockids add 14"));
		assertEquals(List.of("2.0, 10", "1.0, 5", "1.5, 8"), xbp.getConfig().getStringList("warning-parameters"));
	}

	/**
	 * Command edits must keep the default comments above their keys and leave the untouched
	 * search-time as an unquoted 24. The file must also load again as plain YAML with the edited
	 * lists.
	 */
	@Test
	void anEditKeepsTheCommentsAndLoadsAgain() throws Exception {
		start();
		console("xbp config blockids add 16;73");
		console("xbp config excludedworlds remove world_the_end");
		String text = Files.readString(Path.of("plugins/XBP/config.yml"));
		assertTrue(text.contains("\n# How many hours back /xbp <player> and the warnings search.\nsearch-time: 24\n"), text);
		assertTrue(text.contains("\n# Block ids whose break starts a check that may warn staff.\nwarning-block-ids:\n"), text);
		YamlConfiguration loaded = YamlConfiguration.loadConfiguration(new File("plugins/XBP/config.yml"));
		assertEquals(List.of(14, 15, 21, 56, 129, 16, 73), loaded.getIntegerList("block-ids"));
		assertEquals(List.of(), loaded.getStringList("excluded-worlds"));
		assertEquals(List.of("2.0, 10", "1.0, 5"), loaded.getStringList("warning-parameters"));

		// a comment of the server file where the default has a key is kept
		Path config = Path.of("plugins/XBP/config.yml");
		Files.writeString(config, Files.readString(config).replace("search-time: 24", "# Two days.\nsearch-time: 48"));
		// assertTimeoutPreemptively runs fixConfig on another thread and fails the test if it
		// takes longer than ten seconds.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> xbp.configHandler.configFixer.fixConfig());
		// The merged file puts the default comment first, then the server's own comment, and keeps
		// the server's value 48.
		assertTrue(Files.readString(config).contains("\n# How many hours back /xbp <player> and the warnings search.\n# Two days.\nsearch-time: 48\n"));
	}
}
