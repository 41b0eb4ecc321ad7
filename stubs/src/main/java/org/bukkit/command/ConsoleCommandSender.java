// Stand-in for the Bukkit API's console sender: holds every permission and prints what it is
// sent.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConsoleCommandSender implements CommandSender {
	private final List<String> received = new CopyOnWriteArrayList<>();

	public String getName() {
		return "CONSOLE";
	}

	public void sendMessage(String message) {
		received.add(message);
		System.out.println(message);
	}

	public boolean hasPermission(String permission) {
		return true;
	}

	public List<String> getReceived() {
		return received;
	}
}
