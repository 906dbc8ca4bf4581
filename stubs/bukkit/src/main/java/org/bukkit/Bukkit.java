// Stand-in for the Bukkit API's static access to the running server.
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public final class Bukkit {
	static Server server;

	public static ConsoleCommandSender getConsoleSender() {
		return server.getConsoleSender();
	}

	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}
}
