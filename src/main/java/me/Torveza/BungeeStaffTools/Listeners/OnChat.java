/*
 * Routes staff chat on the proxy. A player with the staffchat permission can send a single message
 * by prefixing it with '!', and a player in CommandStaffChat.toggled has every non-command message
 * redirected. Both paths cancel the normal chat and build the line from the
 * Commands.StaffChat.Format message and the sender's staffMap entry. The line goes to each online
 * player who holds the permission and is not in CommandStaffChat.ignoreChat. The first path
 * requires the player not to be toggled, so the two paths never both run for one event.
 */
package me.Torveza.BungeeStaffTools.Listeners;

import me.Torveza.BungeeStaffTools.Commands.CommandStaff;
import me.Torveza.BungeeStaffTools.Commands.CommandStaffChat;
import me.Torveza.BungeeStaffTools.Configs.Messages;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class OnChat implements Listener {
    @EventHandler
    public void onChat(ChatEvent e) {
    	// The cast assumes every ChatEvent sender is a player.
    	ProxiedPlayer p = (ProxiedPlayer)e.getSender();
    	
    	if(p.hasPermission("bungeestafftools.command.staffchat")) {
    		if(!CommandStaffChat.toggled.contains(p.getUniqueId()) && !CommandStaffChat.ignoreChat.contains(p.getUniqueId())) {
    	    	// The '!' is dropped before the text goes into %message%, so '!hi' is sent as
    	    	// 'hi'.
    	    	if(e.getMessage().startsWith("!")) {
    	    		e.setCancelled(true);
    	        	String staffEntry = CommandStaff.staffMap.getOrDefault(p.getUniqueId(), p.getName() + "#####" + p.getServer().getInfo().getName());
    	        	// staffMap values have the form "<coloured name>#####<coloured server>", as
    	        	// built by OnJoin and OnServerSwitch, and a player with no rank gets the plain
    	        	// name and server. [0] is the name and [1] is the server.
    	        	String[] staffform = staffEntry.split("#####");
    	        	String username = staffform[0];
    	        	String server = staffform[1];
    	    		// The '&' to '§' swap runs after %message% is filled, so colour codes typed by
    	    		// the sender are applied too.
    	    		String chat = Messages.config.getString("Commands.StaffChat.Format").replaceAll("%server%", server).replaceAll("%staff%", username).replace("%message%", e.getMessage().substring(1)).replaceAll("&", "§");
    	    		if(CommandStaffChat.ignoreChat.contains(p.getUniqueId())) {
    	    			p.sendMessage(new TextComponent(Messages.config.getString("Commands.StaffChat.Unmute-Required").replaceAll("&", "§")));
    	    			return;
    	    		}
    	    		// The sender also receives their own line if they pass the same checks.
    	    		for(ProxiedPlayer online : ProxyServer.getInstance().getPlayers()) {
    	    			if(online.hasPermission("bungeestafftools.command.staffchat")) {
    	    				if(!CommandStaffChat.ignoreChat.contains(online.getUniqueId())) {
    	    					online.sendMessage(new TextComponent(chat));
    	    				}
    	    			}
    	    		}
    	    	}
    		}
    	}
    	if(CommandStaffChat.toggled.contains(p.getUniqueId())) {
	    	// Commands still reach the server while toggled, because ChatEvent also carries lines
	    	// that start with '/'.
	    	if(e.getMessage().startsWith("/")) {
	    		return;
	    	} else {
	    		// A muted player loses the toggle, and their message is cancelled without being
	    		// sent anywhere.
	    		if(CommandStaffChat.ignoreChat.contains(p.getUniqueId())) {
	    			e.setCancelled(true);
	    			CommandStaffChat.toggled.remove(p.getUniqueId());
	    			p.sendMessage(new TextComponent(Messages.config.getString("Commands.StaffChat.Removed-Override").replaceAll("&", "§")));
	    			return;
	    		}
	    		e.setCancelled(true);
	        	String staffEntry = CommandStaff.staffMap.getOrDefault(p.getUniqueId(), p.getName() + "#####" + p.getServer().getInfo().getName());
	        	String[] staffform = staffEntry.split("#####");
	        	String username = staffform[0];
	        	String server = staffform[1];
	    		// Here the whole message is used, so a toggled player's '!hi' is sent with the
	    		// '!'.
	    		String chat = Messages.config.getString("Commands.StaffChat.Format").replaceAll("%server%", server).replaceAll("%staff%", username).replace("%message%", e.getMessage()).replaceAll("&", "§");
	    		if(CommandStaffChat.ignoreChat.contains(p.getUniqueId())) {
	    			p.sendMessage(new TextComponent(Messages.config.getString("Commands.StaffChat.Unmute-Required").replaceAll("&", "§")));
	    			return;
	    		}
	    		for(ProxiedPlayer online : ProxyServer.getInstance().getPlayers()) {
	    			if(online.hasPermission("bungeestafftools.command.staffchat")) {
	    				if(!CommandStaffChat.ignoreChat.contains(online.getUniqueId())) {
	    					online.sendMessage(new TextComponent(chat));
	    				}
	    			}
	    		}
	    		return;
	    	}
    	}
    }
}
