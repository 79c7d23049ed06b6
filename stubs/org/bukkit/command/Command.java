// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit.command;

public class Command {

    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
