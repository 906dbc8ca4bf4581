// Stand-in for the Bukkit API's ChatColor; hands on to the chat library's.
package org.bukkit;

public final class ChatColor {
	public static String translateAlternateColorCodes(char altColorChar, String text) {
		return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(altColorChar, text);
	}
}
