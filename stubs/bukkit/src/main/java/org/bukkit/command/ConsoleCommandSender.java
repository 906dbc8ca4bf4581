// Stand-in for the Bukkit API's ConsoleCommandSender: messages to it are printed as sent; it has every
// permission.
package org.bukkit.command;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
	private final Server server;

	public ConsoleCommandSender(Server server) {
		this.server = server;
	}

	public void sendMessage(String message) {
		server.print(message);
	}

	public boolean hasPermission(String permission) {
		return true;
	}

	public Server getServer() {
		return server;
	}
}
