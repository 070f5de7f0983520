/*
 * Loads Messages.yml, the player-facing text for the staff, find and staff-chat commands, into
 * static fields shared across the plugin. Defaults are written only when the file does not exist,
 * so keys added here later are not merged into an existing file. The texts keep '&' colour codes,
 * and OnChat swaps them for '§' when it sends the staff-chat lines.
 */
package me.Torveza.BungeeStaffTools.Configs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.Torveza.BungeeStaffTools.Core;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Messages {

	static public Configuration config;
	static public ConfigurationProvider configp;
	static public File configfile;

	public Messages(Core plugin) {
	    if (!plugin.getDataFolder().exists()) {
	      plugin.getDataFolder().mkdir();
	    }
	    configfile = new File(plugin.getDataFolder(), "Messages.yml");
	    if (!configfile.exists()) {
	      try {
	        configfile.createNewFile();
	        config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configfile);
	        
	        // Multi-line messages are stored as YAML lists with one string per entry, and empty
	        // strings serve as blank lines.
	        ArrayList<String> online = new ArrayList<String>();
	        online.add("&aCurrent Online Staff");
	        online.add("");
	        online.add("  %username% &e> %servername%");
	        online.add("");
	        config.set("Commands.Staff.Online", online);
	        
	        ArrayList<String> offline = new ArrayList<String>();
	        offline.add("&aThere are current no staff online!");
	        config.set("Commands.Staff.Offline", offline);
	        
	        config.set("Commands.Find.Usage", "&cUsage: /find <playername or keyword>");
	        // The '3' in this text is fixed and does not follow Commands.Find.Keyword-Minimal in
	        // Settings.yml.
	        config.set("Commands.Find.Keyword-Too-Little", "&cKeywords must be greater than 3 characters!");
	        
	        ArrayList<String> found = new ArrayList<String>();
	        found.add("&cFinding online players with the key-word &6'%args%'&c...");
	        found.add("");
	        found.add("  &c%username% &e> &6%servername%");
	        found.add("");
	        config.set("Commands.Find.Found", found);
	        
	        ArrayList<String> noMatch = new ArrayList<String>();
	        noMatch.add("&cCannot find any online players with the key-word &6'%args%'&c...");
	        config.set("Commands.Find.No-Match", noMatch);
	        
	        // OnChat reads Unmute-Required, Removed-Override and Format. The Override and Muted
	        // pairs each have an Enable text and a Disable text.
	        config.set("Commands.StaffChat.Usage", "&cUsage: /sc <!toggle,!mute,'message'>");
	        config.set("Commands.StaffChat.Unmute-Required", "&cYou have staff chat muted! Unmute staff chat.");

	        config.set("Commands.StaffChat.Override.Enable", "&aYou have enabled staff chat chat override.");
	        config.set("Commands.StaffChat.Override.Disable", "&cYou have disabled staff chat chat override.");

	        config.set("Commands.StaffChat.Muted.Enable", "&cYou have muted staff chat.");
	        config.set("Commands.StaffChat.Muted.Disable", "&aYou have unmuted staff chat.");

	        config.set("Commands.StaffChat.Removed-Override", "&eStaff chat override has been removed.");
	        // OnChat fills %server% and %staff% from the player's staffMap entry, or the plain name
	        // and server for a player with no rank, and %message% from the chat text.
	        config.set("Commands.StaffChat.Format", "&6&lStaff &a%server%&f&l> %staff%&8» &f%message%");
	        
	        // Writes the defaults through the static configfile and config assigned above, so both
	        // must be set before this call.
	        saveSettings();
	        } 
	      catch (IOException e) {
	        throw new RuntimeException("Unable to create configuration file", e);
	        }
	      }

	    // A new file and an existing file are both read back here, so config always reflects the
	    // file on disk. A read failure stops construction with a RuntimeException.
	    try {
	      config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configfile);
	      } catch (IOException e) {
	      throw new RuntimeException("Unable to load configuration file", e);
	      }
	    }

	  /**
	   * On an IOException the stack trace is printed and the previous config stays in use. plugin
	   * is only read when configfile is still null, as it is before the constructor has run.
	   */
	  static public void reloadSettings(Core plugin)
	  {
	    try {
	      if (configfile != null) {
	        config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configfile);
	        } else {
	        configfile = new File(plugin.getDataFolder(), "Messages.yml");
	        config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configfile);
	        }
	      } catch (IOException e) {
	      e.printStackTrace();
	      }
	    }

	  /**
	   * Write failures are only printed, which leaves edits in memory but not on disk.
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
