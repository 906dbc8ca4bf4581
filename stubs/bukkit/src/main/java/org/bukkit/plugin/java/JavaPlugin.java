// Stand-in for the Bukkit API's JavaPlugin: the base of a plug-in's main class, with its config.yml.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
	private Server server;
	private File configFile;
	private FileConfiguration config;

	// Called by the stand-in server before onEnable.
	public void init(Server server, File dataFolder) {
		this.server = server;
		this.configFile = new File(dataFolder, "config.yml");
		reloadConfig();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public FileConfiguration getConfig() {
		return config;
	}

	// As on a real server, a reload reads the file into a new configuration, without the defaults
	// added to the old one.
	public void reloadConfig() {
		config = new FileConfiguration(configFile);
		config.load();
	}

	/**
	 * A write error throws here; Bukkit's saveConfig logs it instead.
	 */
	public void saveConfig() {
		config.save();
	}
}
