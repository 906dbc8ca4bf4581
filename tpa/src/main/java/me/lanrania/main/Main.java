/*
 * Runs a chat-driven teleport request system: /tpa stores a pending request from the sender to a
 * named online player and sends that player a clickable message whose buttons run /tpaccept,
 * /tpignorie or /tpdeny. Every message comes from the plugin config, which initConfig fills with
 * defaults, and each one is built by translating '&' colour codes in the prefix and the text, then
 * filling %newline%, %name% and %target%. The static map tpa holds at most one pending request per
 * target and loses entries only through the three answer commands. The tpac list holds the players
 * who turned requests off with /tpatoggle, and /tpa checks it before storing a request.
 */
package me.lanrania.main;

import java.util.ArrayList;
import java.util.HashMap;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	// names of players who have disabled incoming requests
	public ArrayList<String> tpac = new ArrayList<String>();
	// pending requests: target -> requesting player
	public static HashMap<Player, Player> tpa = new HashMap<Player, Player>();

	public void onEnable() {
		initConfig();

		getServer().getPluginManager().registerEvents(this, this);
		Bukkit.getConsoleSender().sendMessage("\n\n§7[§cAdvanced§fTPA§7] §a§lEnabled\n");

	}

	public void onDisable() {
		Bukkit.getConsoleSender().sendMessage("\n\n§7[§cAdvanced§fTPA§7] §c§lDisabled\n");
	}

	/**
	 * Reloads the file first so values already set are kept; copyDefaults(true) followed by
	 * saveConfig then writes every key missing from the file with the default given below, and
	 * leaves existing values untouched.
	 */
	private void initConfig() {
		reloadConfig();

		getConfig().options().copyDefaults(true);
		// The prefix is placed, followed by one space, in front of every chat message this plugin
		// sends.
		getConfig().addDefault("Config.General.Prefix", "&7[&cAdvanced&fTPA&7]");
		getConfig().addDefault("Config.General.UseIgnoreFeature", true);
		getConfig().addDefault("Config.General.NoPermission",
				"&fNo Permission. &c(There is missing: advancedtpa.reload)&f.");
		getConfig().addDefault("Config.General.ConfigReloaded", "&fConfig reloaded.");

		getConfig().addDefault("Config.Sender.Usage", "&fUsage: &c/tpa <Name>");
		getConfig().addDefault("Config.Sender.CannotSendToYourself", "&fYou cannot self an request to yourself.");
		// In the sender's confirmation, %target% is filled with the target's name and %name% with
		// the sender's own name.
		getConfig().addDefault("Config.Sender.SuccessfullySentRequest", "&fSucesfully sent request to &c%target%");
		getConfig().addDefault("Config.Sender.PlayerNotFound", "&fCould not find this player.");
		getConfig().addDefault("Config.Sender.PlayersDisabledRequests",
				"&fThis player has disabled requests.");
		getConfig().addDefault("Config.Sender.Accepted", "&c%target% &a&laccepted &fthe request.");
		getConfig().addDefault("Config.Sender.SuccessfullyTeleported", "&fSucesfully teleported to &c%target%");
		getConfig().addDefault("Config.Sender.Denied", "&c%target% &4&ldenied &fthe request.");
		getConfig().addDefault("Config.Sender.IgnorieFeatureDisabled",
				"&fYou cannot ignore this, beacause this feature is disabled.");
		getConfig().addDefault("Config.Sender.CannotDoThat", "&fYou cannot do that now.");

		// %name% here is the requesting player, so a request from Alex to Sam shows Sam "Alex
		// wants to teleport hisself to you!" after colour translation.
		getConfig().addDefault("Config.Target.RequestToTeleport", "&c%name% &fwants to teleport hisself to you!");
		getConfig().addDefault("Config.Target.AlreadyKlickedSomething",
				"&fYou already accepted, ignored or denied this request.");
		getConfig().addDefault("Config.Target.Accepted", "&fYou &a&laccepted the request of &c%name%");
		getConfig().addDefault("Config.Target.SuccessfullyTeleported", "&fSucesfully teleported &c%name% &fto you.");
		getConfig().addDefault("Config.Target.Ignored", "&fYou &6&lignored &fthe request.");
		getConfig().addDefault("Config.Target.Denied", "&fYou &4&ldenied &fthe request.");

		getConfig().addDefault("Config.TPAToggle.TPAdisabled", "&fYou &ccannot &fget TPA requests now!");
		getConfig().addDefault("Config.TPAToggle.TPAenabled", "&fYou &acan &fget TPA requests now!");

		getConfig().addDefault("Config.Buttons.Text", "&fClick here to:");

		getConfig().addDefault("Config.Buttons.Accept.Look", "&a&l[ACCEPT]");
		// %newline% in hover texts is replaced by a line break, so this default tooltip shows on
		// two lines.
		getConfig().addDefault("Config.Buttons.Accept.HoverText", "&f%name% will get teleported to you.");

		getConfig().addDefault("Config.Buttons.Ignore.Look", "&6&l[IGNORE]");
		getConfig().addDefault("Config.Buttons.Ignore.HoverText",
				"&f%name% will not get teleported to you%newline%and will get no message, that you denied it.");

		getConfig().addDefault("Config.Buttons.Deny.Look", "&4&l[DENY]");
		getConfig().addDefault("Config.Buttons.Deny.HoverText",
				"&f%name% will not get teleported to you%newline%and will get a message, that you denied it.");

		saveConfig();
	}

	/**
	 * Dispatches on the command name; the checks are separate ifs, but a name can match at most
	 * one of them. Every branch treats the sender as a Player.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		Player p = (Player) sender;

		if (cmd.getName().equalsIgnoreCase("tpareload")) {
			// Without advancedtpa.reload the config is not touched and only the NoPermission text
			// is sent.
			if (p.hasPermission("advancedtpa.reload")) {
				// initConfig reloads, adds the defaults again and saves, so any keys removed from the
				// file reappear from the defaults.
				initConfig();
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.General.Prefix")) + " "
						+ ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.General.ConfigReloaded")));
			} else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.General.Prefix")) + " "
						+ ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.General.NoPermission")));
			}
		}
		if (cmd.getName().equalsIgnoreCase("tpatoggle")) {
			// The first /tpatoggle adds the name and reports TPAdisabled; the next one removes it
			// and reports TPAenabled, so calls alternate.
			if (tpac.contains(p.getName())) {
				tpac.remove(p.getName());
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.General.Prefix")) + " "
						+ ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.TPAToggle.TPAenabled")));
			} else {
				tpac.add(p.getName());
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.General.Prefix")) + " "
						+ ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.TPAToggle.TPAdisabled")));
			}
		}

		if (cmd.getName().equalsIgnoreCase("tpa")) {
			// The button label and the three button looks and tooltips are built before the
			// argument count is checked, with %name% filled with the sender's name so the target's
			// tooltips name the requester.
			String text = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.General.Prefix")) + " "
					+ ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.Buttons.Text"));
			text = text.replaceAll("%newline%", "\n".toString());
			text = text.replaceAll("%name%", p.getName().toString());

			String accept = ChatColor.translateAlternateColorCodes('&',
					getConfig().getString("Config.Buttons.Accept.HoverText"));
			accept = accept.replaceAll("%newline%", "\n".toString());
			accept = accept.replaceAll("%name%", p.getName().toString());

			String acceptlook = ChatColor.translateAlternateColorCodes('&',
					getConfig().getString("Config.Buttons.Accept.Look"));
			acceptlook = acceptlook.replaceAll("%newline%", "\n".toString());
			acceptlook = acceptlook.replaceAll("%name%", p.getName().toString());

			String ignorie = ChatColor.translateAlternateColorCodes('&',
					getConfig().getString("Config.Buttons.Ignore.HoverText"));
			ignorie = ignorie.replaceAll("%newline%", "\n".toString());
			ignorie = ignorie.replaceAll("%name%", p.getName().toString());

			String ignorielook = ChatColor.translateAlternateColorCodes('&',
					getConfig().getString("Config.Buttons.Ignore.Look"));
			ignorielook = ignorielook.replaceAll("%newline%", "\n".toString());
			ignorielook = ignorielook.replaceAll("%name%", p.getName().toString());

			String deny = ChatColor.translateAlternateColorCodes('&',
					getConfig().getString("Config.Buttons.Deny.HoverText"));
			deny = deny.replaceAll("%newline%", "\n".toString());
			deny = deny.replaceAll("%name%", p.getName().toString());

			String denylook = ChatColor.translateAlternateColorCodes('&',
					getConfig().getString("Config.Buttons.Deny.Look"));
			denylook = denylook.replaceAll("%newline%", "\n".toString());
			denylook = denylook.replaceAll("%name%", p.getName().toString());

			// Exactly one argument, the target's name, is accepted; any other count sends the
			// Usage text and stores nothing.
			if (args.length == 1) {
				try {
					// Bukkit.getPlayer returns null when no online player matches, so the
					// p2.getName() call below throws and the catch sends PlayerNotFound.
					Player p2 = Bukkit.getPlayer(args[0]);

					String successfully = ChatColor.translateAlternateColorCodes('&',
							getConfig().getString("Config.General.Prefix")) + " "
							+ ChatColor.translateAlternateColorCodes('&',
									getConfig().getString("Config.Sender.SuccessfullySentRequest"));
					successfully = successfully.replaceAll("%newline%", "\n".toString());
					successfully = successfully.replaceAll("%target%", p2.getName().toString());
					successfully = successfully.replaceAll("%name%", p.getName().toString());

					// A request to oneself is refused before anything is stored.
					if (p2.getName() == p.getName()) {
						p.sendMessage(ChatColor.translateAlternateColorCodes('&',
								getConfig().getString("Config.General.Prefix")) + " "
								+ ChatColor.translateAlternateColorCodes('&',
										getConfig().getString("Config.Sender.CannotSendToYourself")));
					} else if (!(tpac.contains(p2.getName()))) {
						// The request is stored before the target receives the buttons, so
						// clicking any of them finds it in the map.
						tpa.put(p2, p);
						p.sendMessage(successfully);

						String successfully1 = ChatColor.translateAlternateColorCodes('&',
								getConfig().getString("Config.General.Prefix")) + " "
								+ ChatColor.translateAlternateColorCodes('&',
										getConfig().getString("Config.Target.RequestToTeleport"));
						successfully1 = successfully1.replaceAll("%newline%", "\n".toString());
						successfully1 = successfully1.replaceAll("%target%", p2.getName().toString());
						successfully1 = successfully1.replaceAll("%name%", p.getName().toString());

						// The plain request text goes first; the clickable button line follows as
						// a separate chat message.
						p2.sendMessage(successfully1);

						// tc carries the label text; the buttons are attached to it as extras so
						// they appear on the same line after it.
						TextComponent tc = new TextComponent();
						tc.setText(text + " ");

						TextComponent tc1 = new TextComponent();
						tc1.setText(acceptlook + " ");
						// Clicking makes the target's client run the command as the target, which
						// is why the answer commands look up the request by their own sender.
						tc1.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept"));
						tc1.setHoverEvent(
								new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(accept).create()));

						TextComponent tc2 = new TextComponent();
						tc2.setText(ignorielook + " ");
						tc2.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpignorie"));
						tc2.setHoverEvent(
								new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ignorie).create()));

						TextComponent tc3 = new TextComponent();
						tc3.setText(denylook + " ");
						tc3.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdeny"));
						tc3.setHoverEvent(
								new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(deny).create()));

						// Each button is added as an extra of the one before it, so the line reads
						// label, accept, ignore, deny; with the ignore feature off, deny is
						// attached straight to accept and the ignore button is left out.
						if (getConfig().getBoolean("Config.General.UseIgnoreFeature")) {
							tc.addExtra(tc1);
							tc1.addExtra(tc2);
							tc2.addExtra(tc3);
						} else {
							tc.addExtra(tc1);
							tc1.addExtra(tc3);
						}

						// Sent through spigot() because only that path delivers the click and
						// hover events; a plain sendMessage would carry text only.
						p2.spigot().sendMessage(tc);

					} else {
						p.sendMessage(ChatColor.translateAlternateColorCodes('&',
								getConfig().getString("Config.General.Prefix")) + " "
								+ ChatColor.translateAlternateColorCodes('&',
										getConfig().getString("Config.Sender.PlayersDisabledRequests")));
					}
				} catch (Exception e) {
					p.sendMessage(ChatColor.translateAlternateColorCodes('&',
							getConfig().getString("Config.General.Prefix")) + " "
							+ ChatColor.translateAlternateColorCodes('&',
									getConfig().getString("Config.Sender.PlayerNotFound")));
				}
			} else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&',
						getConfig().getString("Config.General.Prefix")) + " "
						+ ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.Sender.Usage")));
			}
		}

		if (cmd.getName().equalsIgnoreCase("tpaccept")) {
			try {
				// The sender of /tpaccept is the target, and p2 is the requester that /tpa stored
				// for them; it is null when nothing is pending, which the containsKey check routes
				// to the else branch.
				Player p2 = tpa.get(p);
				if (tpa.containsKey(p)) {
					// The requester is moved to the target's current location, so the target stays
					// where they are.
					p2.teleport(p.getLocation());

					String accepted = ChatColor.translateAlternateColorCodes('&',
							getConfig().getString("Config.General.Prefix")) + " "
							+ ChatColor.translateAlternateColorCodes('&',
									getConfig().getString("Config.Target.Accepted"));
					accepted = accepted.replaceAll("%newline%", "\n".toString());
					// Both target-side texts fill %name% with the requester's name.
					accepted = accepted.replaceAll("%name%", p2.getName().toString());
					p.sendMessage(accepted);

					String accepted1 = ChatColor.translateAlternateColorCodes('&',
							getConfig().getString("Config.General.Prefix")) + " "
							+ ChatColor.translateAlternateColorCodes('&',
									getConfig().getString("Config.Target.SuccessfullyTeleported"));
					accepted1 = accepted1.replaceAll("%newline%", "\n".toString());
					accepted1 = accepted1.replaceAll("%name%", p2.getName().toString());
					p.sendMessage(accepted1);

					String acceptedp2 = ChatColor.translateAlternateColorCodes('&',
							getConfig().getString("Config.General.Prefix")) + " "
							+ ChatColor.translateAlternateColorCodes('&',
									getConfig().getString("Config.Sender.Accepted"));
					acceptedp2 = acceptedp2.replaceAll("%newline%", "\n".toString());
					// Both requester-side texts fill %target% with the target's name.
					acceptedp2 = acceptedp2.replaceAll("%target%", p.getName().toString());
					p2.sendMessage(acceptedp2);

					String teleportedp2 = ChatColor.translateAlternateColorCodes('&',
							getConfig().getString("Config.General.Prefix")) + " "
							+ ChatColor.translateAlternateColorCodes('&',
									getConfig().getString("Config.Sender.SuccessfullyTeleported"));
					teleportedp2 = teleportedp2.replaceAll("%newline%", "\n".toString());
					teleportedp2 = teleportedp2.replaceAll("%target%", p.getName().toString());
					p2.sendMessage(teleportedp2);
					// The two-argument remove drops the entry only if it still maps to p2, so a
					// request that replaced this one in the meantime stays pending.
					tpa.remove(p, p2);
				} else {
					// Reached when the target has no pending request, whether it was already
					// answered or never sent.
					String already = ChatColor.translateAlternateColorCodes('&',
							getConfig().getString("Config.General.Prefix")) + " "
							+ ChatColor.translateAlternateColorCodes('&',
									getConfig().getString("Config.Target.AlreadyKlickedSomething"));
					already = already.replaceAll("%newline%", "\n".toString());
					p.sendMessage(already);
				}
			} catch (Exception e) {
				// Any exception in the accept path sends CannotDoThat; if it is thrown before the
				// remove above, the request stays stored.
				p.sendMessage(ChatColor.translateAlternateColorCodes('&',
						getConfig().getString("Config.General.Prefix")) + " "
						+ ChatColor.translateAlternateColorCodes('&',
								getConfig().getString("Config.Sender.CannotDoThat")));
			}
		}

		if (cmd.getName().equalsIgnoreCase("tpignorie")) {
			// Read before the try and before the feature check; it is null when nothing is
			// pending.
			Player p2 = tpa.get(p);
			try {
				// With the ignore feature off, the request is left pending and the target is told
				// the feature is disabled, so they can still accept or deny it.
				if (getConfig().getBoolean("Config.General.UseIgnoreFeature")) {
					if (tpa.containsKey(p)) {

						String igno = ChatColor.translateAlternateColorCodes('&',
								getConfig().getString("Config.General.Prefix")) + " "
								+ ChatColor.translateAlternateColorCodes('&',
										getConfig().getString("Config.Target.Ignored"));
						igno = igno.replaceAll("%newline%", "\n".toString());
						igno = igno.replaceAll("%name%", p2.getName().toString());
						// Only the target gets a message; the requester is not told that the
						// request was ignored.
						p.sendMessage(igno);

						tpa.remove(p, p2);
					} else {
						String already = ChatColor.translateAlternateColorCodes('&',
								getConfig().getString("Config.General.Prefix")) + " "
								+ ChatColor.translateAlternateColorCodes('&',
										getConfig().getString("Config.Target.AlreadyKlickedSomething"));
						already = already.replaceAll("%newline%", "\n".toString());
						p.sendMessage(already);
					}
				} else {
					p.sendMessage(ChatColor.translateAlternateColorCodes('&',
							getConfig().getString("Config.General.Prefix")) + " "
							+ ChatColor.translateAlternateColorCodes('&',
									getConfig().getString("Config.Sender.IgnorieFeatureDisabled")));
				}
			} catch (Exception e) {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&',
						getConfig().getString("Config.General.Prefix")) + " "
						+ ChatColor.translateAlternateColorCodes('&',
								getConfig().getString("Config.Sender.CannotDoThat")));
			}
		}
		// Unlike ignore, deny always works regardless of UseIgnoreFeature, and it notifies the
		// requester as well as the target.
		if (cmd.getName().equalsIgnoreCase("tpdeny")) {
			Player p2 = tpa.get(p);
			try {
				if (tpa.containsKey(p)) {
					String denied = ChatColor.translateAlternateColorCodes('&',
							getConfig().getString("Config.General.Prefix")) + " "
							+ ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.Target.Denied"));
					denied = denied.replaceAll("%newline%", "\n".toString());
					p.sendMessage(denied);

					String deniedp2 = ChatColor.translateAlternateColorCodes('&',
							getConfig().getString("Config.General.Prefix")) + " "
							+ ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.Sender.Denied"));
					deniedp2 = deniedp2.replaceAll("%newline%", "\n".toString());
					// The requester's text names the target through %target%, e.g. "Sam denied the
					// request." when Sam answered Alex.
					deniedp2 = deniedp2.replaceAll("%target%", p.getName().toString());
					p2.sendMessage(deniedp2);

					// Same conditional remove as in accept: the entry is dropped only while it
					// still maps to this requester.
					tpa.remove(p, p2);
				} else {
					String already = ChatColor.translateAlternateColorCodes('&',
							getConfig().getString("Config.General.Prefix")) + " "
							+ ChatColor.translateAlternateColorCodes('&',
									getConfig().getString("Config.Target.AlreadyKlickedSomething"));
					already = already.replaceAll("%newline%", "\n".toString());
					p.sendMessage(already);
				}
			} catch (Exception e) {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&',
						getConfig().getString("Config.General.Prefix")) + " "
						+ ChatColor.translateAlternateColorCodes('&',
								getConfig().getString("Config.Sender.CannotDoThat")));
			}
		}
		// The commands print their own usage, so Bukkit is told they were handled.
		return true;
	}
}
