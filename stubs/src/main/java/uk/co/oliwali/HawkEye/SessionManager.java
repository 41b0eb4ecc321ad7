// Stand-in for HawkEye's SessionManager: one session for each command sender.
package uk.co.oliwali.HawkEye;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.CommandSender;

public class SessionManager {
	private static final Map<String, PlayerSession> sessions = new ConcurrentHashMap<>();

	public static PlayerSession getSession(CommandSender sender) {
		return sessions.computeIfAbsent(sender.getName(), name -> new PlayerSession());
	}
}
