// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

/**
 * A player; its received messages are kept (and printed, as the player's chat would show them).
 */
public class Player extends LivingEntity implements CommandSender, OfflinePlayer {

    private final String name;
    private String displayName;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<PermissionAttachment> attachments = new CopyOnWriteArrayList<>();
    private volatile int foodLevel = 20;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op = false;

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
        this.displayName = name;
    }

    // As an offline-mode server gives it: the same for a name at every start
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName == null ? name : displayName;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    @Override
    public void sendMessage(String[] lines) {
        for (String line : lines) sendMessage(line);
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    // Attachments decide first (the newest wins), then the permission's default from plugin.yml, then op
    @Override
    public boolean hasPermission(String permission) {
        for (int i = attachments.size() - 1; i >= 0; i--) {
            Boolean value = attachments.get(i).getPermissions().get(permission);
            if (value != null) return value;
        }
        String def = Bukkit.getPluginManager().getPermissionDefault(permission);
        if ("true".equals(def)) return true;
        if ("false".equals(def)) return false;
        return "not op".equals(def) ? !op : op;
    }

    public PermissionAttachment addAttachment(Plugin plugin) {
        // The plug-in argument is ignored here, whereas Bukkit ties the attachment to its plug-in
        // and refuses a null or disabled plug-in with an IllegalArgumentException.
        PermissionAttachment a = new PermissionAttachment();
        attachments.add(a);
        return a;
    }

    public void removeAttachment(PermissionAttachment attachment) {
        attachments.remove(attachment);
    }

    public List<PermissionAttachment> getAttachments() {
        return attachments;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    public void setItemInHand(ItemStack item) {
        inventory.setItemInHand(item);
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        // This takes null and raises no event, whereas the server refuses null and first raises
        // PlayerGameModeChangeEvent, whose cancelling keeps the old mode.
        this.gameMode = gameMode;
    }
}
