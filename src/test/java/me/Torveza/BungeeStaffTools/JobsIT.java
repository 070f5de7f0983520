/*
 * Runs the built plugin jar end to end. Each run copies target/BungeeStaffTools.jar into a
 * temporary plugins folder and starts StandInProxy in its own JVM. It writes scripted join,
 * switch, chat, quit and console lines to the proxy's standard input, closes that input, and
 * collects every stdout line until the process exits with status 0. received() picks out what one
 * player got by the "[name] " prefix the proxy puts on each delivered message. Tests that run
 * twice on one plugins folder check state that the plugin keeps across a restart.
 */
package me.Torveza.BungeeStaffTools;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job of the plugin, run as a user runs it: the built jar in a fresh plugins folder, loaded by
 * the stand-in proxy (stubs/), driven by the lines a player's actions make.
 */
public class JobsIT {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each constant is a join line: player name, starting server, then comma-separated permission
	 * nodes. CARL, for example, becomes "join carl lobby
	 * bungeestafftools.command.staff,bungeestafftools.command.find"; with no stafftype node he is
	 * not listed as staff.
	 */
	static final String ALICE = "join alice lobby " + perms("stafftype.admin", "command.staff", "command.find", "command.staffchat");
	static final String BOB = "join bob hub " + perms("stafftype.moderator", "command.staff", "command.staffhide", "command.staffchat");
	static final String CARL = "join carl lobby " + perms("command.staff", "command.find");
	// Staff chat without a rank
	static final String DAN = "join dan hub " + perms("command.staffchat");
	/**
	 * Exact texts the plugin prints, § colour codes included, compared as whole lines.
	 */
	static final String STAFF_ONLINE = "§aCurrent Online Staff";
	static final String NO_STAFF = "§aThere are current no staff online!";

	/**
	 * Prefixes every name with the plugin's node root: perms("a", "b") gives
	 * "bungeestafftools.a,bungeestafftools.b".
	 */
	static String perms(String... names) {
		return "bungeestafftools." + String.join(",bungeestafftools.", names);
	}

	Process start(File plugins) throws Exception {
		plugins.mkdirs();
		Files.copy(new File("target/BungeeStaffTools.jar").toPath(), new File(plugins, "BungeeStaffTools.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/test-classes" + File.pathSeparator + "target/lib/*", "StandInProxy", plugins.getPath())
				.redirectError(new File(tmp.getRoot(), "proxy.log")).start();
	}

	/** Feeds the lines to a started proxy, then returns all it printed until it stopped. */
	static List<String> feed(Process proxy, String... lines) throws Exception {
		// Closing standard input is what ends the proxy's read loop, runs onDisable and lets the
		// process exit. Without the close, the readLine loop below would wait forever.
		Writer in = new OutputStreamWriter(proxy.getOutputStream(), UTF_8);
		in.write(String.join("\n", lines) + "\n");
		in.close();
		List<String> out = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(proxy.getInputStream(), UTF_8));
		// The loop ends at end of stream, which comes when the proxy process exits.
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			out.add(line);
		}
		// A nonzero exit status, such as from an exception thrown out of the proxy's main, fails
		// the test here.
		assertEquals(0, proxy.waitFor());
		return out;
	}

	List<String> run(File plugins, String... lines) throws Exception {
		return feed(start(plugins), lines);
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), UTF_8);
	}

	/** What one player (or CONSOLE) received, in order. */
	static List<String> received(String name, List<String> out) {
		List<String> texts = new ArrayList<String>();
		for (String line : out) {
			// Matching "] " after the name keeps received("alice") from taking "[alison] " lines.
			// The cut skips the brackets and the space: for "[bob] Toggled on", 3 + 3 = 6
			// characters go, leaving "Toggled on".
			if (line.startsWith("[" + name + "] ")) {
				texts.add(line.substring(name.length() + 3));
			}
		}
		return texts;
	}

	@Test
	public void enableWritesConfigsAndRegistersCommands() throws Exception {
		File plugins = tmp.newFolder("plugins");
		// /player answers with the find usage and /staffchat with the /sc usage, so each pair
		// reaches the same command. Data.yml exists after enable but is empty while no one is
		// hidden.
		List<String> out = run(plugins, ALICE, "chat alice /player", "chat alice /staffchat", "chat alice /sc", "chat alice /find");
		assertEquals(Arrays.asList("§cUsage: /find <playername or keyword>", "§cUsage: /sc <!toggle,!mute,'message'>",
				"§cUsage: /sc <!toggle,!mute,'message'>", "§cUsage: /find <playername or keyword>"), received("alice", out));
		File folder = new File(plugins, "BungeeStaffTools");
		String settings = read(new File(folder, "Settings.yml"));
		assertTrue(settings.contains("moderator:") && settings.contains("admin:") && settings.contains("Keyword-Minimal: 3"));
		assertTrue(read(new File(folder, "Messages.yml")).contains("Format: '&6&lStaff &a%server%&f&l> %staff%&8» &f%message%'"));
		assertEquals(0, new File(folder, "Data.yml").length());
	}

	@Test
	public void staffListFollowsJoinSwitchAndQuit() throws Exception {
		// Each listing is a header, a blank line, one line per visible staff member and a closing
		// blank line. The first listing is indexes 0 to 4 and the second 5 to 9, where the entries
		// are 7 and 8. The third is 10 to 13, and the empty list's message is 14. Entry order is
		// not fixed, hence containsAll.
		List<String> out = run(tmp.newFolder("plugins"), ALICE, BOB, CARL, "chat carl /staff", "switch bob survival", "chat carl /staff",
				"quit alice", "chat carl /staff", "quit bob", "chat carl /staff");
		List<String> carl = received("carl", out);
		assertEquals(Arrays.asList(STAFF_ONLINE, ""), carl.subList(0, 2));
		assertTrue(carl.subList(2, 4).containsAll(Arrays.asList("  §4alice §e> §elobby", "  §6bob §e> §ehub")));
		assertTrue(carl.subList(7, 9).containsAll(Arrays.asList("  §4alice §e> §elobby", "  §6bob §e> §esurvival")));
		assertEquals(Arrays.asList(STAFF_ONLINE, "", "  §6bob §e> §esurvival", "", NO_STAFF), carl.subList(10, 15));
		assertEquals(15, carl.size());
	}

	@Test
	public void hiddenStaffStayHiddenAfterRestart() throws Exception {
		File plugins = tmp.newFolder("plugins");
		// While bob is hidden, /staff shows no staff and /find does not find him either.
		List<String> out = run(plugins, BOB, CARL, "chat bob /staff hide", "chat carl /staff", "chat carl /find bob");
		assertEquals(Arrays.asList("Toggled on"), received("bob", out));
		assertEquals(Arrays.asList(NO_STAFF, "§cCannot find any online players with the key-word §6'bob'§c..."), received("carl", out));
		assertTrue(read(new File(plugins, "BungeeStaffTools/Data.yml")).contains("Staff-Hide-Enabled: true"));

		// The second run uses the same folder, so bob starts hidden from Data.yml. Toggling once
		// more lists him again.
		out = run(plugins, BOB, CARL, "chat carl /staff", "chat bob /staff hide", "chat carl /staff");
		assertEquals(Arrays.asList("Toggled off"), received("bob", out));
		assertEquals(Arrays.asList(NO_STAFF, STAFF_ONLINE, "", "  §6bob §e> §ehub", ""), received("carl", out));
	}

	@Test
	public void hiddenStaffQuittingLeavesOthersListed() throws Exception {
		// Bob is hidden and then quits, and alice must still be listed.
		List<String> out = run(tmp.newFolder("plugins"), ALICE, BOB, CARL, "chat bob /staff hide", "quit bob", "chat carl /staff");
		assertEquals(Arrays.asList(STAFF_ONLINE, "", "  §4alice §e> §elobby", ""), received("carl", out));
	}

	@Test
	public void reloadTakesEditedMessages() throws Exception {
		File plugins = tmp.newFolder("plugins");
		File messages = new File(plugins, "BungeeStaffTools/Messages.yml");
		Process proxy = start(plugins);
		// Data.yml is written after Messages.yml is loaded, so the edit comes after the enable.
		for (int i = 0; i < 300 && !new File(plugins, "BungeeStaffTools/Data.yml").exists(); i++) {
			Thread.sleep(100);
		}
		// If Data.yml never appears within 300 polls of 100 ms (30 seconds), the loop just ends
		// and the edit is made anyway. The first /find below still shows the old text, because
		// messages stay in memory until /staff reload.
		Files.write(messages.toPath(), read(messages).replace("Usage: /find", "Try /find").getBytes(UTF_8));
		List<String> out = feed(proxy, "join dave lobby " + perms("command.staff", "command.staffreload", "command.find"),
				"chat dave /find", "chat dave /staff reload", "chat dave /find");
		assertEquals(Arrays.asList("§cUsage: /find <playername or keyword>", "§cTry /find <playername or keyword>"), received("dave", out));
	}

	@Test
	public void refusals() throws Exception {
		// Carl has /staff but lacks the hide and reload nodes, so the plugin answers "No
		// Permission". For /sc without its node, and for eve with no nodes, the proxy's own
		// no_permission text appears. The console gets the player-only message for all three
		// commands.
		List<String> out = run(tmp.newFolder("plugins"), CARL, "chat carl /staff hide", "chat carl /staff reload", "chat carl /sc hi",
				"join eve lobby", "chat eve /staff", "chat eve /find carl", "console staff", "console find carl", "console sc hi");
		assertEquals(Arrays.asList("No Permission", "No Permission", "§cYou are not allowed to run this command."), received("carl", out));
		assertEquals(Arrays.asList("§cYou are not allowed to run this command.", "§cYou are not allowed to run this command."), received("eve", out));
		assertEquals(Arrays.asList("You must be a player to run this command!", "You must be a player to run this command!", "You must be a player to run this command!"),
				received("CONSOLE", out));
	}

	@Test
	public void findMatchesNamesInAnyCase() throws Exception {
		// "al" has 2 characters and is refused. "ALI" matches both alice and alison regardless of
		// case, listed in join order, and the echoed keyword keeps the case it was typed in.
		List<String> out = run(tmp.newFolder("plugins"), CARL, "join alice lobby", "join alison survival",
				"chat carl /find al", "chat carl /find zzz", "chat carl /find ALI");
		assertEquals(Arrays.asList("§cKeywords must be greater than 3 characters!", "§cCannot find any online players with the key-word §6'zzz'§c...",
				"§cFinding online players with the key-word §6'ALI'§c...", "", "  §calice §e> §6lobby", "  §calison §e> §6survival", ""), received("carl", out));
	}

	@Test
	public void staffChatReachesHolders() throws Exception {
		// Alice, bob and dan hold staffchat; carl does not. In the format, alice's rank colours
		// her name and server, while rankless dan gets plain text. Lines sent by /sc end with a
		// space, unlike override and ! lines.
		List<String> out = run(tmp.newFolder("plugins"), ALICE, BOB, CARL, DAN, "chat alice /sc hello all", "chat dan /sc hey");
		List<String> lines = Arrays.asList("§6§lStaff §a§elobby§f§l> §4alice§8» §fhello all ", "§6§lStaff §ahub§f§l> dan§8» §fhey ");
		assertEquals(lines, received("alice", out));
		assertEquals(lines, received("bob", out));
		assertEquals(0, received("carl", out).size());
	}

	@Test
	public void overrideSendsChatToStaff() throws Exception {
		// While the override is on, alice's plain chat goes to staff chat instead of her server,
		// but her /find still runs as a command. After she turns it off, her chat reaches the
		// server again.
		List<String> out = run(tmp.newFolder("plugins"), ALICE, BOB, DAN, "chat alice /sc !toggle", "chat alice hi there", "chat alice /find bob",
				"chat alice /sc !toggle", "chat alice bye", "chat dan /sc !toggle", "chat dan yo");
		String line = "§6§lStaff §a§elobby§f§l> §4alice§8» §fhi there";
		String danLine = "§6§lStaff §ahub§f§l> dan§8» §fyo";
		assertEquals(Arrays.asList("§aYou have enabled staff chat chat override.", line, "§cFinding online players with the key-word §6'bob'§c...", "",
				"  §cbob §e> §6hub", "", "§cYou have disabled staff chat chat override.", danLine), received("alice", out));
		assertEquals(Arrays.asList(line, danLine), received("bob", out));
		assertFalse(out.contains("(lobby) <alice> hi there"));
		assertTrue(out.contains("(lobby) <alice> bye"));
	}

	@Test
	public void muteStopsStaffChatAndOverride() throws Exception {
		// Muted bob neither receives alice's /sc nor can send or toggle the override. Alice muting
		// while her override is on removes the override, so her plain chat goes to the server.
		List<String> out = run(tmp.newFolder("plugins"), ALICE, BOB, "chat bob /sc !mute", "chat alice /sc hi", "chat bob /sc hi",
				"chat bob /sc !toggle", "chat bob /sc !mute", "chat alice /sc !toggle", "chat alice /sc !mute", "chat alice plain");
		String unmute = "§cYou have staff chat muted! Unmute staff chat.";
		assertEquals(Arrays.asList("§cYou have muted staff chat.", unmute, unmute, "§aYou have unmuted staff chat."), received("bob", out));
		assertEquals(Arrays.asList("§6§lStaff §a§elobby§f§l> §4alice§8» §fhi ", "§aYou have enabled staff chat chat override.",
				"§cYou have muted staff chat.", "§eStaff chat override has been removed."), received("alice", out));
		assertTrue(out.contains("(lobby) <alice> plain"));
	}

	@Test
	public void bangSendsOneLineToStaffChat() throws Exception {
		// A leading ! sends the rest of the line to staff chat only for staffchat holders. Carl's
		// "!hey" passes through to his server as ordinary chat.
		List<String> out = run(tmp.newFolder("plugins"), ALICE, BOB, CARL, DAN, "chat alice !psst", "chat carl !hey", "chat dan !yo");
		List<String> lines = Arrays.asList("§6§lStaff §a§elobby§f§l> §4alice§8» §fpsst", "§6§lStaff §ahub§f§l> dan§8» §fyo");
		assertEquals(lines, received("alice", out));
		assertEquals(lines, received("bob", out));
		assertFalse(out.contains("(lobby) <alice> !psst"));
		assertTrue(out.contains("(lobby) <carl> !hey"));
	}
}
