/*
 * Handles the /find command for players. It lowercases the keyword and checks it against a
 * configured minimum length. It then refreshes a shared UUID-to-lowercase-name cache from every
 * connected player and collects those whose name contains the keyword and who are not in OnJoin's
 * hide map. The matches go to the requester through the configured message lines, or the no-match
 * lines are sent when none qualify.
 */
package me.Torveza.BungeeStaffTools.Commands;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import me.Torveza.BungeeStaffTools.Configs.Messages;
import me.Torveza.BungeeStaffTools.Configs.Settings;
import me.Torveza.BungeeStaffTools.Listeners.OnJoin;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class CommandFind extends Command {
	
	public CommandFind(){
		// Registered as "find", guarded by its permission node, with "player" as an alias.
		super("find", "bungeestafftools.command.find", new String[]{"player"});
	}
	
	/**
	 * Maps each player's UUID to the lowercased name recorded at the latest /find; a concurrent
	 * map since it is static and shared across command runs.
	 */
	public static ConcurrentHashMap<UUID, String> toNameCache = new ConcurrentHashMap<UUID, String>();
	
	@Override
	public void execute(CommandSender sender, String[] args) {
		if(!(sender instanceof ProxiedPlayer)){

			sender.sendMessage(new TextComponent("You must be a player to run this command!"));
			
			return;
		}
		
		ProxiedPlayer p = (ProxiedPlayer) sender;
		
		if(args.length == 0){
			p.sendMessage(new TextComponent(Messages.config.getString("Commands.Find.Usage").replaceAll("&", "§")));

			return;
		}
		
		if(args.length >= 1){
			// A keyword shorter than the configured minimum is rejected; with a minimum of 3, "ab"
			// fails and "abc" passes.
			if(!(args[0].length() >= Settings.config.getInt("Commands.Find.Keyword-Minimal"))){
				p.sendMessage(new TextComponent(Messages.config.getString("Commands.Find.Keyword-Too-Little").replaceAll("&", "§")));
				return;
			}
			
			String keyword = args[0].toLowerCase();
			
			List<UUID> players = new ArrayList<UUID>();
			
			for(ProxiedPlayer pl : ProxyServer.getInstance().getPlayers()){
				players.add(pl.getUniqueId());
				// Refreshing the cache here means the match loop below reads current names.
				toNameCache.put(pl.getUniqueId(), pl.getName().toLowerCase());
			}
			
			List<UUID> keywordPlayers = new ArrayList<UUID>();
			
			// Hidden staff members are never listed
			for(UUID uuid : players){
				if(toNameCache.get(uuid).toLowerCase().contains(keyword) && !OnJoin.staffHideEnabled.containsKey(uuid)){
					keywordPlayers.add(uuid);
				}
			}
			
			if(keywordPlayers.isEmpty()){
				List<String> noMatch = Messages.config.getStringList("Commands.Find.No-Match");
				
				for(String nM : noMatch){
					// quoteReplacement keeps a '$' or '\' in the typed keyword from being read as
					// a group reference by replaceAll.
					p.sendMessage(new TextComponent(nM.replaceAll("&", "§").replaceAll("%args%", Matcher.quoteReplacement(args[0]))));
				}

				return;
			}else{
				List<String> match = Messages.config.getStringList("Commands.Find.Found");
				
				for(String m : match){
					// A line holding a player placeholder is repeated once per match, filled from
					// the live player and their current server; other lines are sent once with
					// %args% replaced.
					if(m.contains("%username%") || m.contains("%servername%")){
						for(UUID uuid : keywordPlayers){
							p.sendMessage(new TextComponent(m.replaceAll("&", "§").replaceAll("%username%", ProxyServer.getInstance().getPlayer(uuid).getName()).replaceAll("%servername%", ProxyServer.getInstance().getPlayer(uuid).getServer().getInfo().getName())));
						}
					}else{
						p.sendMessage(new TextComponent(m.replaceAll("&", "§").replaceAll("%args%", Matcher.quoteReplacement(args[0]))));
					}
				}

				return;
			}
		}
	}
}
