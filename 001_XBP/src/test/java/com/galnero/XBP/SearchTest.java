/*
 * Runs the same search and warning checks against four record stores: HawkEye, LogBlock,
 * CoreProtect flat files and CoreProtect on MySQL, chosen by each test's parameter.
 * startWithStevesBreaks fills the chosen store through block-break events, data files or table
 * rows, and starts XBP. The tests then read the replies sent to the console or to joined players.
 * Searches answer from another thread, so replies are awaited by message count, and
 * server.awaitTasks() is used where a later step needs a search to have finished.
 */
package com.galnero.XBP;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.bukkit.Material.DIAMOND_ORE;
import static org.bukkit.Material.GOLD_ORE;
import static org.bukkit.Material.STONE;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * /xbp <player> and the warnings through each logging plug-in. In every store Steve's counted
 * breaks are two stone, a diamond ore and a gold ore; breaks in the excluded world, in a world
 * the logging plug-in leaves out, older than the search time, placements and other players'
 * breaks are not counted.
 */
public class SearchTest extends ServerTest {
	/**
	 * Each watched ore is shown in the order of the default block-ids 14, 15, 21, 56, 129. Gold
	 * and diamond each make 1 of 4 breaks, so 25.0%, while the two stone breaks count only toward
	 * the total.
	 */
	public static final List<String> STEVES_SHARES = List.of("-------------------------XBP-------------------------",
			"Total blocks broken in last 24 hours: 4", "Gold Ore: 25.0% (1)", "Iron Ore: 0.0% (0)", "Lapis Ore: 0.0% (0)",
			"Diamond Ore: 25.0% (1)", "Emerald Ore: 0.0% (0)");

	/** Starts XBP with the store's logging plug-in and Steve's breaks recorded in it. */
	public void startWithStevesBreaks(String store) throws Exception {
		// Measured in seconds, the unit of the CoreProtect records; now - 90000 is 25 hours back,
		// outside the default 24-hour search time.
		long now = System.currentTimeMillis() / 1000;
		switch (store) {
			// The plug-in is enabled before the breaks because it records them from the
			// block-break events.
			case "HawkEye", "LogBlock" -> {
				write("plugins/LogBlock/config.yml", "loggedWorlds: [world, world_nether, world_the_end]");
				start(store);
				// This Steve is never joined and holds XBP.bypass; the warning test shows that
				// such a break raises no warning.
				Player steve = new Player("Steve", List.of("XBP.bypass"));
				for (Material material : List.of(STONE, STONE, DIAMOND_ORE, GOLD_ORE)) {
					server.breakBlock(steve, material, server.getWorld("world"));
				}
				server.breakBlock(steve, DIAMOND_ORE, server.getWorld("world_nether"));
				server.breakBlock(steve, DIAMOND_ORE, server.getWorld("world_the_end"));
				server.breakBlock(new Player("Alex", List.of("XBP.bypass")), DIAMOND_ORE, server.getWorld("world"));
				// the logging plug-in's own world setting leaves the nether out from now on
				if (store.equals("HawkEye")) {
					server.getPluginManager().getPlugin("HawkEye").getConfig().set("ignore-worlds", List.of("world_nether"));
				} else {
					server.getPluginManager().getPlugin("LogBlock").getConfig().set("loggedWorlds", List.of("world", "world_the_end"));
				}
			}
			case "CoreProtect files" -> {
				write("plugins/CoreData/config.yml", "use-mysql: false");
				// Each line is time,chunk file name. The c3 entry is 25 hours old and c3.dat is
				// never written, so the search must skip old entries before opening their chunk
				// file; otherwise it would report a missing chunk file, as in the error test.
				write("plugins/CoreData/p/Steve.dat", now - 60 + ",c1", now + ",c2", now - 90000 + ",c3");
				// time,x,y,type,data,action,z,world
				write("plugins/CoreData/b/c1.dat", now + ",0,9,1,0,0,0,1", now + ",1,9,1,0,0,0,1", now + ",2,9,56,0,0,0,1",
						now + ",3,9,56,0,1,0,1", now - 90000 + ",4,9,56,0,0,0,1");
				// Counted: two stones and a diamond in world 1 and the gold in world 2. Not
				// counted: the action-1 diamond, the 25-hour-old one and the world-3 diamond.
				write("plugins/CoreData/b/c2.dat", now + ",0,9,14,0,0,0,2", now + ",1,9,56,0,0,0,3");
				start("CoreProtect");
			}
			default -> {
				// With use-mysql true the search reads the co_-prefixed table, which needs a MySQL
				// server at localhost with this database and account.
				write("plugins/CoreData/config.yml", "use-mysql: true", "mysql-host: localhost", "mysql-port: 3306",
						"mysql-database: xbp_test", "mysql-username: xbp", "mysql-password: xbp", "table-prefix: co_");
				try (Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/xbp_test", "xbp", "xbp");
						Statement statement = db.createStatement();
						PreparedStatement insert = db.prepareStatement("INSERT INTO co_blocks VALUES (?, ?, ?, ?, ?)")) {
					// Recreating the table leaves only the rows below, whatever earlier runs
					// inserted.
					statement.execute("DROP TABLE IF EXISTS co_blocks");
					statement.execute("CREATE TABLE co_blocks (user VARCHAR(32), time INT, type INT, action INT, wid INT)");
					Object[][] rows = {{"Steve", now, 1, 0, 1}, {"Steve", now, 1, 0, 1}, {"Steve", now, 56, 0, 1},
							{"Steve", now, 14, 0, 2}, {"Steve", now, 56, 0, 3}, {"Steve", now, 56, 1, 1},
							{"Steve", now - 90000, 56, 0, 1}, {"Alex", now, 56, 0, 1}};
					for (Object[] row : rows) {
						for (int i = 0; i < row.length; i++) {
							// JDBC parameters are numbered from 1, hence i + 1.
							insert.setObject(i + 1, row[i]);
						}
						insert.executeUpdate();
					}
				}
				start("CoreProtect");
			}
		}
	}

	/**
	 * Waits for all seven lines, since the search answers from another thread.
	 */
	@ParameterizedTest
	@ValueSource(strings = {"HawkEye", "LogBlock", "CoreProtect files", "CoreProtect MySQL"})
	void searchShowsTheWatchedShareOfTheBreaks(String store) throws Exception {
		startWithStevesBreaks(store);
		assertEquals(STEVES_SHARES, console("xbp Steve", 7));
	}

	@ParameterizedTest
	@ValueSource(strings = {"HawkEye", "LogBlock", "CoreProtect files", "CoreProtect MySQL"})
	void aWatchedBreakWarnsStaffOnceWithinTheCooldown(String store) throws Exception {
		startWithStevesBreaks(store);
		// written by hand, with no space or with two after the comma
		xbp.getConfig().set("warning-parameters", List.of("1,1", "1,  1"));
		// Saved and reloaded so that XBP reads the hand-written pairs. Each pair asks for 1% and 1
		// block, which Steve's 25% diamond share meets.
		xbp.saveConfig();
		console("xbp reload");
		// Only Alex holds XBP.warning; Bob, without it, must get nothing.
		Player alex = server.join("Alex", "XBP.warning");
		Player bob = server.join("Bob");
		server.breakBlock(new Player("Steve", List.of("XBP.bypass")), DIAMOND_ORE, server.getWorld("world"));
		Thread.sleep(300);
		assertEquals(List.of(), alex.getReceived());

		// getPlayer returns a Steve without permissions, since he never joined, so this break is
		// checked.
		server.breakBlock(server.getPlayer("Steve"), DIAMOND_ORE, server.getWorld("world"));
		String warning = await(alex, 1).get(0);
		assertTrue(warning.startsWith("[\u00A74XBP\u00A7f] Steve has a break percentage of \u00A74"), warning);
		assertTrue(warning.endsWith("\u00A7f for Diamond Ore"), warning);
		// the search stores the warning time after it has sent the warning
		server.awaitTasks();
		// A second break within the cooldown must not warn again.
		server.breakBlock(server.getPlayer("Steve"), DIAMOND_ORE, server.getWorld("world"));
		Thread.sleep(300);
		assertEquals(1, alex.getReceived().size());
		assertEquals(List.of(), bob.getReceived());
	}

	/**
	 * Compares the MySQL server's Aborted_clients counter before and after a search; a connection
	 * left open and then collected would raise it.
	 */
	@Test
	void aMySqlSearchClosesItsConnection() throws Exception {
		startWithStevesBreaks("CoreProtect MySQL");
		try (Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/xbp_test", "xbp", "xbp");
				Statement statement = db.createStatement()) {
			long aborted = abortedClients(statement);
			assertEquals(STEVES_SHARES, console("xbp Steve", 7));
			// a connection left open is dropped without a goodbye once it is collected
			System.gc();
			Thread.sleep(500);
			assertEquals(aborted, abortedClients(statement));
		}
	}

	/**
	 * SHOW GLOBAL STATUS gives one name and value row; column 2 holds the count.
	 */
	private static long abortedClients(Statement statement) throws Exception {
		try (ResultSet status = statement.executeQuery("SHOW GLOBAL STATUS LIKE 'Aborted_clients'")) {
			status.next();
			return status.getLong(2);
		}
	}

	/**
	 * A name with no matching code gets a bare plug-in from enableStandIn; XBP names it in the log
	 * and in the reply to a search.
	 */
	@Test
	void anUnsupportedLoggingPluginIsNamed() throws Exception {
		start("Guardian");
		assertTrue(log.contains("[XBP] XBP does not support Guardian!"));
		assertEquals("XBP does not support Guardian!", console("xbp Steve").get(0));
	}

	/**
	 * Each step changes one thing to reach the next error. The CoreProtect settings are rewritten
	 * while XBP runs, so the search rereads them on each request.
	 */
	@Test
	void coreProtectErrorsReachTheRequester() throws Exception {
		start("CoreProtect");
		assertEquals(List.of("CoreProtect configuration not found!"), console("xbp Steve", 1));
		write("plugins/CoreData/config.yml", "use-mysql: false");
		assertEquals(List.of("CoreProtect Error: Player data file not found!"), console("xbp Steve", 1));
		// The player file points at c9, whose chunk file does not exist.
		write("plugins/CoreData/p/Steve.dat", System.currentTimeMillis() / 1000 + ",c9");
		assertEquals(List.of("CoreProtect Error: Chunk data file not found!"), console("xbp Steve", 1));
		write("plugins/CoreData/config.yml", "use-mysql: true", "mysql-host: localhost", "mysql-port: 3306",
				"mysql-database: xbp_test", "mysql-username: xbp", "mysql-password: wrong", "table-prefix: co_");
		assertEquals(List.of("Unable to connection to CoreProtect database!"), console("xbp Steve", 1));
	}
}
