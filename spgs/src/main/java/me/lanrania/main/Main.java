/*
 * A Bukkit plugin that lets permitted senders put an online player into a PermissionsEx group
 * through a short command, and reload its message settings. On enable it fills in default config
 * keys, registers itself as its own join listener, and asks a web endpoint once for the latest
 * version. That check stores its result in a shared flag, which the join handler reads to warn
 * players. The command handler builds a pex command string and runs it as the console.
 */
package me.lanrania.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{

    /**
     * Request body prefix; versionChecker appends the resource number, so the posted body reads
     * "key=YOUR_API_KEY&resource=60572".
     */
    private String key ="key=YOUR_API_KEY&resource=";
    /**
     * Written only by versionChecker and read by onJoin; it stays false unless the reply names
     * another version.
     */
    public Boolean rememberversion = false;

    @Override
    public void onEnable() {
        // Defaults must exist before the version check or any join or command reads Config.* keys.
        initConfig();
        this.getServer().getPluginManager().registerEvents(this, this);
        this.getServer().getConsoleSender().sendMessage("§7[§cSimplePexGroupSet§7] §a§lEnabled");
        // The check runs on the enabling thread, so enabling finishes only after a reply arrives
        // or an IOException is thrown.
        versionChecker();
    }

    @Override
    public void onDisable() {
        this.getServer().getConsoleSender().sendMessage("§7[§cSimplePexGroupSet§7] §c§lDisabled");
    }

    private void versionChecker(){
        // Version Start
                        try
                        {
                            // The system property spgs.updateurl replaces the default endpoint
                            // when set, which lets the check point at another server.
                            HttpURLConnection con = (HttpURLConnection)new URL(System.getProperty("spgs.updateurl", "https://www.spigotmc.org/api/general.php")).openConnection();
                            // Output must be enabled before getOutputStream can send the POST
                            // body.
                            con.setDoOutput(true);
                            con.setRequestMethod("POST");
                            con.getOutputStream().write((key + 60572).getBytes("UTF-8"));
                            // Only the first reply line is read and compared exactly with "1.0.1";
                            // any other text, newer or older, counts as outdated.
                            String version = new BufferedReader(new InputStreamReader(con.getInputStream())).readLine();
                            if (!version.equals("1.0.1")) {
                                this.getServer().getConsoleSender().sendMessage("§7[§cSimplePexGroupSet§7] §4-> You do not have the most updated version! <-");
                                rememberversion = true;
                            }
                            else
                            {
                                this.getServer().getConsoleSender().sendMessage("§7[§cSimplePexGroupSet§7] §a-> You have the most updated version! <-");
                                rememberversion = false;
                            }
                        }
                        catch (IOException e)
                        {
                            this.getServer().getConsoleSender().sendMessage("§7[§cSimplePexGroupSet§7] §4ERROR: §cCould not create connection to spigotmc.org - please check updates on your own");
                            // A failed check clears the flag, so players are not warned when the
                            // version could not be learned.
                            rememberversion = false;
                        }
        //Version End
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e){
        // Every joining player gets the warning while the flag is set, not only those with the
        // plugin permission.
        if(rememberversion){
            TextComponent tc = new TextComponent();
            tc.setText(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.Prefix"))+" "+"§4You do not have the most updated version of SPGS! Update it to get this message away. Open Spigot Page: ");
            TextComponent tc1 = new TextComponent();
            tc1.setText("§c[KLICK]");
            tc1.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, ("https://www.spigotmc.org/resources/simplepexgroupset-set-players-very-easy-in-an-pex-group.60572/")));
            tc1.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§cOpen Spigot Page").create()));
            // The link is added as an extra so that only the [KLICK] part carries the click and
            // hover actions.
            tc.addExtra(tc1);
            e.getPlayer().spigot().sendMessage(tc);
        }
    }

    private void initConfig(){
        this.reloadConfig();
        // With copyDefaults on, the defaults added below are written into the file by saveConfig
        // wherever a key is missing.
        this.getConfig().options().copyDefaults(true);
        this.getConfig().addDefault("Config.Prefix", "&7[&cSPGS&7]");
        this.getConfig().addDefault("Config.Usage", "&7Usage: &c/group <Name> <Group>");
        this.getConfig().addDefault("Config.Reloaded", "&7Config has been reloaded.");
        this.getConfig().addDefault("Config.Permission", "spgs.use");
        this.getConfig().addDefault("Config.NoPermission", "&7You do not have the permission &c%missing%&7.");
        this.saveConfig();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if(cmd.getName().equalsIgnoreCase("group")) {
            // A single configurable node guards both commands, read fresh on each use so a reload
            // takes effect at once.
            if(sender.hasPermission(getConfig().getString("Config.Permission"))) {
                // Bukkit.getPlayer returns null when no online player matches the name, which gets
                // the usage message.
                if(args.length == 2 && Bukkit.getPlayer(args[0]) != null) {
                    // The pex command uses t.getName(), the matched player's own name, so "/group
                    // Steve admin" dispatches "pex user Steve group set admin".
                    Player t = Bukkit.getPlayer(args[0]);
                    // The group name is passed on exactly as typed.
                    String group = args[1];
                    // The pex command is dispatched as the console, so the sender needs no pex rights
                    // of their own.
                    Bukkit.getConsoleSender().getServer().dispatchCommand(Bukkit.getConsoleSender(), "pex user " + t.getName() + " group set " + group);
                } else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.Prefix")) + " " + ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.Usage")));
                }
            } else {
                // The %missing% token becomes the node, so with "spgs.use" the text reads "You do
                // not have the permission &cspgs.use&7." before the & codes are translated.
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.Prefix")) + " " + ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.NoPermission").replaceAll("%missing%", getConfig().getString("Config.Permission"))));
            }
        }
        // A separate if rather than else is harmless, because a command has only one name and
        // matches at most one branch.
        if(cmd.getName().equalsIgnoreCase("spgsreload")) {
            if(sender.hasPermission(getConfig().getString("Config.Permission"))) {
                    // initConfig reloads and adds the defaults again before saving, so edits made on
                    // disk are kept and only missing defaults are added back.
                    this.initConfig();
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.Prefix")) + " " + ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.Reloaded")));
            } else {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.Prefix")) + " " + ChatColor.translateAlternateColorCodes('&', getConfig().getString("Config.NoPermission").replaceAll("%missing%", getConfig().getString("Config.Permission"))));
            }
        }
        // The commands print their own usage, so Bukkit is told they were handled.
        return true;
    }


}
