// Stand-in for the Bukkit API's CommandSender: whoever runs a command and is sent messages.
// Each sender keeps what it was sent, in order, as a server's chat or console shows it.
package org.bukkit.command;

import java.util.List;

public interface CommandSender {
	String getName();

	void sendMessage(String message);

	boolean hasPermission(String permission);

	List<String> getReceived();
}
