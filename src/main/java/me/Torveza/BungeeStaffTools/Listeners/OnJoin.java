/*
 * On each server connection, this records a staff member's stored hide flag and rebuilds their
 * staffMap entry for the target server from the rank colours in Settings.yml. It then recounts
 * CommandStaff.staffOnline from scratch. The full recount over online players keeps the count in
 * step with staffMap and staffHideEnabled, whatever earlier increments or decrements did.
 */
package me.Torveza.BungeeStaffTools.Listeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.Torveza.BungeeStaffTools.Commands.CommandStaff;
import me.Torveza.BungeeStaffTools.Configs.Data;
import me.Torveza.BungeeStaffTools.Configs.Settings;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class OnJoin implements Listener {
    /**
     * A player counts as hidden only when present here with the value true.
     */
    static public HashMap<UUID, Boolean> staffHideEnabled = new HashMap<UUID, Boolean>();
	@EventHandler
	public void onJoin(ServerConnectEvent e) {
		ProxiedPlayer p = e.getPlayer();
		if(p.hasPermission("bungeestafftools.command.staffhide")) {
			// A staff member with no stored flag gets false written and saved, so later joins find
			// the key.
			if(!Data.config.contains(p.getUniqueId().toString() + ".Staff-Hide-Enabled")) {
				Data.config.set(p.getUniqueId().toString() + ".Staff-Hide-Enabled", false);
				Data.saveSettings();
			} else if(Data.config.getBoolean(p.getUniqueId().toString() + ".Staff-Hide-Enabled")) {
				staffHideEnabled.put(p.getUniqueId(), true);
			}
		}
		List<String> ranks = new ArrayList<String>();
		for(String name : Settings.config.getSection("Ranks").getKeys()) {
			ranks.add(name);
		}
		// Each rank the player holds overwrites the entry, so with several ranks the last one in
		// the Ranks key order wins.
		for(int r = 0; r < ranks.size(); r++) {
			if(p.hasPermission("bungeestafftools.stafftype." + ranks.get(r))) {
				String username = Settings.config.getString("Ranks." + ranks.get(r) + ".Username-Color").replaceAll("&", "§") + p.getName();
				// getTarget is used because the player is not yet on the new server when this
				// event fires.
				String server = Settings.config.getString("Ranks." + ranks.get(r) + ".Server-Color").replaceAll("&", "§") + e.getTarget().getName();

				if(CommandStaff.staffMap.containsKey(p.getUniqueId())) {
					CommandStaff.staffMap.remove(p.getUniqueId());
				}
				CommandStaff.staffMap.put(p.getUniqueId(), username + "#####" + server);
			}
		}
		// For example, three online players in staffMap with one hidden gives a staffOnline of 2.
		int num = 0;
		for(ProxiedPlayer pls : ProxyServer.getInstance().getPlayers()) {
			if(CommandStaff.staffMap.containsKey(pls.getUniqueId())) {
				if(staffHideEnabled.containsKey(pls.getUniqueId()) && staffHideEnabled.get(pls.getUniqueId())) {
					// hidden staff are not counted
				} else {
					num++;
				}
			}
		}
		CommandStaff.staffOnline = num;
	}
}
