// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads a plug-in from the plugin.yml on the class path, and passes events to the listeners.
 */
public class PluginManager {

    private final Server server;
    private final List<Object[]> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /**
     * Reads name, main, commands and permissions from plugin.yml, creates the main class and
     * gives it its data folder, plugins/name/.
     */
    @SuppressWarnings("unchecked")
    public Plugin loadPlugin() throws Exception {
        Map<String, Object> yml;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        Map<String, Object> cmds = (Map<String, Object>) yml.getOrDefault("commands", new HashMap<>());
        for (String c : cmds.keySet()) commands.put(c.toLowerCase(), new PluginCommand(c));
        Map<String, Map<String, Object>> perms = (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", new HashMap<>());
        perms.forEach((p, v) -> permissionDefaults.put(p, String.valueOf(v.getOrDefault("default", "op"))));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(server.getPluginsFolder(), name));
        return plugin;
    }

    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).onEnable();
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    // "op", "not op", "true" or "false"; null for a permission no plugin.yml names
    public String getPermissionDefault(String permission) {
        return permissionDefaults.get(permission);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                handlers.add(new Object[] {listener, m});
        }
    }

    // Each handler whose event type fits gets the event, by priority; one that throws is reported, as the server does
    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) for (Object[] h : handlers) {
            Method m = (Method) h[1];
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (!m.getParameterTypes()[0].isInstance(event) || eh.priority() != priority) continue;
            if (eh.ignoreCancelled() && event instanceof Cancellable && event.isCancelled()) continue;
            try {
                m.invoke(h[0], event);
            } catch (InvocationTargetException e) {
                System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + m);
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
