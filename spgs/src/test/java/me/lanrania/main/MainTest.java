/*
 * Runs the SPGS plug-in from target/classes on the stub Bukkit server, feeding it input lines and
 * comparing what players and the console are sent. All servers print into one buffer, and run
 * returns and then clears everything printed since the last clear, including lines from stop.
 * UpdateApi answers the plug-in's update check on a free local port.
 */
package me.lanrania.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.UpdateApi;

class MainTest {
	static final String PREFIX = "§7[§cSPGS§7] ";
	static final String CONSOLE = "§7[§cSimplePexGroupSet§7] ";

	@TempDir
	File folder;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;

	// Starts the server with the update API stand-in answering the version (null: nothing listens)
	// and lets alice join; returns the lines printed.
	List<String> start(String version) throws Exception {
		// Port 0 lets the system pick a free port; with no versions, UpdateApi answers 404 for
		// every resource.
		HttpServer api = UpdateApi.start(0, version == null ? Map.of() : Map.of("60572", version));
		// Set before load, because load enables the plug-in and its update check runs during
		// enable.
		System.setProperty("spgs.updateurl", "http://127.0.0.1:" + api.getAddress().getPort() + "/api/general.php");
		if (version == null) {
			// Stopping here leaves the port closed, so the check cannot connect.
			api.stop(0);
		}
		server = new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
		server.load(new File("target/classes"));
		// The check has already run by now: its line comes before the join's line in the output.
		api.stop(0);
		return run("join alice");
	}

	// Feeds the lines to the server; returns the lines printed since the last call.
	List<String> run(String... lines) throws Exception {
		for (String line : lines) {
			server.handle(line);
		}
		List<String> printed = out.toString(StandardCharsets.UTF_8).lines().toList();
		out.reset();
		return printed;
	}

	@Test
	void enableWritesTheDefaultsAndChecksForUpdates() throws Exception {
		List<String> got = start("1.0.2");
		assertEquals(CONSOLE + "§4-> You do not have the most updated version! <-", got.get(1));
		assertTrue(got.get(2).startsWith("[alice] §f" + PREFIX + "§4You do not have the most updated version of SPGS!"));
		// Player.Spigot appends each click target in angle brackets after the legacy text, so the
		// link ends the line.
		assertTrue(got.get(2).endsWith("§c[KLICK] <https://www.spigotmc.org/resources/"
				+ "simplepexgroupset-set-players-very-easy-in-an-pex-group.60572/>"));
		Path config = folder.toPath().resolve("plugins/SPGS/config.yml");
		// Five lines holding ": " means enable wrote five settings.
		assertEquals(5, Files.readString(config).lines().filter(line -> line.contains(": ")).count());
		server.stop();
		// The Disabled line from stop is still in the buffer, so this start returns it first. An
		// up-to-date answer sends alice nothing when she joins.
		assertEquals(List.of(CONSOLE + "§c§lDisabled", CONSOLE + "§a§lEnabled",
				CONSOLE + "§a-> You have the most updated version! <-"), start("1.0.1"));
		// No stop came before this start, so no Disabled line leads the output.
		assertEquals(List.of(CONSOLE + "§a§lEnabled", CONSOLE
				+ "§4ERROR: §cCould not create connection to spigotmc.org - please check updates on your own"), start(null));
	}

	@Test
	void groupSetsTheGroupThroughPex() throws Exception {
		start("1.0.1");
		server.load(new File("../stubs/permissionsex/target/classes"));
		// The replies without a name show that the pex command runs as the console, which holds
		// permissions.manage. Both a missing group and carol, who is not online, give the usage
		// line. A grant of spgs.use lets bob use the command without op.
		assertEquals(List.of("User bob is now in group admin.",
				"[alice] " + PREFIX + "§7Usage: §c/group <Name> <Group>",
				"[alice] " + PREFIX + "§7Usage: §c/group <Name> <Group>",
				"[bob] " + PREFIX + "§7You do not have the permission §cspgs.use§7.",
				"User alice is now in group mod.", "User bob is now in group user."),
				run("op alice", "join bob", "alice /group bob admin", "alice /group bob", "alice /group carol admin",
						"bob /group alice admin", "grant bob spgs.use", "bob /group alice mod", "/group bob user"));
	}

	@Test
	void reloadReadsTheEditedFileForAnOpOnly() throws Exception {
		start("1.0.1");
		Path config = folder.toPath().resolve("plugins/SPGS/config.yml");
		// Only the file changes here; the plug-in sees the new text after /spgsreload.
		Files.writeString(config, Files.readString(config).replace("<Name> <Group>", "NAME GROUP"));
		// bob is neither op nor granted, so he is refused. The console's reply carries no name.
		assertEquals(List.of("[alice] " + PREFIX + "§7Config has been reloaded.",
				"[alice] " + PREFIX + "§7Usage: §c/group NAME GROUP",
				"[bob] " + PREFIX + "§7You do not have the permission §cspgs.use§7.",
				PREFIX + "§7Config has been reloaded."),
				run("op alice", "join bob", "alice /spgsreload", "alice /group", "bob /spgsreload", "/spgsreload"));
	}

	@Test
	void disableShowsTheDisabledLine() throws Exception {
		start("1.0.1");
		server.stop();
		// With no lines, run only collects what stop printed.
		assertEquals(List.of(CONSOLE + "§c§lDisabled"), run());
	}
}
