/*
 * Plugin entry point. On enable it stores itself in the static plugin field, loads the settings,
 * messages and data configs, and then registers the three commands and four listeners with the
 * proxy's plugin manager. The configs are created first, so they are in place before any command
 * or event can run.
 */
package me.Torveza.BungeeStaffTools;

import me.Torveza.BungeeStaffTools.Commands.CommandFind;
import me.Torveza.BungeeStaffTools.Commands.CommandStaff;
import me.Torveza.BungeeStaffTools.Commands.CommandStaffChat;
import me.Torveza.BungeeStaffTools.Configs.Data;
import me.Torveza.BungeeStaffTools.Configs.Messages;
import me.Torveza.BungeeStaffTools.Configs.Settings;
import me.Torveza.BungeeStaffTools.Listeners.OnChat;
import me.Torveza.BungeeStaffTools.Listeners.OnJoin;
import me.Torveza.BungeeStaffTools.Listeners.OnQuit;
import me.Torveza.BungeeStaffTools.Listeners.OnServerSwitch;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

public class Core extends Plugin{

	/**
	 * Static handle passed to the reload calls in CommandStaff; it is set on enable and cleared on
	 * disable.
	 */
	public static Core plugin;
	
	public void onEnable(){
		plugin = this;
		
		new Settings(this);
		new Messages(this);
		new Data(this);
		
		PluginManager pm = ProxyServer.getInstance().getPluginManager();
		
		pm.registerCommand(this, new CommandFind());
		pm.registerCommand(this, new CommandStaff());
		pm.registerCommand(this, new CommandStaffChat());
		
		pm.registerListener(this, new OnChat());
		pm.registerListener(this, new OnJoin());
		pm.registerListener(this, new OnQuit());
		pm.registerListener(this, new OnServerSwitch());
	}

	public void onDisable(){
		plugin = null;
	}
}
