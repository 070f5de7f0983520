/*
 * Loads Data.yml from the plugin's data folder into static fields shared across the plugin,
 * creating an empty file on first run. The constructor must run before anything reads Data.config.
 * OnJoin writes per-player keys of the form '<uuid>.Staff-Hide-Enabled' and calls saveSettings to
 * persist them. reloadSettings and saveSettings both reuse the static configfile, so every caller
 * shares one in-memory copy.
 */
package me.Torveza.BungeeStaffTools.Configs;

import java.io.File;
import java.io.IOException;

import me.Torveza.BungeeStaffTools.Core;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Data {
	static public Configuration config;
	static public ConfigurationProvider configp;
	static public File configfile;
	static public int CalanderPunishmentDeduction = 0;
	static public boolean RedisEnabled = false;
	static public boolean RedisMain = false;
	static public boolean DiscordEnabled = false;
	static public String DiscordToken = null;

	/**
	 * A failure to create or load Data.yml aborts with a RuntimeException.
	 */
	public Data(Core plugin) {
	    if (!plugin.getDataFolder().exists()) {
	      plugin.getDataFolder().mkdir();
	    }
	    configfile = new File(plugin.getDataFolder(), "Data.yml");
	    if (!configfile.exists()) {
	      try {
	        configfile.createNewFile();
	        config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configfile);

	        } 
	      catch (IOException e) {
	        throw new RuntimeException("Unable to create configuration file", e);
	        }
	      }

	    // The file is read here for both the new and the existing case, so config holds what is on
	    // disk.
	    try {
	      config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configfile);
	      } catch (IOException e) {
	      throw new RuntimeException("Unable to load configuration file", e);
	      }
	    }

	  /**
	   * A failed load only prints the stack trace and leaves the previous config in place. plugin
	   * is used only when configfile is still null.
	   */
	  static public void reloadSettings(Core plugin)
	  {
	    try {
	      if (configfile != null) {
	        config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configfile);
	        } else {
	        configfile = new File(plugin.getDataFolder(), "Data.yml");
	        config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configfile);
	        }
	      } catch (IOException e) {
	      e.printStackTrace();
	      }
	    }

	  /**
	   * An IOException is only printed, so unsaved changes stay in memory and never reach the
	   * file.
	   */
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
