/*
 * After a switch, this refreshes the staffMap entry of a player who already has one, so the server
 * part names the server the player is now on. It uses the same rank colours and key order as
 * OnJoin. Players without an entry are ignored, and staffOnline is not changed.
 */
package me.Torveza.BungeeStaffTools.Listeners;

import java.util.ArrayList;
import java.util.List;

import me.Torveza.BungeeStaffTools.Commands.CommandStaff;
import me.Torveza.BungeeStaffTools.Configs.Settings;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class OnServerSwitch implements Listener {
	@EventHandler
	public void onServerSwitch(ServerSwitchEvent e) {
		ProxiedPlayer p = e.getPlayer();
		
		if(CommandStaff.staffMap.containsKey(p.getUniqueId())) {

			List<String> ranks = new ArrayList<String>();
			for(String name : Settings.config.getSection("Ranks").getKeys()) {
				ranks.add(name);
			}
			for(int r = 0; r < ranks.size(); r++) {
				if(p.hasPermission("bungeestafftools.stafftype." + ranks.get(r))) {
					// Printed to the proxy console once for each matching rank.
					System.out.println(p.getName() + "has bungeestafftools.stafftype." + ranks.get(r));
					String username = Settings.config.getString("Ranks." + ranks.get(r) + ".Username-Color").replaceAll("&", "§") + p.getName();
					// p.getServer() already names the new server by the time ServerSwitchEvent
					// fires.
					String server = Settings.config.getString("Ranks." + ranks.get(r) + ".Server-Color").replaceAll("&", "§") + p.getServer().getInfo().getName();
					CommandStaff.staffMap.remove(p.getUniqueId());
					CommandStaff.staffMap.put(p.getUniqueId(), username + "#####" + server);
				}
			}
		}
	}
}
