/*
 * Starts a local update server that reports a latest version, enables XBP, and checks what XBP
 * logs and what it sends to players who join. The installed version is 1.0. Only a player holding
 * XBP.XBP is alerted, and a missing or switched-off check leaves the plug-in running.
 */
package com.galnero.XBP;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import updateserver.UpdateServer;

public class UpdateCheckTest extends ServerTest {
	private HttpServer updates;

	/**
	 * Frees the port after each test; one test starts no server, hence the null check.
	 */
	@AfterEach
	void stopUpdateServer() {
		if (updates != null) {
			updates.stop(0);
		}
	}

	@Test
	public void anOutOfDateVersionAlertsStaffWhoJoin() throws Exception {
		updates = UpdateServer.start("9.9", 80);
		start();
		assertTrue(log.contains("[XBP] XBP is out of date!"));
		assertTrue(log.contains("[XBP] Version installed: 1.0"));
		assertTrue(log.contains("[XBP] Latest version: 9.9"));
		Player alex = server.join("Alex", "XBP.XBP");
		assertEquals("\u00A74[XBP] \u00A7fXBP is out of date! This version: \u00A7a1.0\u00A7f. New version: \u00A7a9.9\u00A7f.",
				alex.getReceived().get(0));
		// The alert is followed by one more message, which is not checked here.
		assertEquals(2, alex.getReceived().size());
		assertEquals(List.of(), server.join("Bob").getReceived());
	}

	@Test
	void theSameVersionAlertsNobody() throws Exception {
		updates = UpdateServer.start("1.0", 80);
		start();
		assertFalse(log.contains("[XBP] XBP is out of date!"));
		assertFalse(log.contains("[XBP] Unable to check for updates!"));
		assertEquals(List.of(), server.join("Alex", "XBP.XBP").getReceived());
	}

	@Test
	void checkingCanBeTurnedOff() throws Exception {
		updates = UpdateServer.start("9.9", 80);
		// Puts the bundled defaults, with update-checking switched off, in place before start, so
		// XBP reads that value when it is enabled.
		try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
			String text = new String(defaults.readAllBytes(), StandardCharsets.UTF_8);
			write("plugins/XBP/config.yml", text.replace("update-checking: true", "update-checking: false"));
		}
		start();
		assertTrue(log.contains("[XBP] XBP Version checking is disabled. Enable in config file."));
		assertFalse(log.contains("[XBP] XBP is out of date!"));
		assertEquals(List.of(), server.join("Alex", "XBP.XBP").getReceived());
	}

	@Test
	void anUnreachableUpdateServerIsOnlyLogged() throws Exception {
		// No update server runs here, so the failure is only logged and XBP still starts.
		start();
		assertTrue(log.contains("[XBP] Unable to check for updates!"));
		assertTrue(log.contains("[XBP] XBP is running."));
	}
}
