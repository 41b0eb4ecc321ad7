// The stand-in server's console program. It enables the stand-in plug-ins named on its command
// line, then each plug-in jar in ./plugins, and reads lines from standard input:
//   xbp ARGS...                  runs the command as the console
//   join NAME [PERMISSION...]    brings a player online
//   as NAME xbp ARGS...          runs the command as that player
//   break NAME MATERIAL [WORLD]  that player breaks a block (in "world" by default)
//   stop                         lets running searches end, disables the plug-ins and ends
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

public class StandInServer {

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		Logger root = Logger.getLogger("");
		for (Handler handler : root.getHandlers()) {
			root.removeHandler(handler);
		}
		root.addHandler(new StreamHandler(System.out, new SimpleFormatter()) {
			@Override
			public synchronized void publish(LogRecord record) {
				super.publish(record);
				flush();
			}
		});

		Server server = new Server();
		for (String name : args) {
			server.enableStandIn(name);
		}
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars != null) {
			Arrays.sort(jars);
			for (File jar : jars) {
				server.loadJar(jar);
			}
		}

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty()) {
				continue;
			}
			try {
				switch (words[0]) {
					case "join" -> server.join(words[1], Arrays.copyOfRange(words, 2, words.length));
					case "as" -> server.dispatch(server.getPlayer(words[1]), line.trim().split("\\s+", 3)[2]);
					case "break" -> server.breakBlock(server.getPlayer(words[1]), Material.valueOf(words[2].toUpperCase()),
							server.getWorld(words.length > 3 ? words[3] : "world"));
					default -> server.dispatch(server.getConsoleSender(), line);
				}
			} catch (RuntimeException e) {
				System.out.println("Cannot do that: " + e);
			}
		}
		server.awaitTasks();
		server.stop();
	}
}
