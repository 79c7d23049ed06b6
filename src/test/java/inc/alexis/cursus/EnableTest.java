package inc.alexis.cursus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import inc.alexis.cursus.model.CCTracked;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.junit.Test;

public class EnableTest extends Host {

    @Test
    public void enableWritesDefaultsBuildsTablesAndKeepsRowsOverRestarts() throws Exception {
        File folder = Files.createTempDirectory("cc").toFile();
        enable(folder);
        File data = new File(folder, "plugins/CC");
        FileConfiguration saved = new FileConfiguration(new File(data, "config.yml"));
        assertFalse(saved.getBoolean("SQLite.rebuild"));
        assertEquals("SQLite", saved.getString("SQL.type"));
        assertTrue(saved.getBoolean("cc.creeper.breakblocks"));
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(data, "data.base"))) {
            ResultSet rs = c.getMetaData().getTables(null, null, "%", null);
            int tables = 0;
            while (rs.next()) if (rs.getString(3).matches("CCPlayer|CCTracked")) tables++;
            assertEquals(2, tables);
        }
        Player bob = join("bob", 0.5, 0.5, 0);
        assertTrue(server.dispatchCommand(server.getConsoleSender(), "cc curse player bob pig"));
        CCTracked ct = new CCTracked();
        ct.setUid("a-mob");
        ct.setType("mob");
        ct.setCtype("ender");
        cc.getDatabase().insert(ct);
        server.shutdown();

        enable(folder);
        assertEquals("pig", cc.getCursedlist().getWhere("uid", bob.getUniqueId().toString()).getCurse());
        assertEquals("ender", cc.getTrackedlist().getWhere("uid", "a-mob").getCtype());
    }
}
