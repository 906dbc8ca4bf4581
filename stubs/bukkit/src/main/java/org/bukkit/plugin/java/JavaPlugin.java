// Stand-in for the Bukkit API's JavaPlugin: the base of a plug-in's main class, with its config.yml.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
	private Server server;
	private FileConfiguration config;

	// Called by the stand-in server before onEnable.
	public void init(Server server, File dataFolder) {
		this.server = server;
		this.config = new FileConfiguration(new File(dataFolder, "config.yml"));
		config.load();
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

	public void reloadConfig() {
		config.load();
	}

	public void saveConfig() {
		config.save();
	}
}
