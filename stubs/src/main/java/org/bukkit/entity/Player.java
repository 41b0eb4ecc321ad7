// Stand-in for the Bukkit API's Player: a named player holding the permissions the host gave it.
// What it is sent is printed with its name before it.
package org.bukkit.entity;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final Set<String> permissions;
	private final List<String> received = new CopyOnWriteArrayList<>();

	public Player(String name, List<String> permissions) {
		this.name = name;
		this.permissions = permissions.stream().map(String::toLowerCase).collect(Collectors.toSet());
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		received.add(message);
		System.out.println(name + ": " + message);
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission.toLowerCase());
	}

	public List<String> getReceived() {
		return received;
	}
}
