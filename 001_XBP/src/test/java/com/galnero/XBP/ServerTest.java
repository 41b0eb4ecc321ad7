package com.galnero.XBP;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Runs the stand-in server in the tests' working directory, with a clean plugins folder, and
 * loads XBP from the class path's plugin.yml as the server loads a plug-in.
 */
public abstract class ServerTest {
	protected final List<String> log = new CopyOnWriteArrayList<>();
	private final Handler capture = new Handler() {
		public void publish(LogRecord record) {
			log.add(record.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	};
	protected Server server;
	protected XBP xbp;

	@BeforeEach
	void cleanServer() throws IOException {
		if (new File("plugins").exists()) {
			try (Stream<Path> paths = Files.walk(Path.of("plugins"))) {
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		server = new Server();
		server.getLogger().addHandler(capture);
	}

	@AfterEach
	void stopServer() {
		server.stop();
		server.getLogger().removeHandler(capture);
	}

	/** Enables the named stand-in plug-ins, then XBP. */
	protected XBP start(String... standIns) throws Exception {
		for (String name : standIns) {
			server.enableStandIn(name);
		}
		return xbp = (XBP) server.load(getClass().getClassLoader());
	}

	/** What the console is sent for the command line. */
	protected List<String> console(String line) {
		return run(server.getConsoleSender(), line, 0);
	}

	/** What the console is sent for the command line, once it has at least that many messages. */
	protected List<String> console(String line, int expected) {
		return run(server.getConsoleSender(), line, expected);
	}

	/** What the sender is sent for the command line, once it has at least that many messages. */
	protected List<String> run(CommandSender sender, String line, int expected) {
		int before = sender.getReceived().size();
		server.dispatch(sender, line);
		List<String> received = await(sender, before + expected);
		return List.copyOf(received.subList(before, received.size()));
	}

	/** The sender's messages, once there are at least that many or ten seconds have passed. */
	protected static List<String> await(CommandSender sender, int count) {
		long end = System.currentTimeMillis() + 10000;
		while (sender.getReceived().size() < count && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return sender.getReceived();
	}

	protected static void write(String path, String... lines) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), List.of(lines));
	}
}
