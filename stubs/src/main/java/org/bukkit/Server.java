// Stand-in for a Bukkit server: three worlds, the online players, a console sender that holds
// every permission, the plug-in manager, and what a server does for its plug-ins: loading them
// through their plugin.yml, running their commands and firing the events that players cause.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import de.diddiz.LogBlock.LogBlock;
import uk.co.oliwali.HawkEye.HawkEye;

public class Server {
	/** Held here, since the logging framework keeps its loggers only while someone does. */
	private static final Logger LOGGER = Logger.getLogger("Minecraft");
	private final List<World> worlds = List.of(new World("world"), new World("world_nether"), new World("world_the_end"));
	private final List<Player> players = new CopyOnWriteArrayList<>();
	private final PluginManager pluginManager = new PluginManager();
	private final ConsoleCommandSender console = new ConsoleCommandSender();

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public List<World> getWorlds() {
		return worlds;
	}

	public World getWorld(String name) {
		return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
	}

	public List<Player> getOnlinePlayers() {
		return players;
	}

	public Logger getLogger() {
		return LOGGER;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	/** Loads the plug-in that the loader's plugin.yml names, and enables it. */
	public JavaPlugin load(ClassLoader loader) throws IOException, ReflectiveOperationException {
		URL yml = loader instanceof URLClassLoader jar ? jar.findResource("plugin.yml") : loader.getResource("plugin.yml");
		if (yml == null) {
			throw new IOException("No plugin.yml");
		}
		PluginDescriptionFile description;
		try (InputStream in = yml.openStream()) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, loader);
		pluginManager.enablePlugin(plugin);
		return plugin;
	}

	/** Loads a plug-in jar with a class loader of its own, as a server loads plugins/*.jar. */
	public JavaPlugin loadJar(File jar) throws IOException, ReflectiveOperationException {
		return load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
	}

	/** Enables the stand-in logging plug-in of that name; other names get a bare plug-in. */
	public JavaPlugin enableStandIn(String name) {
		JavaPlugin plugin = switch (name) {
			case "HawkEye" -> new HawkEye();
			case "LogBlock" -> new LogBlock();
			default -> new JavaPlugin() {
			};
		};
		plugin.init(this, new PluginDescriptionFile(Map.of("name", name, "version", "stand-in")), Server.class.getClassLoader());
		pluginManager.enablePlugin(plugin);
		return plugin;
	}

	public Player join(String name, String... permissions) {
		Player player = new Player(name, Arrays.asList(permissions));
		players.add(player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	/** The online player of that name, or a player without permissions who is not online. */
	public Player getPlayer(String name) {
		return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst()
				.orElseGet(() -> new Player(name, List.of()));
	}

	public BlockBreakEvent breakBlock(Player player, Material material, World world) {
		BlockBreakEvent event = new BlockBreakEvent(new Block(material, world), player);
		pluginManager.callEvent(event);
		return event;
	}

	/** Runs a command line as the sender; shows the usage line where the plug-in returns false. */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		String label = words[0];
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			String usage = plugin.getDescription().getUsage(label.toLowerCase());
			if (usage == null) {
				continue;
			}
			String[] args = Arrays.copyOfRange(words, 1, words.length);
			if (!plugin.onCommand(sender, new Command(label.toLowerCase()), label, args) && !usage.isEmpty()) {
				for (String usageLine : usage.replace("<command>", label).split("\n")) {
					sender.sendMessage(usageLine);
				}
			}
			return;
		}
		sender.sendMessage("Unknown command. Type \"help\" for help.");
	}

	/** Waits up to 5 s each for the threads that plug-ins started, such as XBP's searches, to end. */
	public void awaitTasks() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread != Thread.currentThread() && !thread.isDaemon()) {
				thread.join(5000);
			}
		}
	}

	public void stop() {
		pluginManager.disablePlugins();
	}
}
