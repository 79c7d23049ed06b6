/*
 * Shared base for the plug-in tests, holding the server and the enabled plug-in in fields that
 * subclasses use after calling enable. Calling enable again on the same folder replaces both
 * fields, and stop shuts down only the latest server after each test.
 */
package inc.alexis.cursus;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.After;

/**
 * Runs the plug-in in the stand-in server as the host does: loaded from plugin.yml, enabled,
 * ticked.
 */
public abstract class Host {

    protected Server server;
    protected CC cc;

    protected CC enable(File folder) throws Exception {
        server = new Server(folder);
        cc = (CC) server.getPluginManager().loadPlugin();
        server.getPluginManager().enablePlugin(cc);
        return cc;
    }

    protected CC enable() throws Exception {
        return enable(Files.createTempDirectory("cc").toFile());
    }

    protected Player join(String name, double x, double z, float yaw) {
        Player p = new Player(name, new Location(server.getWorlds().get(0), x, 64, z, yaw, 0));
        server.join(p);
        return p;
    }

    // Ticks the server, as its main thread does, until the condition holds
    protected void tickUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            // The deadline is checked before each tick, so a condition that never holds fails the
            // test with "timed out" instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            server.tick();
            Thread.sleep(1);
        }
    }

    protected boolean told(Player p, String text) {
        return p.getMessages().stream().anyMatch(m -> m.contains(text));
    }

    @After
    public void stop() {
        // server stays null when a test fails before calling enable, which is why the check is
        // needed.
        if (server != null) server.shutdown();
    }
}
