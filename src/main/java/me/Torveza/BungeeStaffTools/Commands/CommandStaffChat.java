/*
 * Handles /staffchat (alias /sc) with two per-player toggles kept in static lists. "!toggle" adds
 * or removes the sender from toggled. "!mute" adds or removes them from ignoreChat and also drops
 * them from toggled. Any other arguments are joined into one message, formatted with the sender's
 * staffMap name and server, and sent to every online player who holds the staffchat permission and
 * has not muted it. A muted sender cannot toggle or send until they unmute.
 */
package me.Torveza.BungeeStaffTools.Commands;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;

import me.Torveza.BungeeStaffTools.Configs.Messages;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class CommandStaffChat extends Command {
	
	public CommandStaffChat() {
		super("staffchat", "bungeestafftools.command.staffchat", new String[]{"sc"});
	}
	
	/**
	 * UUIDs of players with the staff chat override on; public and static so other classes can
	 * read it.
	 */
	public static ArrayList<UUID> toggled = new ArrayList<UUID>();
	/**
	 * UUIDs of players who muted staff chat; they neither receive nor send staff messages through
	 * this command.
	 */
	public static ArrayList<UUID> ignoreChat = new ArrayList<UUID>();

	@Override
	public void execute(CommandSender sender, String[] args) {
		if(!(sender instanceof ProxiedPlayer)){

			sender.sendMessage(new TextComponent("You must be a player to run this command!"));
			
			return;
		}
		
		ProxiedPlayer p = (ProxiedPlayer) sender;
		
		if(args.length == 0){
			p.sendMessage(new TextComponent(Messages.config.getString("Commands.StaffChat.Usage").replaceAll("&", "§")));
			
			return;
		}
		
		if(args.length >= 1){
			if(args[0].equalsIgnoreCase("!toggle")){
				// A muted player must unmute first, so this command does not give them the
				// override.
				if(ignoreChat.contains(p.getUniqueId())){
					p.sendMessage(new TextComponent(Messages.config.getString("Commands.StaffChat.Unmute-Required").replaceAll("&", "§")));
					return;
				}
				
				if(toggled.contains(p.getUniqueId())){
					toggled.remove(p.getUniqueId());
					p.sendMessage(new TextComponent(Messages.config.getString("Commands.StaffChat.Override.Disable").replaceAll("&", "§")));
				}else{
					toggled.add(p.getUniqueId());
					p.sendMessage(new TextComponent(Messages.config.getString("Commands.StaffChat.Override.Enable").replaceAll("&", "§")));
				}
			}else if(args[0].equalsIgnoreCase("!mute")){
				if(ignoreChat.contains(p.getUniqueId())){
					ignoreChat.remove(p.getUniqueId());
					p.sendMessage(new TextComponent(Messages.config.getString("Commands.StaffChat.Muted.Disable").replaceAll("&", "§")));
				}else{
					ignoreChat.add(p.getUniqueId());
					p.sendMessage(new TextComponent(Messages.config.getString("Commands.StaffChat.Muted.Enable").replaceAll("&", "§")));
					
					// Muting staff chat also drops the chat override
					if(toggled.contains(p.getUniqueId())){
						toggled.remove(p.getUniqueId());
						p.sendMessage(new TextComponent(Messages.config.getString("Commands.StaffChat.Removed-Override").replaceAll("&", "§")));
					}
				}
			}else{
				String message = "";
				
				// Each argument is followed by a space, so the arguments "hi" and "all" become "hi
				// all " with a trailing space.
				for(int i = 0; i != args.length; i++){
					message += args[i] + " ";
				}
				
				// The staffMap entry in "username#####servername" form, or the plain name and server
				// for a sender with no rank.
				String[] form = CommandStaff.staffMap.getOrDefault(p.getUniqueId(), p.getName() + "#####" + p.getServer().getInfo().getName()).split("#####");
				
				String username = form[0];
				String server = form[1];
				
				// Only the message is quoted, because '$' or '\' in player text would otherwise
				// break replaceAll. Colour codes are converted last, so an '&' typed in the
				// message also becomes a colour code.
				String chat = Messages.config.getString("Commands.StaffChat.Format").replaceAll("%server%", server).replaceAll("%staff%", username).replaceAll("%message%", Matcher.quoteReplacement(message)).replaceAll("&", "§");
				
				// This check runs after the format is built, so a muted sender's text is dropped
				// without being sent.
				if(ignoreChat.contains(p.getUniqueId())){
					p.sendMessage(new TextComponent(Messages.config.getString("Commands.StaffChat.Unmute-Required").replaceAll("&", "§")));
					return;
				}
				
				for(ProxiedPlayer online : ProxyServer.getInstance().getPlayers()){
					// Recipients are chosen by the same node that guards the command, so the
					// sender also receives their own message.
					if(online.hasPermission("bungeestafftools.command.staffchat")){
						if(!ignoreChat.contains(online.getUniqueId())){
							online.sendMessage(new TextComponent(chat));
						}
					}
				}
			}
		}
	}
}
