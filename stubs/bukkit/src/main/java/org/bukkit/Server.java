// Stand-in for the Minecraft server: loads plug-ins, then reads joins, ops, granted permissions and
// players' and the console's commands from standard input and prints what the players and the
// console get.
// Start: java -jar server.jar PLUGIN.jar...
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final ConsoleCommandSender console = new ConsoleCommandSender(this);
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, JavaPlugin> commands = new HashMap<>();
	private final List<Player> players = new ArrayList<>();

	// Plug-ins keep their data in plugins/NAME/ under the folder.
	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		for (String plugin : args) {
			server.load(new File(plugin));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			server.handle(line);
		}
		server.stop();
	}

	// Loads a plug-in jar or class folder in a class loader of its own, as its plugin.yml says, and
	// enables it.
	@SuppressWarnings("unchecked")
	public void load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, Server.class.getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor()
				.newInstance();
		plugin.init(this, new File(folder, "plugins/" + description.get("name")));
		for (String command : ((Map<String, Object>) description.get("commands")).keySet()) {
			commands.put(command.toLowerCase(), plugin);
		}
		plugins.add(plugin);
		plugin.onEnable();
	}

	// Takes one line: "join NAME [X Y Z]", "op NAME", "grant NAME PERMISSION", "NAME /COMMAND ARGS..."
	// or the console's "/COMMAND ARGS...".
	public void handle(String line) throws ReflectiveOperationException {
		String[] words = line.trim().split(" +", 3);
		if (words[0].equals("join")) {
			String[] at = (words.length > 2 ? words[2] : "0 64 0").split(" +");
			Player player = new Player(this, words[1],
					new Location(Double.parseDouble(at[0]), Double.parseDouble(at[1]), Double.parseDouble(at[2])));
			players.add(player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
			return;
		}
		if (words[0].startsWith("/")) {
			dispatchCommand(console, line.trim().substring(1));
			return;
		}
		Player player = getPlayer(words[words[0].equals("op") || words[0].equals("grant") ? 1 : 0]);
		if (player == null) {
			print("No such player online: " + line);
		} else if (words[0].equals("op")) {
			player.op = true;
		} else if (words[0].equals("grant")) {
			player.permissions.add(words[2]);
		} else {
			dispatchCommand(player, line.trim().substring(words[0].length()).trim().replaceFirst("^/", ""));
		}
	}

	/**
	 * Disables in load order; Bukkit disables plug-ins in reverse order.
	 */
	public void stop() {
		plugins.forEach(JavaPlugin::onDisable);
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" +");
		JavaPlugin plugin = commands.get(words[0].toLowerCase());
		if (plugin == null) {
			sender.sendMessage("Unknown command.");
			return false;
		}
		try {
			// As on a real server, a command that returns false is followed by its usage text, which
			// is "/NAME" when plugin.yml gives none.
			if (!plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0],
					Arrays.copyOfRange(words, 1, words.length))) {
				sender.sendMessage("/" + words[0].toLowerCase());
			}
		} catch (RuntimeException e) {
			// Only runtime exceptions are reported; Bukkit also turns an Error from a command into
			// this message.
			e.printStackTrace(out);
			sender.sendMessage("An internal error occurred while attempting to perform this command.");
		}
		return true;
	}

	/**
	 * Matches only a whole name, ignoring case; Bukkit's getPlayer also takes an online player
	 * whose name starts with the text.
	 */
	public Player getPlayer(String name) {
		return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	// Prints a line that a player or the console gets.
	public void print(String line) {
		out.println(line);
	}
}
