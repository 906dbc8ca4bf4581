/*
 * Tests the TPA plug-in on the stub Bukkit server as players join, send, accept, ignore and deny
 * teleport requests and toggle them. Each test gets a fresh temporary folder and a new server, so
 * the plug-in starts from the defaults it writes. edit changes config.yml on disk. restartWith
 * stops the server, edits the file and loads into a new server, so the change is read at enable.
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

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
	static final String PREFIX = "§7[§cAdvanced§fTPA§7] ";

	@TempDir
	File folder;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;

	/**
	 * Runs before each test; as it loads, the plug-in writes its config.yml into that test's
	 * temporary folder.
	 */
	@BeforeEach
	void start() throws Exception {
		server = new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
		server.load(new File("target/classes"));
	}

	// Feeds the lines to the server; returns the lines printed by them.
	List<String> run(String... lines) throws Exception {
		// Clearing first drops what enable printed, so only the output of the given lines is
		// returned.
		out.reset();
		for (String line : lines) {
			server.handle(line);
		}
		return out.toString(StandardCharsets.UTF_8).lines().toList();
	}

	void edit(String from, String to) throws Exception {
		Path config = folder.toPath().resolve("plugins/TPA/config.yml");
		Files.writeString(config, Files.readString(config).replace(from, to));
	}

	void restartWith(String from, String to) throws Exception {
		server.stop();
		edit(from, to);
		start();
	}

	@Test
	void enableWritesEveryDefaultAndKeepsAnEditedMessage() throws Exception {
		String config = Files.readString(folder.toPath().resolve("plugins/TPA/config.yml"));
		// Enable writes 29 settings as defaults.
		assertEquals(29, config.lines().filter(line -> line.contains(": ")).count());
		restartWith("&fUsage: &c/tpa <Name>", "&fSay /tpa NAME");
		// The edited message survives the restart and is shown with its & codes translated.
		assertEquals(List.of("[alice] " + PREFIX + "§fSay /tpa NAME"), run("join alice", "alice /tpa"));
	}

	@Test
	void reloadReadsTheEditedFileForAnOpOnly() throws Exception {
		edit("&fConfig reloaded.", "&fFresh.");
		// The file is edited before /tpareload, so alice's reply shows that the reload read it.
		assertEquals(List.of("[alice] " + PREFIX + "§fFresh.",
				"[bob] " + PREFIX + "§fNo Permission. §c(There is missing: advancedtpa.reload)§f."),
				run("join alice", "op alice", "join bob", "alice /tpareload", "bob /tpareload"));
	}

	@Test
	void toggleSwitchesIncomingRequestsOffAndOn() throws Exception {
		// Each /tpatoggle flips the state. The first turns requests off, so alice's request is
		// refused, and the second turns them back on.
		assertEquals(List.of("[bob] " + PREFIX + "§fYou §ccannot §fget TPA requests now!",
				"[alice] " + PREFIX + "§fThis player has disabled requests.",
				"[bob] " + PREFIX + "§fYou §acan §fget TPA requests now!"),
				run("join alice", "join bob", "bob /tpatoggle", "alice /tpa bob", "bob /tpatoggle"));
	}

	@Test
	void requestSendsTheButtons() throws Exception {
		// The button line is the legacy text followed by the click commands in button order.
		assertEquals(List.of("[alice] " + PREFIX + "§fSucesfully sent request to §cbob",
				"[bob] " + PREFIX + "§calice §fwants to teleport hisself to you!",
				"[bob] §f" + PREFIX + "§fClick here to: §f§a§l[ACCEPT] §f§6§l[IGNORE] §f§4§l[DENY]  </tpaccept> </tpignorie> </tpdeny>"),
				run("join alice", "join bob", "alice /tpa bob"));
	}

	@Test
	void requestErrors() throws Exception {
		assertEquals(List.of("[alice] " + PREFIX + "§fUsage: §c/tpa <Name>",
				"[alice] " + PREFIX + "§fYou cannot self an request to yourself.",
				"[alice] " + PREFIX + "§fCould not find this player."),
				run("join alice", "alice /tpa", "alice /tpa alice", "alice /tpa nobody"));
	}

	@Test
	void acceptTeleportsTheRequesterOnce() throws Exception {
		// bob stands at 100 64 0, so alice is moved there; Location.toString prints 100.0 64.0
		// 0.0.
		run("join alice", "join bob 100 64 0", "alice /tpa bob");
		// The second accept finds the request already used up.
		assertEquals(List.of("alice teleported to 100.0 64.0 0.0",
				"[bob] " + PREFIX + "§fYou §a§laccepted the request of §calice",
				"[bob] " + PREFIX + "§fSucesfully teleported §calice §fto you.",
				"[alice] " + PREFIX + "§cbob §a§laccepted §fthe request.",
				"[alice] " + PREFIX + "§fSucesfully teleported to §cbob",
				"[bob] " + PREFIX + "§fYou already accepted, ignored or denied this request."),
				run("bob /tpaccept", "bob /tpaccept"));
	}

	@Test
	void ignoreDropsTheRequestSilently() throws Exception {
		run("join alice", "join bob", "alice /tpa bob");
		// alice gets no line, and the dropped request can no longer be accepted.
		assertEquals(List.of("[bob] " + PREFIX + "§fYou §6§lignored §fthe request.",
				"[bob] " + PREFIX + "§fYou already accepted, ignored or denied this request."),
				run("bob /tpignorie", "bob /tpaccept"));
	}

	@Test
	void withoutIgnoreFeatureThereIsNoIgnoreAndTheRequestStays() throws Exception {
		// With the flag off, the ignore click is gone and /tpignorie is refused. The request
		// survives, and accept moves alice to bob's default spot, 0 64 0.
		restartWith("UseIgnoreFeature: true", "UseIgnoreFeature: false");
		List<String> got = run("join alice", "join bob", "alice /tpa bob", "bob /tpignorie", "bob /tpaccept");
		assertTrue(got.get(2).endsWith("[DENY]  </tpaccept> </tpdeny>"));
		assertEquals("[bob] " + PREFIX + "§fYou cannot ignore this, beacause this feature is disabled.", got.get(3));
		assertEquals("alice teleported to 0.0 64.0 0.0", got.get(4));
	}

	@Test
	void denyTellsTheRequester() throws Exception {
		run("join alice", "join bob", "alice /tpa bob");
		assertEquals(List.of("[bob] " + PREFIX + "§fYou §4§ldenied §fthe request.",
				"[alice] " + PREFIX + "§cbob §4§ldenied §fthe request."), run("bob /tpdeny"));
	}

	@Test
	void disableShowsTheDisabledLine() throws Exception {
		// Clears enable's output so only stop's lines are searched.
		out.reset();
		server.stop();
		assertTrue(out.toString(StandardCharsets.UTF_8).contains(PREFIX + "§c§lDisabled"));
	}
}
