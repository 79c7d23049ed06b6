/*
 * Runs the /cc command: onCommand lower-cases the first argument, checks the permission that
 * subcommand needs and hands the arguments to one handler. Curses on mobs and items become
 * CCTracked rows, and every row is written to both cc's database and its tracked list. Curses on
 * players go through InflictCurseEvent.inflict, and uncursing removes each row from the list and
 * the database together. Config changes and permission grants go into cc's config and are saved at
 * once. Grants reach online players through the attachments map, whose entries applyPerms
 * replaces, and the three string tables drive both argument checks and help text.
 */
package inc.alexis.cursus;

import inc.alexis.cursus.listener.InflictCurseEvent;
import inc.alexis.cursus.model.CCPlayer;
import inc.alexis.cursus.model.CCTracked;
import inc.alexis.cursus.threads.CurseThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.util.Vector;

/**
 * Runs /cc with the words that CRT offers: curse and uncurse need cc.curse, config and perms need
 * cc.admin, and info answers everybody. A refused command changes nothing.
 */
public class CRC implements CommandExecutor {

    // Each option word of /cc config, its config key and what it does
    private static final String[][] OPTIONS = {
        {"visibleonitems", "cc.visiblecurse.onitems", "A cursed item's lore names its curse."},
        {"visibleonmobs", "cc.visiblecurse.onmobs", "A cursed mob's name shows its curse."},
        {"visibleonplayers", "cc.visiblecurse.onplayers", "A cursed player's name shows the curse."},
        {"cursebylook", "cc.directcurse.bylook", "/cc curse player <type> curses the player you look at."},
        {"cursebyarg", "cc.directcurse.byargument", "/cc curse player <name> <type> curses the player named."},
        {"undeadonapples", "cc.undead.onapples", "Apples may carry the undead curse."},
        {"undeadonmobs", "cc.undead.onmobs", "Mobs may carry the undead curse."},
        {"creeperbreakblocks", "cc.creeper.breakblocks", "The explosion of a creeper-cursed player breaks blocks."}
    };
    // Each permission word of /cc perms, its permission and what it allows
    private static final String[][] PERMS = {
        {"pass", "cc.pass", "Spared from the curse of a cursed mob or item."},
        {"curse", "cc.curse", "May use /cc curse and /cc uncurse."},
        {"admin", "cc.admin", "May use /cc config and /cc perms."}
    };
    // Each curse, its effect and its cure
    private static final String[][] CURSES = {
        {"vampire", "You burn in open daylight.", "Eat a golden apple."},
        {"ender", "Now and then, for a minute, you lose health while you hold no block.", "It lifts after three such phases."},
        {"jumper", "Now and then you are teleported to random places.", "Right-click with a ghast tear."},
        {"pig", "Each change of your food level takes one more point.", "Eat a pumpkin pie."},
        {"creeper", "Near living things you prime, and explode 1.5 seconds later.", "Right-click a cake."},
        {"clumsiness", "You may hurt yourself when you hit blocks with a tool.", "Sacrifice three diamonds: right-click with them."},
        {"undead", "You burn in daylight, may poison those near you, eat raw meat only and wear no helmet. Fire and lava hurt more, poison and magic heal, healing magic hurts, blows hurt less, and zombies leave you alone.", "None."}
    };

    /**
     * The plugin instance behind every handler: its config, database, tracked list and cursed list
     * are read and written here, and it is also the plugin that permission attachments are
     * registered to.
     */
    CC cc;
    // The attachment through which each online player holds the permissions granted here
    private final HashMap<UUID, PermissionAttachment> attachments = new HashMap<>();

    public CRC(CC cc) {
        this.cc = cc;
    }

    /**
     * Every branch returns true, so Bukkit never prints a usage line of its own. Refusals are
     * reported only through deny's message, and the callers and tests check that message text
     * instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the command acts as "/cc info" with an empty topic, which shows the
        // general help page.
        String sub = args.length > 0 ? args[0].toLowerCase() : "info";
        switch (sub) {
            case "curse":
                if (!sender.hasPermission("cc.curse")) return deny(sender, "You may not curse.", "/cc info");
                return curse(sender, args);
            case "uncurse":
                if (!sender.hasPermission("cc.curse")) return deny(sender, "You may not uncurse.", "/cc info");
                return uncurse(sender, args);
            case "config":
                if (!sender.hasPermission("cc.admin")) return deny(sender, "You may not configure.", "/cc info");
                return config(sender, args);
            case "perms":
                if (!sender.hasPermission("cc.admin")) return deny(sender, "You may not grant permissions.", "/cc info");
                return perms(sender, args);
            case "info":
                // A missing topic becomes the empty string, which info treats as a request for the
                // general page rather than as an unknown topic.
                return info(sender, args.length > 1 ? args[1].toLowerCase() : "");
            default:
                // args[0] is echoed as the user typed it, not lower-cased, so the error repeats
                // their own spelling.
                return deny(sender, "There is no subcommand " + args[0] + ".", "/cc <curse|uncurse|config|perms|info>");
        }
    }

    /**
     * Sends the reason and the usage in one dark red line. It always returns true, so a handler
     * can end with a single "return deny(...)".
     */
    private boolean deny(CommandSender sender, String what, String usage) {
        sender.sendMessage(ChatColor.DARK_RED + what + " Usage: " + usage);
        return true;
    }

    /**
     * Exact, case-sensitive match on a row's first column, so callers lower-case the word first.
     * The whole row is returned so callers can pick the config key, permission or text column, and
     * the result is null when no row matches.
     */
    private static String[] find(String[][] table, String word) {
        return Arrays.stream(table).filter(row -> row[0].equals(word)).findFirst().orElse(null);
    }

    /**
     * The same text goes into mob names, item lore and display names. uncurse compares a mob's
     * custom name with mark(ctype) before clearing it, so a change to this format would stop that
     * match for names written earlier.
     */
    private static String mark(String type) {
        return ChatColor.DARK_PURPLE + "Cursed: " + type + ChatColor.RESET;
    }

    /**
     * The curse type is always the last argument, and the argument count selects the mode. For
     * example, "curse player bob pig" has four arguments and takes the by-name branch, while
     * "curse player pig" has three and curses whoever the sender looks at.
     */
    private boolean curse(CommandSender sender, String[] args) {
        String use = "/cc curse <mob|item|player> [player] <type>";
        if (args.length < 3) return deny(sender, "Say what to curse and with which curse.", use);
        String what = args[1].toLowerCase(), type = args[args.length - 1].toLowerCase();
        // The type is checked before any mode, config or sender check. An unknown curse is
        // therefore refused even from the console.
        if (find(CURSES, type) == null) return deny(sender, "There is no " + type + " curse.", use);
        // The by-name branch comes before the sender check, so it is the only curse mode open to
        // the console.
        if (what.equals("player") && args.length > 3) {
            if (!cc.getConfig().getBoolean("cc.directcurse.byargument")) return deny(sender, "Cursing players by name is off.", use);
            Player target = Bukkit.getPlayerExact(args[2]);
            if (target == null) return deny(sender, "No player " + args[2] + " is online.", use);
            return cursePlayer(sender, target, type);
        }
        if (!(sender instanceof Player)) return deny(sender, "Only a player can curse by look or by hand.", use);
        Player p = (Player) sender;
        switch (what) {
            case "player":
                if (!cc.getConfig().getBoolean("cc.directcurse.bylook")) return deny(sender, "Cursing players by look is off.", use);
                LivingEntity target = lookedAt(p, true);
                if (target == null) return deny(sender, "Look at the player to curse.", use);
                return cursePlayer(sender, (Player) target, type);
            case "mob":
                // The undead gate is checked before looking for a mob, so this refusal is sent
                // whether or not a mob is in view.
                if (type.equals("undead") && !cc.getConfig().getBoolean("cc.undead.onmobs")) return deny(sender, "Mobs may not carry the undead curse.", use);
                LivingEntity mob = lookedAt(p, false);
                if (mob == null) return deny(sender, "Look at the mob to curse.", use);
                // A mob gets at most one tracked record. A second curse on the same mob is refused
                // rather than stacked.
                if (cc.getTrackedlist().getWhere("uid", mob.getUniqueId().toString()) != null) return deny(sender, "That mob is cursed already.", use);
                track(mob.getUniqueId().toString(), "mob", type);
                if (cc.getConfig().getBoolean("cc.visiblecurse.onmobs")) mob.setCustomName(mark(type));
                break;
            case "item":
                ItemStack is = p.getItemInHand();
                if (is.getType().equals(Material.AIR)) return deny(sender, "Hold the item to curse.", use);
                // The undead curse needs both conditions: the held item must be an apple and the
                // undeadonapples option must be on.
                if (type.equals("undead") && !(is.getType().equals(Material.APPLE) && cc.getConfig().getBoolean("cc.undead.onapples"))) return deny(sender, "Only apples may carry the undead curse, while undeadonapples is on.", use);
                ItemMeta im = is.getItemMeta();
                // An item without lore starts from an empty list, so the identifier can still be
                // inserted at index 0.
                List<String> lore = im.getLore() == null ? new ArrayList<String>() : im.getLore();
                if (!lore.isEmpty() && CC.getUID(lore.get(0)) != null) return deny(sender, "That item is cursed already.", use);
                // The hidden identifier opens the first lore line; ItemIdListener reads it back from there
                String uid = CC.generateUID();
                lore.add(0, uid + (cc.getConfig().getBoolean("cc.visiblecurse.onitems") ? mark(type) : ""));
                im.setLore(lore);
                // The edited meta has to be set back on the stack, because the meta that Bukkit's
                // getItemMeta returns is a copy.
                is.setItemMeta(im);
                track(uid, "item", type);
                break;
            default:
                return deny(sender, "Curse a mob, an item or a player.", use);
        }
        // This success message is reached only by the mob and item cases. The player cases return
        // earlier with their own message.
        sender.sendMessage(ChatColor.DARK_BLUE + "The " + what + " was cursed with the " + type + " curse.");
        return true;
    }

    /**
     * Duplicates are checked per curse type, so a player can carry several different curses at
     * once. Because setDisplayName overwrites, a visible name shows only the curse given last.
     */
    private boolean cursePlayer(CommandSender sender, Player target, String type) {
        if (cc.getCursedlist().getAllWhere("uid", target.getUniqueId().toString()).stream().anyMatch(cp -> cp.getCurse().equals(type)))
            return deny(sender, target.getName() + " has the " + type + " curse already.", "/cc uncurse player " + target.getName());
        InflictCurseEvent.inflict(cc, target, type);
        if (cc.getConfig().getBoolean("cc.visiblecurse.onplayers")) target.setDisplayName(mark(type) + " " + target.getName());
        sender.sendMessage(ChatColor.DARK_BLUE + target.getName() + " was cursed with the " + type + " curse.");
        return true;
    }

    /**
     * The record goes to the database first and then to the tracked list. Lookups use the list and
     * persistence uses the database, so the two must stay in step, and untrack removes from both.
     */
    private void track(String uid, String kind, String type) {
        CCTracked ct = new CCTracked();
        ct.setUid(uid);
        ct.setType(kind);
        ct.setCtype(type);
        cc.getDatabase().insert(ct);
        cc.getTrackedlist().add(ct);
    }

    // Drops the record of uid from the list and the database; null when there is none
    private CCTracked untrack(String uid) {
        CCTracked ct = cc.getTrackedlist().getWhere("uid", uid);
        if (ct != null) {
            cc.getTrackedlist().remove(ct);
            cc.getDatabase().delete(ct);
        }
        return ct;
    }

    /**
     * The nearest living thing within 5 blocks in the player's line of sight, a player or a mob as
     * asked, or null.
     */
    private LivingEntity lookedAt(Player p, boolean player) {
        // Distances are measured eye to eye. For example, a mob 3 blocks straight ahead has d = 3
        // and a dot product of 1, so it qualifies, while one more than about 18 degrees off the
        // view direction (cos 18° ≈ 0.951) is skipped. The nearest qualifying entity wins.
        Location eye = p.getEyeLocation();
        LivingEntity found = null;
        double best = Double.MAX_VALUE;
        for (Entity e : p.getNearbyEntities(5, 5, 5)) {
            // Keeps only players when player is true, and only living non-players when it is
            // false.
            if (!(e instanceof LivingEntity) || (e instanceof Player) != player) continue;
            Vector to = ((LivingEntity) e).getEyeLocation().toVector().subtract(eye.toVector());
            // The length is taken before normalize because Bukkit's Vector.normalize changes the
            // vector in place.
            double d = to.length();
            if (d < best && to.normalize().dot(eye.getDirection()) > 0.95) {
                found = (LivingEntity) e;
                best = d;
            }
        }
        return found;
    }

    /**
     * uncurse takes no curse type. A player target loses every curse at once, and only the player
     * mode accepts a name, which keeps it open to the console.
     */
    private boolean uncurse(CommandSender sender, String[] args) {
        String use = "/cc uncurse <mob|item|player> [player]";
        String what = args.length > 1 ? args[1].toLowerCase() : "";
        if (what.equals("player") && args.length > 2) {
            Player target = Bukkit.getPlayerExact(args[2]);
            if (target == null) return deny(sender, "No player " + args[2] + " is online.", use);
            return uncursePlayer(sender, target);
        }
        if (!(sender instanceof Player)) return deny(sender, "Only a player can uncurse by look or by hand.", use);
        Player p = (Player) sender;
        CCTracked ct;
        switch (what) {
            case "player":
                LivingEntity target = lookedAt(p, true);
                if (target == null) return deny(sender, "Look at the player to uncurse.", use);
                return uncursePlayer(sender, (Player) target);
            case "mob":
                LivingEntity mob = lookedAt(p, false);
                // untrack runs only when a mob was found, and it removes the record in the same
                // step. A mob with no record gets the same refusal as no mob at all.
                if (mob == null || (ct = untrack(mob.getUniqueId().toString())) == null) return deny(sender, "Look at a cursed mob.", use);
                // The custom name is cleared only if it still equals the mark for that curse, so a
                // name set some other way is kept.
                if (mark(ct.getCtype()).equals(mob.getCustomName())) mob.setCustomName(null);
                break;
            case "item":
                ItemStack is = p.getItemInHand();
                ItemMeta im = is.getItemMeta();
                List<String> lore = im == null ? null : im.getLore();
                // The identifier is read from the first lore line, as curse wrote it. On success
                // that whole line is dropped, including any visible mark after the identifier.
                if (lore == null || lore.isEmpty() || untrack(CC.getUID(lore.get(0))) == null) return deny(sender, "Hold a cursed item.", use);
                lore.remove(0);
                im.setLore(lore);
                is.setItemMeta(im);
                break;
            default:
                return deny(sender, "Uncurse a mob, an item or a player.", use);
        }
        sender.sendMessage(ChatColor.DARK_BLUE + "The " + what + " was freed of its curse.");
        return true;
    }

    /**
     * Each of the player's curse rows is ended through CurseThread.removeCurse and then removed
     * from the cursed list and the database. An uncursed player is refused, and nothing else
     * changes.
     */
    private boolean uncursePlayer(CommandSender sender, Player target) {
        ArrayList<CCPlayer> cl = cc.getCursedlist().getAllWhere("uid", target.getUniqueId().toString());
        if (cl.isEmpty()) return deny(sender, target.getName() + " is not cursed.", "/cc uncurse player [player]");
        for (CCPlayer cp : cl) {
            CurseThread.removeCurse(target, cp.getCurse());
            cc.getCursedlist().remove(cp);
            cc.getDatabase().delete(cp);
        }
        // The display name is reset even when visibleonplayers is off, and the test expects the
        // name to read as the plain player name afterwards.
        target.setDisplayName(null);
        sender.sendMessage(ChatColor.DARK_BLUE + target.getName() + " was freed of every curse.");
        return true;
    }

    /**
     * With no option given, the current settings are listed instead. Option names match in lower
     * case, and on or off match in any case.
     */
    private boolean config(CommandSender sender, String[] args) {
        if (args.length < 2) return info(sender, "config");
        String use = "/cc config <option> <on|off>";
        String[] option = find(OPTIONS, args[1].toLowerCase());
        if (option == null) return deny(sender, "There is no option " + args[1] + ".", use);
        if (args.length < 3 || !(args[2].equalsIgnoreCase("on") || args[2].equalsIgnoreCase("off"))) return deny(sender, "Say on or off.", use);
        // The value is stored as a boolean under the option's config key and saved straight away,
        // so it lasts past a restart.
        cc.getConfig().set(option[1], args[2].equalsIgnoreCase("on"));
        cc.saveConfig();
        sender.sendMessage(ChatColor.DARK_BLUE + option[0] + " is " + args[2].toLowerCase() + " now.");
        return true;
    }

    /**
     * Grants are kept in config.yml, under perms.<word> as lists of player UUIDs; naming a player
     * who holds the grant takes it back.
     */
    private boolean perms(CommandSender sender, String[] args) {
        // purge empties every permission list and then rebuilds each online player's attachment,
        // so the grants they hold now are dropped as well.
        String use = "/cc perms <pass|curse|admin> <player>, or /cc perms purge";
        if (args.length > 1 && args[1].equalsIgnoreCase("purge")) {
            for (String[] perm : PERMS) cc.getConfig().set("perms." + perm[0], new ArrayList<String>());
            cc.saveConfig();
            Bukkit.getOnlinePlayers().forEach(this::applyPerms);
            sender.sendMessage(ChatColor.DARK_BLUE + "Every grant was taken back.");
            return true;
        }
        // Both the permission word and the player name are required. Fewer than three arguments,
        // or an unknown word, leaves perm null and gets the same refusal.
        String[] perm = args.length > 2 ? find(PERMS, args[1].toLowerCase()) : null;
        if (perm == null) return deny(sender, "Say which permission and which player.", use);
        // Any player who has ever joined is matched by name, ignoring case. A null name never
        // matches because equalsIgnoreCase(null) is false.
        OfflinePlayer target = Arrays.stream(Bukkit.getOfflinePlayers()).filter(o -> args[2].equalsIgnoreCase(o.getName())).findFirst().orElse(null);
        if (target == null) return deny(sender, "Nobody called " + args[2] + " has played here.", use);
        List<String> granted = cc.getConfig().getStringList("perms." + perm[0]);
        // remove returns true when the UUID was listed, so each call toggles the grant. For
        // example, if bob is not listed, remove gives false, grant becomes true and his UUID is
        // added.
        boolean grant = !granted.remove(target.getUniqueId().toString());
        if (grant) granted.add(target.getUniqueId().toString());
        cc.getConfig().set("perms." + perm[0], granted);
        cc.saveConfig();
        // Only an online player's attachment is rebuilt here. For an offline player the change
        // lives only in the config.
        Player online = Bukkit.getPlayer(target.getUniqueId());
        if (online != null) applyPerms(online);
        sender.sendMessage(ChatColor.DARK_BLUE + target.getName() + (grant ? " was granted " : " no longer holds ") + perm[1] + ".");
        return true;
    }

    // Gives an online player a fresh attachment holding the grants kept in the config
    public void applyPerms(Player p) {
        // The old attachment is removed first so that a permission taken back does not linger.
        // Permissions are only ever set to true, so a permission missing from the lists simply
        // goes ungranted.
        PermissionAttachment old = attachments.get(p.getUniqueId());
        if (old != null) p.removeAttachment(old);
        PermissionAttachment a = p.addAttachment(cc);
        attachments.put(p.getUniqueId(), a);
        for (String[] perm : PERMS) {
            if (cc.getConfig().getStringList("perms." + perm[0]).contains(p.getUniqueId().toString())) a.setPermission(perm[1], true);
        }
    }

    /**
     * Options, permission words and the config and perms topics are looked up only for admins.
     * Anyone else asking for them falls through to "There is no help".
     */
    private boolean info(CommandSender sender, String topic) {
        boolean admin = sender.hasPermission("cc.admin");
        String[] curse = find(CURSES, topic), option = admin ? find(OPTIONS, topic) : null, perm = admin ? find(PERMS, topic) : null;
        FramePaginator fp = new FramePaginator(ChatColor.DARK_PURPLE, ChatColor.WHITE, ChatColor.GRAY);
        if (topic.isEmpty()) {
            fp.addHeader("Curses");
            if (sender.hasPermission("cc.curse")) {
                fp.addLine("/cc curse <mob|item|player> [player] <type>");
                fp.addLine("/cc uncurse <mob|item|player> [player]");
            }
            if (admin) {
                fp.addLine("/cc config [option] [on|off]");
                fp.addLine("/cc perms <pass|curse|admin> <player>, /cc perms purge");
            }
            fp.addLine("/cc info [topic], on: curse, a curse type" + (admin ? ", config, an option, perms, a permission" : ""));
        } else if (topic.equals("curse")) {
            fp.addHeader("Cursing");
            fp.addLine("/cc curse mob <type> curses the mob you look at: whoever kills it gets its curse.");
            fp.addLine("/cc curse item <type> curses the item in your hand: whoever eats it gets its curse.");
            fp.addLine("/cc curse player [name] <type> curses the player you look at, or the one named.");
            fp.addLine("Types: " + Arrays.stream(CURSES).map(c -> c[0]).collect(Collectors.joining(", ")) + ".");
            // The curse row exists in PERMS, so this lookup never yields null.
            if (admin) fp.addLine("cc.curse: " + find(PERMS, "curse")[2]);
        } else if (curse != null) {
            fp.addHeader("The " + topic + " curse");
            fp.addLine("Effect: " + curse[1]);
            fp.addLine("Cure: " + curse[2]);
        } else if (admin && topic.equals("config")) {
            fp.addHeader("Config");
            for (String[] o : OPTIONS) fp.addLine(o[0] + ": " + (cc.getConfig().getBoolean(o[1]) ? "on" : "off"));
        } else if (option != null) {
            fp.addHeader("Option " + topic);
            fp.addLine(option[2]);
            fp.addLine("It is " + (cc.getConfig().getBoolean(option[1]) ? "on" : "off") + ": /cc config " + topic + " <on|off>");
        } else if (admin && topic.equals("perms")) {
            fp.addHeader("Permissions");
            for (String[] p : PERMS) fp.addLine(p[1] + ": " + p[2]);
            fp.addLine("/cc perms <pass|curse|admin> <player> grants or takes back, /cc perms purge takes back all.");
        } else if (perm != null) {
            fp.addHeader("Permission " + perm[1]);
            fp.addLine(perm[2]);
            fp.addLine("/cc perms " + topic + " <player> grants it or takes it back.");
        } else {
            return deny(sender, "There is no help on " + topic + ".", "/cc info [topic]");
        }
        // The paginator returns an array of framed lines, which is sent as one multi-line message.
        sender.sendMessage(fp.finalizeAndReturn());
        return true;
    }
}
