// Stand-in of the Minecraft server's part: loads the plug-in from its plugin.yml, enables it, ticks
// the scheduler every 50 ms and passes on what is typed. Not part of the plug-in.
package example;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Reads lines from standard input: "/cc ..." as typed at the console, "name /cc ..." as typed by
 * that player (who joins on first use), "name quit". The server runs in the folder given as the
 * first argument, "server" by default.
 */
public class StandIn {

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "server"));
        // Ticks and commands both run on this one thread, the server's
        ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
        main.submit(() -> {
            Plugin plugin = server.getPluginManager().loadPlugin();
            server.getPluginManager().enablePlugin(plugin);
            return plugin;
        }).get();
        main.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            String typed = line.trim();
            if (typed.isEmpty()) continue;
            main.submit(() -> type(server, typed)).get();
        }
        main.submit(server::shutdown).get();
        System.exit(0);
    }

    private static void type(Server server, String line) {
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line);
            return;
        }
        String[] words = line.split(" +", 2);
        Player p = server.getPlayerExact(words[0]);
        if (p == null) {
            OfflinePlayer known = Arrays.stream(server.getOfflinePlayers()).filter(o -> o.getName().equalsIgnoreCase(words[0])).findFirst().orElse(null);
            p = known != null ? (Player) known : new Player(words[0], server.getSpawn());
            server.join(p);
        }
        if (words.length > 1 && words[1].equals("quit")) server.quit(p);
        else if (words.length > 1 && !server.dispatchCommand(p, words[1])) p.sendMessage("Unknown command.");
    }
}
