package me.Torveza.BungeeStaffTools.Listeners;

import me.Torveza.BungeeStaffTools.Commands.CommandStaff;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class OnQuit implements Listener {
	@EventHandler
	public void onQuit(PlayerDisconnectEvent e) {
		ProxiedPlayer p = e.getPlayer();
		// Only visible players with a staffMap entry lower staffOnline, by one each. Hidden staff
		// were taken off the count when they hid or joined.
		if(CommandStaff.staffMap.containsKey(p.getUniqueId())) {
			CommandStaff.staffMap.remove(p.getUniqueId());
			if(!OnJoin.staffHideEnabled.containsKey(p.getUniqueId())) {
				CommandStaff.staffOnline--;
			}
		}
	}
}
