// Stand-in for the PermissionsEx plug-in: keeps the group that "pex user NAME group set GROUP" gives a
// player and answers the sender, who needs the permission permissions.manage; any other form of the
// command returns false.
package standin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class PermissionsEx extends JavaPlugin {
	private final Map<String, String> groups = new HashMap<>();

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (args.length != 5 || !args[0].equals("user") || !args[2].equals("group") || !args[3].equals("set")) {
			return false;
		}
		if (!sender.hasPermission("permissions.manage")) {
			sender.sendMessage("You do not have the permission permissions.manage.");
			return true;
		}
		groups.put(args[1], args[4]);
		sender.sendMessage("User " + args[1] + " is now in group " + args[4] + ".");
		return true;
	}
}
