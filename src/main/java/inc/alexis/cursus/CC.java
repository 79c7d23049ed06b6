package inc.alexis.cursus;

import com.avaje.ebean.EbeanServer;

import inc.alexis.cursus.listener.InflictCurseEvent;
import inc.alexis.cursus.listener.ItemIdListener;
import inc.alexis.cursus.listener.PlayerListener;
import inc.alexis.cursus.model.CCPlayer;
import inc.alexis.cursus.model.CCTracked;
import inc.alexis.cursus.model.lists.CCPlayerList;
import inc.alexis.cursus.model.lists.CCTrackedList;
import inc.alexis.cursus.threads.ClumThread;
import inc.alexis.cursus.threads.CreeperThread;
import inc.alexis.cursus.threads.EnderThread;
import inc.alexis.cursus.threads.JumperThread;
import inc.alexis.cursus.threads.PigThread;
import inc.alexis.cursus.threads.UndeadThread;
import inc.alexis.cursus.threads.VampireThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. It owns the database handle and the in-memory lists of tracked and cursed
 * entries, which are loaded once at enable.
 */
public class CC extends JavaPlugin {
    
    /**
     * This stays null until onEnable runs initDatabase, so getDatabase cannot be used before then.
     */
    private BeanBase bean = null;
    private CCTrackedList trackedlist;
    private CCPlayerList cursedlist;

    @Override
    public void onEnable() {
        //config
        getConfig().addDefault("SQL.type", "SQLite");
        getConfig().addDefault("SQL.available", new String[] {"SQLite", "MySQL"});
        getConfig().addDefault("SQLite.path", "data.base");
        getConfig().addDefault("SQLite.rebuild", true);
        getConfig().addDefault("MySQL.host", "localhost");
        getConfig().addDefault("MySQL.base", "base");
        getConfig().addDefault("MySQL.port", "3306");
        getConfig().addDefault("MySQL.user", "root");
        getConfig().addDefault("MySQL.pass", "changeme");
        getConfig().addDefault("MySQL.rebuild", true);
        getConfig().addDefault("cc.directcurse.bylook", true);
        getConfig().addDefault("cc.directcurse.byargument", true);
        getConfig().addDefault("cc.visiblecurse.onitems", false);
        getConfig().addDefault("cc.visiblecurse.onmobs", false);
        getConfig().addDefault("cc.visiblecurse.onplayers", false);
        getConfig().addDefault("cc.undead.onapples", true);
        getConfig().addDefault("cc.undead.onmobs", true);
        getConfig().addDefault("cc.creeper.breakblocks", true);
        
        // Missing keys are copied from the defaults above, and values an admin already set are
        // kept.
        getConfig().options().copyDefaults(true);
        // This is written after copyDefaults so the list always shows the two supported types,
        // overriding any edit in the file.
        getConfig().set("SQL.available", new String[] {"SQLite", "MySQL"});
        saveConfig();
        
        //commands
        getCommand("cc").setExecutor(new CRC(this));
        getCommand("cc").setTabCompleter(new CRT());
        
        //listeners
        getServer().getPluginManager().registerEvents(new InflictCurseEvent(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new ItemIdListener(this), this);
        
        //database
        initDatabase();
        initTables();
        
        //curses
        
        initCurses();
    }
    
    private void initDatabase() {
        bean = new BeanBase(this) {

            @Override
            protected List<Class<?>> getDatabaseClasses() {
                List<Class<?>> list = new ArrayList<>();

                list.add(CCTracked.class);
                list.add(CCPlayer.class);

                return list;
            }
        };
        // Only the exact, case-sensitive value "MySQL" selects MySQL; any other value falls
        // through to SQLite.
        if (this.getConfig().getString("SQL.type").equals("MySQL")) {
            bean.initializeDatabase(
                "com.mysql.jdbc.Driver",
                "jdbc:mysql://" + this.getConfig().getString("MySQL.host") + ":" + this.getConfig().getString("MySQL.port") + "/" + this.getConfig().getString("MySQL.base"),
                this.getConfig().getString("MySQL.user"),
                this.getConfig().getString("MySQL.pass"),
                "SERIALIZABLE",
                true,
                this.getConfig().getBoolean("MySQL.rebuild")
                );
                // The rebuild flag is used once and then stored as false, so later starts pass
                // false unless it is set to true again in the config.
                this.getConfig().set("MySQL.rebuild", false);
        } else {
            // The SQLite file sits inside the plugin's data folder under the configured name,
            // "data.base" by default.
            bean.initializeDatabase(
                "org.sqlite.JDBC",
                "jdbc:sqlite:" + this.getDataFolder().getPath() + File.separator + this.getConfig().getString("SQLite.path"),
                "root",
                "",
                "SERIALIZABLE",
                true,
                this.getConfig().getBoolean("SQLite.rebuild")
                );
            this.getConfig().set("SQLite.rebuild", false);
        }
        this.saveConfig();
    }
    /**
     * Both lists are replaced and then filled with every stored row, so from enable onward they
     * hold all rows.
     */
    private void initTables() {
        trackedlist = new CCTrackedList();
        cursedlist = new CCPlayerList();
        
        this.getDatabase().find(CCTracked.class).findList().stream().forEach(ct -> trackedlist.add(ct));
        this.getDatabase().find(CCPlayer.class).findList().stream().forEach(cp -> cursedlist.add(cp));
    }
    
    public EbeanServer getDatabase() {
        return bean.getDatabase();
    }

    public CCTrackedList getTrackedlist() {
        return trackedlist;
    }

    public CCPlayerList getCursedlist() {
        return cursedlist;
    }
    
    /**
     * Each curse has one shared thread instance, started here with this plugin and a name.
     */
    private void initCurses() {
        VampireThread.getThread().init(this, "VampireThread");
        EnderThread.getThread().init(this, "EnderThread");
        JumperThread.getThread().init(this, "JumperThread");
        PigThread.getThread().init(this, "PigThread");
        CreeperThread.getThread().init(this, "CreeperThread");
        ClumThread.getThread().init(this, "ClumThread");
        UndeadThread.getThread().init(this, "UndeadThread");
    }
    
    // Builds an invisible identifier out of random chat format codes, framed by resets
    public static String generateUID() {
        // The 21 entries are the 16 colours and 5 formats. RESET is left out so it only marks the
        // two ends.
        String[] codes = new String[]{
            ChatColor.BLACK.toString(),
            ChatColor.DARK_BLUE.toString(),
            ChatColor.DARK_GREEN.toString(),
            ChatColor.DARK_AQUA.toString(),
            ChatColor.DARK_RED.toString(),
            ChatColor.DARK_PURPLE.toString(),
            ChatColor.GOLD.toString(),
            ChatColor.GRAY.toString(),
            ChatColor.DARK_GRAY.toString(),
            ChatColor.BLUE.toString(),
            ChatColor.GREEN.toString(),
            ChatColor.AQUA.toString(),
            ChatColor.RED.toString(),
            ChatColor.LIGHT_PURPLE.toString(),
            ChatColor.YELLOW.toString(),
            ChatColor.WHITE.toString(),
            ChatColor.MAGIC.toString(),
            ChatColor.BOLD.toString(),
            ChatColor.STRIKETHROUGH.toString(),
            ChatColor.UNDERLINE.toString(),
            ChatColor.ITALIC.toString()
        };
        
        // The loop runs 21 times (u from 0 to 20), each time picking one of the 21 codes. With the
        // two resets the result is 23 codes, or 46 characters.
        Random random = new Random();
        StringBuilder uid = new StringBuilder();
        uid.append(ChatColor.RESET);
        for (int u=0;u<=20;u++)
            uid.append(codes[random.nextInt(codes.length)]);
        uid.append(ChatColor.RESET);
        return uid.toString();
    }
    
    // Reads back the identifier that generateUID wrote at the start of s, or null if there is none
    public static String getUID(String s) {
        String uid = null;
        
        // Splitting on the section sign leaves an empty piece before the first code, then one
        // piece per code, with the code character first and any following text after it.
        String[] chains = s.split(ChatColor.COLOR_CHAR+"");
        
        // Fewer than 24 pieces cannot hold the 23 codes of a full identifier, and text before the
        // first code means s does not start with one, so null is returned at once.
        if (chains.length < 24 || !chains[0].isEmpty()) return null;
        int i = 0;
        for (String chain : chains) {
            // The empty first piece is skipped, and only the 23 pieces after it are read.
            if (i++ == 0) continue;
            if (i > 24) break;
            String c = chain.isEmpty() ? "" : chain.substring(0, 1);
            // Any piece that does not start with a known code character makes the whole result
            // null.
            if (c.isEmpty() || ChatColor.getByChar(c) == null) {
                uid = null;
                break;
            }
            
            if (uid == null) uid = "";
            
            // Each code is joined with its section sign and without the text after it, so the
            // result is the form generateUID returns.
            uid += ChatColor.COLOR_CHAR + c;
        }
        
        return uid;
    }
}
