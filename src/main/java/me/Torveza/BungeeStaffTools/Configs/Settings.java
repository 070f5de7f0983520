/*
 * Loads Settings.yml into static fields and writes defaults on first run: a 'Ranks' section whose
 * keys are rank names, each with Username-Color and Server-Color codes, and the find keyword
 * minimum. OnJoin and OnServerSwitch walk the Ranks keys and match a player against the permission
 * 'bungeestafftools.stafftype.<rank>'. They then prefix the player and server names with that
 * rank's colours. reloadSettings and saveSettings act on the same static config and file.
 */
package me.Torveza.BungeeStaffTools.Configs;

import java.io.File;
import java.io.IOException;

import me.Torveza.BungeeStaffTools.Core;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Settings {
	
	static public Configuration config;
	static public ConfigurationProvider configp;
	static public File configfile;

	public Settings(Core plugin) {
	    if (!plugin.getDataFolder().exists()) {
	      plugin.getDataFolder().mkdir();
	    }
	    configfile = new File(plugin.getDataFolder(), "Settings.yml");
	    if (!configfile.exists()) {
	      try {
	        configfile.createNewFile();
	        config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configfile);
	        
	        // With these defaults, a moderator on server 'hub' gets the staffMap value
	        // '§6<name>#####§ehub'.
	        config.set("Ranks.moderator.Username-Color", "&6");
	        config.set("Ranks.moderator.Server-Color", "&e");
	        config.set("Ranks.admin.Username-Color", "&4");
	        config.set("Ranks.admin.Server-Color", "&e");
        
	        // This value is stored separately from the 'Keyword-Too-Little' text in Messages.yml,
	        // so changing one does not change the other.
	        config.set("Commands.Find.Keyword-Minimal", 3);
	        
	        saveSettings();
	        } 
	      catch (IOException e) {
	        throw new RuntimeException("Unable to create configuration file", e);
	        }
	      }

	    try {
	      config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configfile);
	      } catch (IOException e) {
	      throw new RuntimeException("Unable to load configuration file", e);
	      }
	    }

	  /**
	   * A failed reload prints the stack trace and keeps the previous config.
	   */
	  static public void reloadSettings(Core plugin)
	  {
	    try {
	      if (configfile != null) {
	        config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configfile);
	        } else {
	        configfile = new File(plugin.getDataFolder(), "Settings.yml");
	        config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configfile);
	        }
	      } catch (IOException e) {
	      e.printStackTrace();
	      }
	    }

	  static public void saveSettings()
	  {
	    try {
	      configp = ConfigurationProvider.getProvider(YamlConfiguration.class);
	      configp.save(config, configfile);
	      } catch (IOException e) {
	      e.printStackTrace();
	      }
	    }
}
