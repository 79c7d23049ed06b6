package inc.alexis.cursus;

import com.avaje.ebean.EbeanServer;
import com.avaje.ebean.EbeanServerFactory;
import com.avaje.ebean.LogLevel;
import com.avaje.ebean.config.DataSourceConfig;
import com.avaje.ebean.config.ServerConfig;
import com.avaje.ebean.config.dbplatform.SQLitePlatform;
import com.avaje.ebeaninternal.api.SpiEbeanServer;
import com.avaje.ebeaninternal.server.ddl.DdlGenerator;
import com.avaje.ebeaninternal.server.lib.sql.TransactionIsolation;

import java.util.List;

import javax.persistence.PersistenceException;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Opens the plugin's Ebean database for the entity classes that a subclass names.
 */
public abstract class BeanBase {

    private final JavaPlugin plugin;
    private EbeanServer database;

    public BeanBase(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    protected abstract List<Class<?>> getDatabaseClasses();

    /**
     * With rebuild the tables are dropped and built anew; without it the data stays and only
     * tables that are missing are built.
     */
    public void initializeDatabase(String driver, String url, String user, String password, String isolation, boolean logging, boolean rebuild) {
        DataSourceConfig ds = new DataSourceConfig();
        ds.setDriver(driver);
        ds.setUrl(url);
        ds.setUsername(user);
        ds.setPassword(password);
        ds.setIsolationLevel(TransactionIsolation.getLevel(isolation));

        ServerConfig config = new ServerConfig();
        // Ebean keeps one connection pool per server name for as long as the JVM runs, so the name
        // carries a hash of the URL: enabling again on another database must not reuse the old pool.
        config.setName(plugin.getName() + Integer.toHexString(url.hashCode()));
        config.setDefaultServer(false);
        config.setRegister(false);
        config.setDataSourceConfig(ds);
        config.setClasses(getDatabaseClasses());
        config.setLoggingToJavaLogger(true);
        config.setLoggingLevel(logging ? LogLevel.SQL : LogLevel.NONE);
        if (driver.equals("org.sqlite.JDBC")) {
            SQLitePlatform platform = new SQLitePlatform();
            // SQLite numbers an integer primary key by itself and takes no identity word before it
            platform.getDbDdlSyntax().setIdentity("");
            config.setDatabasePlatform(platform);
        }

        database = EbeanServerFactory.create(config);

        DdlGenerator gen = ((SpiEbeanServer) database).getDdlGenerator();
        if (rebuild) {
            gen.runScript(true, gen.generateDropDdl());
            gen.runScript(false, gen.generateCreateDdl());
        } else if (!hasTables()) {
            // Only the statements of tables that exist already fail, and those failures are expected
            gen.runScript(true, gen.generateCreateDdl());
        }
    }

    private boolean hasTables() {
        for (Class<?> c : getDatabaseClasses()) {
            try {
                database.find(c).findRowCount();
            } catch (PersistenceException e) {
                return false;
            }
        }
        return true;
    }

    public EbeanServer getDatabase() {
        return database;
    }
}
