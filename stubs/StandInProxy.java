/*
 * Stand-in for the BungeeCord proxy, the host program that loads this plugin. The real proxy is not
 * served by any package registry, so it is not rebuilt here: this class only does the host's part.
 * It hands the plugin jars in the plugins folder to the API's own PluginManager, keeps the online
 * players (offline-mode UUIDs, the permissions given at join, the current server) and turns lines
 * read from standard input into the proxy's events and commands:
 *
 *   join <player> <server> [perm,perm,...]   switch <player> <server>   chat <player> <text>
 *   quit <player>                            console <command>
 *
 * Every message that a player or the console receives is printed as "[name] text", with its §
 * codes; chat that no proxy command takes is printed as passed on to the server: "(server) <name> text".
 * At the end of input each plugin's onDisable runs, as at a proxy stop.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {

	private final File pluginsFolder;
	private final Logger logger = Logger.getLogger("StandInProxy");
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, ServerInfo> servers = new LinkedHashMap<String, ServerInfo>();
	private final Player console = new Player("CONSOLE", null, CommandSender.class);

	public StandInProxy(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
	}

	public static void main(String[] args) throws IOException {
		StandInProxy proxy = new StandInProxy(new File(args[0]));
		ProxyServer.setInstance(proxy);
		proxy.pluginsFolder.mkdirs();
		proxy.pluginManager.detectPlugins(proxy.pluginsFolder);
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (!line.trim().isEmpty()) {
				proxy.act(line.trim());
			}
		}
		for (Plugin plugin : proxy.pluginManager.getPlugins()) {
			plugin.onDisable();
		}
	}

	private void act(String line) {
		String[] words = line.split(" ", 3);
		Player player = words.length > 1 ? players.get(words[1]) : null;
		switch (words[0]) {
		case "join":
			String[] rest = words[2].split(" ", 2);
			player = new Player(words[1], rest.length > 1 ? Arrays.asList(rest[1].split(",")) : Collections.<String>emptyList(), ProxiedPlayer.class);
			players.put(words[1], player);
			player.server = pluginManager.callEvent(new ServerConnectEvent(player.player(), getServerInfo(rest[0]), ServerConnectEvent.Reason.JOIN_PROXY)).getTarget();
			break;
		case "switch":
			ServerInfo from = player.server;
			player.server = pluginManager.callEvent(new ServerConnectEvent(player.player(), getServerInfo(words[2]), ServerConnectEvent.Reason.COMMAND)).getTarget();
			pluginManager.callEvent(new ServerSwitchEvent(player.player(), from));
			break;
		case "chat":
			String text = words[2];
			if (!pluginManager.callEvent(new ChatEvent(player.player(), player.connection(), text)).isCancelled()
					&& !(text.startsWith("/") && pluginManager.dispatchCommand(player.self, text.substring(1)))) {
				System.out.println("(" + player.server.getName() + ") <" + player.name + "> " + text);
			}
			break;
		case "quit":
			pluginManager.callEvent(new PlayerDisconnectEvent(player.player()));
			players.remove(words[1]);
			break;
		case "console":
			pluginManager.dispatchCommand(console.self, line.substring("console ".length()));
			break;
		default:
			System.err.println("Unknown line: " + line);
		}
	}

	/** An object of the given interface whose members are answered by the handler. */
	private static <T> T stub(Class<T> type, final InvocationHandler answer) {
		return type.cast(Proxy.newProxyInstance(StandInProxy.class.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object self, Method method, Object[] args) throws Throwable {
				if (method.getName().equals("equals")) {
					return self == args[0];
				}
				if (method.getName().equals("hashCode")) {
					return System.identityHashCode(self);
				}
				return answer.invoke(self, method, args);
			}
		}));
	}

	/** An online player, or the console, which holds every permission. */
	private class Player implements InvocationHandler {
		final String name;
		final UUID uuid;
		final Collection<String> permissions;
		final CommandSender self;
		ServerInfo server;

		Player(String name, Collection<String> permissions, Class<? extends CommandSender> type) {
			this.name = name;
			this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
			this.permissions = permissions;
			this.self = stub(type, this);
		}

		ProxiedPlayer player() {
			return (ProxiedPlayer) self;
		}

		Server connection() {
			return stub(Server.class, new InvocationHandler() {
				public Object invoke(Object self, Method method, Object[] args) {
					return method.getName().equals("getInfo") ? server : null;
				}
			});
		}

		public Object invoke(Object self, Method method, Object[] args) {
			switch (method.getName()) {
			case "getName":
			case "toString":
				return name;
			case "getUniqueId":
				return uuid;
			case "hasPermission":
				return permissions == null || permissions.contains(args[0]);
			case "getServer":
				return connection();
			case "sendMessage":
				Object message = args[args.length - 1];
				System.out.println("[" + name + "] " + (message instanceof BaseComponent[] ? BaseComponent.toPlainText((BaseComponent[]) message)
						: message instanceof BaseComponent ? ((BaseComponent) message).toPlainText() : message));
				return null;
			default:
				return null;
			}
		}
	}

	public Logger getLogger() {
		return logger;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public File getPluginsFolder() {
		return pluginsFolder;
	}

	public CommandSender getConsole() {
		return console.self;
	}

	public Collection<ProxiedPlayer> getPlayers() {
		List<ProxiedPlayer> online = new ArrayList<ProxiedPlayer>();
		for (Player player : players.values()) {
			online.add(player.player());
		}
		return online;
	}

	public ProxiedPlayer getPlayer(String name) {
		Player player = players.get(name);
		return player == null ? null : player.player();
	}

	public ProxiedPlayer getPlayer(UUID uuid) {
		for (Player player : players.values()) {
			if (player.uuid.equals(uuid)) {
				return player.player();
			}
		}
		return null;
	}

	public ServerInfo getServerInfo(final String name) {
		if (!servers.containsKey(name)) {
			servers.put(name, stub(ServerInfo.class, new InvocationHandler() {
				public Object invoke(Object self, Method method, Object[] args) {
					return method.getName().equals("getName") || method.getName().equals("toString") ? name : null;
				}
			}));
		}
		return servers.get(name);
	}

	public Map<String, ServerInfo> getServers() {
		return servers;
	}

	/**
	 * Only the no_permission key is translated in this stub; any other key comes back unchanged
	 * and the arguments are ignored. BungeeCord instead looks every key up in its message bundle
	 * and formats it with the arguments.
	 */
	public String getTranslation(String name, Object... args) {
		return name.equals("no_permission") ? "§cYou are not allowed to run this command." : name;
	}

	/**
	 * Each call builds a new config object that answers false to isLogCommands and null to every
	 * other getter. BungeeCord returns its one loaded configuration.
	 */
	public ProxyConfig getConfig() {
		return stub(ProxyConfig.class, new InvocationHandler() {
			public Object invoke(Object self, Method method, Object[] args) {
				return method.getName().equals("isLogCommands") ? false : null;
			}
		});
	}

	/**
	 * No command is ever disabled in this stub, where BungeeCord takes this list from its config
	 * file.
	 */
	public Collection<String> getDisabledCommands() {
		return Collections.emptyList();
	}

	public int getOnlineCount() {
		return players.size();
	}

	// The members below are not used by the plugin or the PluginManager and do nothing here.

	public String getName() {
		return "StandInProxy";
	}

	public String getVersion() {
		return null;
	}

	public ConfigurationAdapter getConfigurationAdapter() {
		return null;
	}

	public void setConfigurationAdapter(ConfigurationAdapter adapter) {
	}

	public ReconnectHandler getReconnectHandler() {
		return null;
	}

	public void setReconnectHandler(ReconnectHandler handler) {
	}

	/**
	 * Stopping does nothing in this stub, where BungeeCord disconnects players, disables plugins
	 * and shuts the proxy down.
	 */
	public void stop() {
	}

	public void stop(String reason) {
	}

	public void registerChannel(String channel) {
	}

	public void unregisterChannel(String channel) {
	}

	public Collection<String> getChannels() {
		return null;
	}

	public String getGameVersion() {
		return null;
	}

	public int getProtocolVersion() {
		return 0;
	}

	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
		return null;
	}

	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
		return null;
	}

	/**
	 * This stub gives null, where BungeeCord gives a working task scheduler for plugins.
	 */
	public TaskScheduler getScheduler() {
		return null;
	}

	/**
	 * Broadcasts reach no one in this stub, unlike BungeeCord, which sends the message to every
	 * online player.
	 */
	public void broadcast(String message) {
	}

	public void broadcast(BaseComponent... message) {
	}

	public void broadcast(BaseComponent message) {
	}

	public Collection<ProxiedPlayer> matchPlayer(String partialName) {
		return null;
	}

	public Title createTitle() {
		return null;
	}

	public Unsafe unsafe() {
		return null;
	}
}
