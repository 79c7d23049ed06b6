package inc.alexis.cursus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import inc.alexis.cursus.model.CCPlayer;
import inc.alexis.cursus.model.CCTracked;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.junit.Test;

public class EnableTest extends Host {

    private static int tables(Connection c) throws Exception {
        // JDBC metadata column 3 is the table name; the full-match regex counts only the names
        // CCPlayer and CCTracked, in that exact case.
        ResultSet rs = c.getMetaData().getTables(null, null, "%", null);
        int tables = 0;
        while (rs.next()) if (rs.getString(3).matches("CCPlayer|CCTracked")) tables++;
        return tables;
    }

    // A curse and a tracked mob stored before a restart are in both lists after it
    private void restartKeepsRows(File folder) throws Exception {
        Player bob = join("bob", 0.5, 0.5, 0);
        assertTrue(server.dispatchCommand(server.getConsoleSender(), "cc curse player bob pig"));
        CCTracked ct = new CCTracked();
        ct.setUid("a-mob");
        ct.setType("mob");
        ct.setCtype("ender");
        cc.getDatabase().insert(ct);
        // Shutting down and enabling again on the same folder means the lists must be loaded from
        // the store, not kept in memory.
        server.shutdown();

        enable(folder);
        assertEquals("pig", cc.getCursedlist().getWhere("uid", bob.getUniqueId().toString()).getCurse());
        assertEquals("ender", cc.getTrackedlist().getWhere("uid", "a-mob").getCtype());
        // Exactly one player row after the restart, so start-up did not store the curse a second
        // time.
        assertEquals(1, cc.getDatabase().find(CCPlayer.class).findList().size());
    }

    @Test
    public void enableOnSQLiteWritesDefaultsBuildsTablesAndKeepsRows() throws Exception {
        File folder = Files.createTempDirectory("cc").toFile();
        File data = new File(folder, "plugins/CC");
        data.mkdirs();
        // The config sets only undead.onmobs; the test then checks that this value survives while
        // the missing defaults are written in.
        Files.write(new File(data, "config.yml").toPath(), "cc:\n  undead:\n    onmobs: false\n".getBytes());
        enable(folder);
        FileConfiguration saved = new FileConfiguration(new File(data, "config.yml"));
        assertFalse(saved.getBoolean("SQLite.rebuild"));
        assertFalse(saved.getBoolean("cc.undead.onmobs"));
        assertTrue(saved.getBoolean("cc.creeper.breakblocks"));
        assertEquals("SQLite", saved.getString("SQL.type"));
        assertEquals(Arrays.asList("SQLite", "MySQL"), saved.getStringList("SQL.available"));
        // The SQLite file is data.base under plugins/CC in the server folder.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(data, "data.base"))) {
            assertEquals(2, tables(c));
        }
        restartKeepsRows(folder);
    }

    @Test
    public void enableOnMySQLStoresThere() throws Exception {
        File folder = Files.createTempDirectory("cc").toFile();
        File data = new File(folder, "plugins/CC");
        data.mkdirs();
        Files.write(new File(data, "config.yml").toPath(), ("SQL:\n  type: MySQL\nMySQL:\n  host: 127.0.0.1\n  port: 3306\n"
                + "  base: cctest\n  user: cc\n  pass: ccpass\n").getBytes());
        enable(folder);
        assertFalse(new FileConfiguration(new File(data, "config.yml")).getBoolean("MySQL.rebuild"));
        // With MySQL chosen, no SQLite file is created.
        assertFalse(new File(data, "data.base").exists());
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/cctest", "cc", "ccpass")) {
            assertEquals(2, tables(c));
        }
        restartKeepsRows(folder);
    }

    @Test
    public void tabCompletionFollowsPositionAndPermission() throws Exception {
        enable();
        Player bob = join("bob", 0.5, 0.5, 0);
        PluginCommand command = cc.getCommand("cc");
        List<String> first = command.tabComplete(bob, "cc", new String[] {""});
        // For bob, who is not op, the first word offers only these three, in this order; the
        // console also gets perms.
        assertEquals(Arrays.asList("curse", "uncurse", "info"), first);
        assertTrue(command.tabComplete(server.getConsoleSender(), "cc", new String[] {""}).contains("perms"));
        // Bob is offered nothing after config.
        assertTrue(command.tabComplete(bob, "cc", new String[] {"config", ""}).isEmpty());
        assertTrue(command.tabComplete(bob, "cc", new String[] {"info", ""}).contains("clumsiness"));
        // The third word offers player names and curse names alike, and undead is expected
        // although the typed word is "b".
        assertTrue(command.tabComplete(bob, "cc", new String[] {"curse", "player", "b"}).containsAll(Arrays.asList("bob", "undead")));
        assertTrue(command.tabComplete(bob, "cc", new String[] {"curse", "player", "bob", ""}).contains("vampire"));
        // A player name that is not known gives no curse names for the fourth word.
        assertTrue(command.tabComplete(bob, "cc", new String[] {"curse", "player", "nobody", ""}).isEmpty());
        // perms pass completes only with the name of the online player.
        assertEquals(Arrays.asList("bob"), command.tabComplete(bob, "cc", new String[] {"perms", "pass", ""}));
        assertTrue(command.tabComplete(bob, "cc", new String[] {"perms", "purge", ""}).isEmpty());
    }
}
