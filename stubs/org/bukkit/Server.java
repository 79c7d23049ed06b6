// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server, run in a folder that holds plugins/. Creating it makes it the one that Bukkit
 * serves. It has one flat world, "world", whose spawn is on the grass at 0.5, 64, 0.5.
 */
public class Server {

    private final File folder;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ItemFactory itemFactory = new ItemFactory();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<World> worlds = new CopyOnWriteArrayList<>(Arrays.asList(new World("world")));
    private final Map<UUID, Player> online = new ConcurrentHashMap<>();
    private final Map<UUID, Player> known = new ConcurrentHashMap<>();

    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public File getPluginsFolder() {
        return new File(folder, "plugins");
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ItemFactory getItemFactory() {
        return itemFactory;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public Location getSpawn() {
        return new Location(worlds.get(0), 0.5, 64, 0.5);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    // Everyone who has ever joined, online or not
    public OfflinePlayer[] getOfflinePlayers() {
        return known.values().toArray(new OfflinePlayer[0]);
    }

    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    public Player getPlayerExact(String name) {
        for (Player p : online.values()) {
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public void join(Player p) {
        online.put(p.getUniqueId(), p);
        known.put(p.getUniqueId(), p);
        if (!p.getWorld().getEntities().contains(p)) p.getWorld().getEntities().add(p);
        pluginManager.callEvent(new PlayerJoinEvent(p));
    }

    // A player's permission attachments end with the session
    public void quit(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        online.remove(p.getUniqueId());
        p.remove();
        p.getAttachments().clear();
    }

    // A line as typed, with or without its slash; false when no command of that name answers
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        PluginCommand c = pluginManager.getCommand(words[0]);
        return c != null && c.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // One tick of the worlds' clocks and of the scheduler
    public void tick() {
        worlds.forEach(w -> w.setTime(w.getTime() + 1));
        scheduler.tick();
    }

    // Everybody is sent away and no task runs any more
    public void shutdown() {
        online.values().forEach(this::quit);
        scheduler.cancelTasks();
    }
}
