/*
 * Handles /staff. With no arguments it lists unhidden staff from the static staffMap, or sends the
 * offline lines when the staffOnline counter is zero or below. "hide" toggles the sender's entry
 * in OnJoin.staffHideEnabled, saves it to the data file and adjusts the counter. "reload" reloads
 * the messages and settings configs. staffMap is not written in this class, so the list shows
 * whatever other code has stored there.
 */
package me.Torveza.BungeeStaffTools.Commands;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.Torveza.BungeeStaffTools.Configs.Data;
import me.Torveza.BungeeStaffTools.Configs.Messages;
import me.Torveza.BungeeStaffTools.Configs.Settings;
import me.Torveza.BungeeStaffTools.Core;
import me.Torveza.BungeeStaffTools.Listeners.OnJoin;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class CommandStaff extends Command{

	public CommandStaff(){
		// Registered as "staff", guarded by its permission node, with no aliases.
		super("staff", "bungeestafftools.command.staff");
	}
	
	/**
	 * The no-argument branch checks this counter rather than staffMap's size; toggling hide adds
	 * or subtracts one.
	 */
	public static int staffOnline = 0;
	// Values are stored as "username#####servername"
	public static HashMap<UUID, String> staffMap = new HashMap<UUID, String>();

	@Override
	public void execute(CommandSender sender, String[] args) {
		if(!(sender instanceof ProxiedPlayer)){

			sender.sendMessage(new TextComponent("You must be a player to run this command!"));
			
			return;
		}
		
		ProxiedPlayer p = (ProxiedPlayer) sender;
		
		if(args.length == 0){
			if(staffOnline <= 0){
				List<String> offline = Messages.config.getStringList("Commands.Staff.Offline");
				
				for(int i = 0; i < offline.size(); i++){
					p.sendMessage(new TextComponent(offline.get(i).replaceAll("&", "§")));
				}
				
				return;
			}else{
				List<String> online = Messages.config.getStringList("Commands.Staff.Online");
				
				for(int i = 0; i < online.size(); i++){
					// Lines with a placeholder are sent once per unhidden staff member; other
					// lines are sent once.
					if(online.get(i).contains("%username%") || online.get(i).contains("%servername%")){
						
						for(UUID uuid : staffMap.keySet()){
							if(!OnJoin.staffHideEnabled.containsKey(uuid)){
								// Splitting gives username then server; "mod1#####lobby" yields
								// "mod1" and "lobby".
								String[] spl = staffMap.get(uuid).split("#####");
								
								String username = spl[0];
								String server = spl[1];
								
								p.sendMessage(new TextComponent(online.get(i).replaceAll("&", "§").replaceAll("%username%", username).replaceAll("%servername%", server)));
							}
						}
					}else{
						p.sendMessage(new TextComponent(online.get(i).replaceAll("&", "§")));
					}
				}
			}
			
			return;
		}

		if(args.length >= 1){
			if(args[0].equalsIgnoreCase("hide")){
				if(!p.hasPermission("bungeestafftools.command.staffhide")){
					p.sendMessage(new TextComponent("No Permission"));
					return;
				}
				
				// A present key means the player is currently hidden, so this branch unhides them:
				// it removes the entry and saves false to the data file so they are listed again.
				if(OnJoin.staffHideEnabled.containsKey(p.getUniqueId())){
					OnJoin.staffHideEnabled.remove(p.getUniqueId());
					Data.config.set(p.getUniqueId().toString() + ".Staff-Hide-Enabled", false);
					Data.saveSettings();
					
					p.sendMessage(new TextComponent("Toggled off"));
					
					staffOnline++;
				}else{
					OnJoin.staffHideEnabled.put(p.getUniqueId(), true);
					Data.config.set(p.getUniqueId().toString() + ".Staff-Hide-Enabled", true);
					Data.saveSettings();
					
					p.sendMessage(new TextComponent("Toggled on"));
					
					staffOnline--;
				}
			}else if(args[0].equalsIgnoreCase("reload")){
				if(!p.hasPermission("bungeestafftools.command.staffreload")){
					p.sendMessage(new TextComponent("No Permission"));
					
					return;
				}
				
				// Only messages and settings are reloaded; the data file is left as it is.
				Messages.reloadSettings(Core.plugin);
				Settings.reloadSettings(Core.plugin);
			}
				
			return;
		}
	}
}
