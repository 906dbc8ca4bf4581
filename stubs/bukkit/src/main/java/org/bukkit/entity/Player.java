// Stand-in for the Bukkit API's Player: an online player of the stand-in server; an op has every
// permission, others those granted to them.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final Server server;
	private final String name;
	private Location location;
	public boolean op;
	public final Set<String> permissions = new HashSet<>();

	public Player(Server server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * Always succeeds here; Bukkit's teleport returns false when the move is cancelled.
	 */
	public boolean teleport(Location location) {
		this.location = location;
		server.print(name + " teleported to " + location);
		return true;
	}

	public Spigot spigot() {
		return new Spigot();
	}

	public class Spigot {
		// Prints the legacy text, then the command or address of each clickable part.
		public void sendMessage(BaseComponent component) {
			StringBuilder line = new StringBuilder(component.toLegacyText());
			clicks(component, line);
			Player.this.sendMessage(line.toString());
		}

		private void clicks(BaseComponent component, StringBuilder line) {
			if (component.getClickEvent() != null) {
				line.append(" <").append(component.getClickEvent().getValue()).append('>');
			}
			if (component.getExtra() != null) {
				component.getExtra().forEach(extra -> clicks(extra, line));
			}
		}
	}
}
