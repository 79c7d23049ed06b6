/*
 * Tests /cc by sending commands through the inherited test server and checking messages, database
 * rows, cc's lists and config.yml. Before each test the plugin is enabled and an op player called
 * admin joins facing +z. Targets in by-look tests are placed ahead of admin. run asserts that each
 * dispatch returns true, which the command always does, so refusals are checked through the text
 * of the last message.
 */
package inc.alexis.cursus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import inc.alexis.cursus.model.CCPlayer;
import inc.alexis.cursus.model.CCTracked;
import inc.alexis.cursus.threads.PigThread;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.Before;
import org.junit.Test;

public class CommandTest extends Host {

    private Player admin;

    @Before
    public void start() throws Exception {
        // The plugin must be enabled before anyone joins, so the command and config exist when
        // admin arrives.
        enable();
        // Faces +z from the spawn
        admin = join("admin", 0.5, 0.5, 0);
        // Making admin an op lets admin pass the cc.curse and cc.admin checks without any grant
        // through /cc perms.
        admin.setOp(true);
    }

    /**
     * Console messages come from the server's console sender. The call fails if the sender has
     * received no message yet.
     */
    private String last(CommandSender sender) {
        List<String> m = sender instanceof Player ? ((Player) sender).getMessages() : server.getConsoleSender().getMessages();
        return m.get(m.size() - 1);
    }

    /**
     * A false here would mean the command never reached the executor, since every path in the
     * command returns true.
     */
    private void run(CommandSender sender, String line) {
        assertTrue(server.dispatchCommand(sender, line));
    }

    /**
     * The zombie stands ahead of admin along +z, within the 5-block box that by-look targeting
     * searches.
     */
    private LivingEntity zombieAhead() {
        return new LivingEntity(EntityType.ZOMBIE, new Location(server.getWorlds().get(0), 0.5, 64, 3.5));
    }

    /**
     * Rows are read straight from the database, not from the cursed list, so these checks cover
     * what was persisted.
     */
    private List<CCPlayer> rows(Player p) {
        return cc.getDatabase().find(CCPlayer.class).where().eq("uid", p.getUniqueId().toString()).findList();
    }

    @Test
    public void infoIsFramedAndFollowsPermissions() {
        Player bob = join("bob", 5, 5, 0);
        run(bob, "cc");
        String help = String.join("\n", bob.getMessages());
        // bob has neither cc.curse nor cc.admin, so the general help lists the info line but none
        // of the guarded ones.
        assertTrue(help.contains("/cc¸¸info"));
        assertFalse(help.contains("/cc¸¸curse"));
        assertFalse(help.contains("/cc¸¸config"));
        assertTrue(bob.getMessages().get(0).startsWith(ChatColor.DARK_PURPLE + "|"));

        run(bob, "cc info jumper");
        assertTrue(bob.getMessages().stream().anyMatch(m -> m.contains("ghast¸¸tear")));
        // Admin-only topics are not looked up for bob, so config gets the "no help" refusal
        // instead of the settings page.
        run(bob, "cc info config");
        assertTrue(last(bob).startsWith(ChatColor.DARK_RED + "There is no help on config."));

        run(admin, "cc");
        assertTrue(admin.getMessages().stream().anyMatch(m -> m.contains("/cc¸¸perms")));
        run(admin, "cc info config");
        assertTrue(admin.getMessages().stream().anyMatch(m -> m.contains("creeperbreakblocks:¸¸on")));
        run(admin, "cc info cursebylook");
        run(admin, "cc info admin");
        assertTrue(admin.getMessages().stream().anyMatch(m -> m.contains("May¸¸use¸¸/cc¸¸config")));

        // A word wider than the frame is cut where the width runs out: 35 of width 3 fit in 107
        FramePaginator fp = new FramePaginator();
        fp.addLine(String.join("", Collections.nCopies(40, "w")));
        String[] rows = fp.finalizeAndReturn();
        assertEquals(35, rows[1].chars().filter(c -> c == 'w').count());
        assertEquals(5, rows[2].chars().filter(c -> c == 'w').count());
    }

    @Test
    public void cursePlayerByLookAndByName() {
        // bob stands ahead of admin, facing back, so the by-look curse on the next line finds him.
        Player bob = join("bob", 0.5, 2.5, 180);
        run(admin, "cc curse player pig");
        assertEquals("pig", rows(bob).get(0).getCurse());
        assertTrue(PigThread.getThread().isCursed(bob));
        assertNotNull(cc.getCursedlist().getWhere("uid", bob.getUniqueId().toString()));

        run(server.getConsoleSender(), "cc curse player bob pig");
        assertTrue(last(server.getConsoleSender()).contains("has the pig curse already"));
        // The type is lower-cased before use, so "Ender" is stored as ender. It starts with 3
        // uses, the count that ctypeToConsumenum gives that curse.
        run(server.getConsoleSender(), "cc curse player bob Ender");
        assertEquals(2, rows(bob).size());
        assertEquals(3, cc.getDatabase().find(CCPlayer.class).where().eq("curse", "ender").findUnique().getConsumenum());

        run(server.getConsoleSender(), "cc curse player bob werewolf");
        run(server.getConsoleSender(), "cc curse player nobody pig");
        // With only three arguments this is the by-look form, which the console cannot use.
        run(server.getConsoleSender(), "cc curse player pig");
        assertTrue(last(server.getConsoleSender()).contains("Only a player"));
        run(bob, "cc curse player admin pig");
        assertTrue(last(bob).startsWith(ChatColor.DARK_RED + "You may not curse."));
        // With cursebylook off, the by-look curse is refused and bob keeps exactly his two earlier
        // rows.
        run(admin, "cc config cursebylook off");
        run(admin, "cc curse player vampire");
        assertTrue(last(admin).contains("by look is off"));
        assertEquals(2, rows(bob).size());
        assertTrue(rows(admin).isEmpty());
    }

    @Test
    public void curseAndUncurseMob() {
        LivingEntity zombie = zombieAhead();
        // The option must be on for the mob's name to show the curse asserted below.
        run(admin, "cc config visibleonmobs on");
        run(admin, "cc curse mob creeper");
        CCTracked ct = cc.getDatabase().find(CCTracked.class).findUnique();
        assertEquals(zombie.getUniqueId().toString(), ct.getUid());
        assertEquals("mob", ct.getType());
        assertEquals("creeper", cc.getTrackedlist().getWhere("uid", ct.getUid()).getCtype());
        assertTrue(zombie.getCustomName().contains("creeper"));

        // The name is cleared because it still equals the curse's mark.
        run(admin, "cc uncurse mob");
        assertNull(zombie.getCustomName());
        assertNull(cc.getTrackedlist().getWhere("uid", ct.getUid()));
        assertEquals(0, cc.getDatabase().find(CCTracked.class).findRowCount());

        run(admin, "cc config undeadonmobs off");
        run(admin, "cc curse mob undead");
        assertTrue(last(admin).contains("Mobs may not carry the undead curse."));
        // With the zombie removed, nothing is in view, so the curse is refused and no row is
        // written.
        zombie.remove();
        run(admin, "cc curse mob pig");
        assertTrue(last(admin).contains("Look at the mob"));
        assertEquals(0, cc.getDatabase().find(CCTracked.class).findRowCount());
    }

    @Test
    public void curseAndUncurseItem() {
        // An empty hand is air, which the item curse refuses.
        run(admin, "cc curse item pig");
        assertTrue(last(admin).contains("Hold the item"));
        ItemStack bread = new ItemStack(Material.BREAD);
        admin.setItemInHand(bread);
        run(admin, "cc curse item undead");
        assertTrue(last(admin).contains("Only apples"));
        run(admin, "cc curse item pig");
        String line = bread.getItemMeta().getLore().get(0);
        assertEquals(46, line.length());
        assertEquals(line, CC.getUID(line));
        CCTracked ct = cc.getTrackedlist().getWhere("uid", line);
        assertEquals("item", ct.getType());
        assertEquals("pig", ct.getCtype());

        // Uncursing drops the identifier line, leaving the bread's lore empty.
        run(admin, "cc uncurse item");
        assertTrue(bread.getItemMeta().getLore().isEmpty());
        assertEquals(0, cc.getDatabase().find(CCTracked.class).findRowCount());

        ItemStack apple = new ItemStack(Material.APPLE);
        admin.setItemInHand(apple);
        run(admin, "cc config visibleonitems on");
        // With visibleonitems on, the mark follows the identifier on the first lore line, and the
        // identifier can still be read back from that line.
        run(admin, "cc curse item undead");
        line = apple.getItemMeta().getLore().get(0);
        assertTrue(line.endsWith("undead" + ChatColor.RESET));
        assertEquals("undead", cc.getTrackedlist().getWhere("uid", CC.getUID(line)).getCtype());
    }

    @Test
    public void uncursePlayerTakesEveryCurseOff() {
        Player bob = join("bob", 0.5, 2.5, 180);
        run(admin, "cc config visibleonplayers on");
        run(admin, "cc curse player bob pig");
        run(admin, "cc curse player bob clumsiness");
        // Two curses were given, and the display name shows only the second.
        assertTrue(bob.getDisplayName().contains("clumsiness"));
        run(admin, "cc uncurse player");
        assertFalse(PigThread.getThread().isCursed(bob));
        assertEquals("bob", bob.getDisplayName());
        assertTrue(rows(bob).isEmpty());
        assertTrue(cc.getCursedlist().getAllWhere("uid", bob.getUniqueId().toString()).isEmpty());
        // After the full uncurse, a second attempt finds no rows and is refused.
        run(server.getConsoleSender(), "cc uncurse player bob");
        assertTrue(last(server.getConsoleSender()).contains("bob is not cursed."));
    }

    @Test
    public void configSetsAndSavesOptions() {
        run(admin, "cc config creeperbreakblocks off");
        // The file is read fresh from disk to prove the change was saved, not just held in memory.
        FileConfiguration saved = new FileConfiguration(new File(cc.getDataFolder(), "config.yml"));
        assertFalse(saved.getBoolean("cc.creeper.breakblocks"));
        run(admin, "cc config cursebyarg off");
        run(admin, "cc curse player admin pig");
        assertTrue(last(admin).contains("by name is off"));
        run(admin, "cc config nothing on");
        // An invalid value is refused before anything is written, so the file keeps undeadonapples
        // on.
        run(admin, "cc config undeadonapples maybe");
        assertTrue(last(admin).contains("Say on or off."));
        assertTrue(new FileConfiguration(new File(cc.getDataFolder(), "config.yml")).getBoolean("cc.undead.onapples"));
        Player bob = join("bob", 5, 5, 0);
        run(bob, "cc config undeadonapples off");
        assertTrue(last(bob).contains("You may not configure."));
    }

    @Test
    public void permsGrantLastOverRejoinsAndRestartsAndPurge() throws Exception {
        Player bob = join("bob", 5, 5, 0);
        assertFalse(bob.hasPermission("cc.curse"));
        run(admin, "cc perms curse bob");
        assertTrue(bob.hasPermission("cc.curse"));
        // Granting pass while bob is offline changes only the config, and the restart below shows
        // that both grants survive.
        server.quit(bob);
        run(admin, "cc perms pass bob");
        File folder = cc.getDataFolder().getParentFile().getParentFile();
        // Shutting down and enabling from the same folder checks that grants are read back from
        // config.yml.
        server.shutdown();
        enable(folder);
        server.join(bob);
        assertTrue(bob.hasPermission("cc.curse"));
        assertTrue(bob.hasPermission("cc.pass"));
        // Naming a player who already holds a grant takes it back at once, since bob is online.
        run(server.getConsoleSender(), "cc perms curse bob");
        assertFalse(bob.hasPermission("cc.curse"));
        run(server.getConsoleSender(), "cc perms purge");
        assertFalse(bob.hasPermission("cc.pass"));
        run(server.getConsoleSender(), "cc perms admin nobody");
        assertTrue(last(server.getConsoleSender()).contains("Nobody called nobody"));
        // bob lacks cc.admin, so his perms command is refused and grants him nothing.
        run(bob, "cc perms admin bob");
        assertFalse(bob.hasPermission("cc.admin"));
    }
}
