/*
 * With no logging plug-in, a search still answers with an error while the settings commands keep
 * working. A value set by command is written quoted under its comment, and a hand edit back to a
 * plain number is read after reload.
 */
package com.galnero.XBP;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class InLineCommandTest extends ServerTest {

	@Test
	void withoutALoggingPluginTheSettingsAreStillEditedAndReloaded() throws Exception {
		start();
		assertTrue(log.contains("[XBP] XBP did not find a logging plugin!"));
		assertEquals("Logging plugin not found!", console("xbp Steve").get(0));
		assertEquals(List.of("Set search time to 48 hours!"), console("xbp config searchtime set 48"));
		Path config = Path.of("plugins/XBP/config.yml");
		assertTrue(Files.readString(config).contains("\n# How many hours back /xbp <player> and the warnings search.\nsearch-time: '48'\n"));
		// Replaces the quoted string with an unquoted number; the list after the reload shows 12.
		Files.writeString(config, Files.readString(config).replace("search-time: '48'", "search-time: 12"));
		assertEquals(List.of("XBP settings reloaded!"), console("xbp reload"));
		assertEquals(List.of("Search time is: 12 hours."), console("xbp config searchtime list"));
	}
}
