/*
 * Drives the CC plug-in from end to end by firing server events through the plugin manager and
 * typing its commands, then checks each curse's effect, its messages and its cure. Each test
 * starts on a freshly enabled server and checks curse state in three places that must agree: the
 * curse thread's isCursed, the database row read by row, and the in-memory cursed list read by
 * listRow. activate rewrites a stored curse and rejoins the player so that an active phase begins.
 * tickUntil runs the scheduler until a timed effect shows.
 */
package inc.alexis.cursus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import inc.alexis.cursus.model.CCPlayer;
import inc.alexis.cursus.model.CCTracked;
import inc.alexis.cursus.threads.ClumThread;
import inc.alexis.cursus.threads.CreeperThread;
import inc.alexis.cursus.threads.JumperThread;
import inc.alexis.cursus.threads.PigThread;
import inc.alexis.cursus.threads.VampireThread;

import java.util.Arrays;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.Before;
import org.junit.Test;

public class CurseTest extends Host {

    /**
     * The server's first world, fetched again before every test because each test gets a new
     * server.
     */
    private World world;

    @Before
    public void start() throws Exception {
        // enable with no folder uses a new temporary directory, so no curse or tracked rows carry
        // over from one test to the next.
        enable();
        world = server.getWorlds().get(0);
    }

    /**
     * Passing the event through the plugin manager runs every registered listener, CC's included,
     * and returning it lets the test read cancellation or changed values afterwards.
     */
    private <E extends Event> E call(E e) {
        server.getPluginManager().callEvent(e);
        return e;
    }

    private void curse(Player p, String type) {
        // Curses from the console, which needs no op, and fails the test at once if
        // dispatchCommand reports the command as not handled.
        assertTrue(server.dispatchCommand(server.getConsoleSender(), "cc curse player " + p.getName() + " " + type));
    }

    private CCPlayer row(Player p, String curse) {
        // Looks up the database row by the player's UUID string and the curse name; findUnique
        // expects at most one such row and gives null when there is none.
        return cc.getDatabase().find(CCPlayer.class).where().eq("uid", p.getUniqueId().toString()).eq("curse", curse).findUnique();
    }

    private CCPlayer listRow(Player p, String curse) {
        // The same lookup in the cached cursed list, taking the first row whose curse matches, or
        // null.
        return cc.getCursedlist().getAllWhere("uid", p.getUniqueId().toString()).stream().filter(c -> c.getCurse().equals(curse)).findFirst().orElse(null);
    }

    private void assertOccured(Player p, String curse) {
        // Both stores must mark the curse as having shown itself; twoCurses shows the vampire row
        // still unmarked until its burning starts.
        assertTrue(row(p, curse).isOccured());
        assertTrue(listRow(p, curse).isOccured());
    }

    private void assertCured(Player p, String curse) {
        // A cure deletes the rows from both stores rather than only clearing their flags.
        assertNull(row(p, curse));
        assertNull(listRow(p, curse));
    }

    // Stores the curse as active with these uses and joins again, so that a phase starts at once
    private void activate(Player p, String curse, int uses) {
        // Quitting first takes the curse off its thread, so the join below applies the rewritten
        // values; joiningApplies shows quit and join doing this.
        server.quit(p);
        CCPlayer c = row(p, curse);
        c.setActive(true);
        c.setConsumenum(uses);
        // The database and the cursed list are read separately by the plug-in, so each is written;
        // the list is addressed by the row's cid.
        cc.getDatabase().update(c);
        cc.getCursedlist().set(c.getCid(), "active", true);
        cc.getCursedlist().set(c.getCid(), "consumenum", uses);
        server.join(p);
    }

    private LivingEntity mob(EntityType type, double x, double z) {
        // Mobs stand at y 64, the same height as the players made by join.
        return new LivingEntity(type, new Location(world, x, 64, z));
    }

    // Another plug-in that protects every creature from players' blows
    public static class Protection implements Listener {
        @EventHandler
        public void onHit(EntityDamageByEntityEvent e) {
            // Cancels every entity-on-entity damage event with no check of who is hit or by whom.
            e.setCancelled(true);
        }
    }

    @Test
    public void killingACursedMobCursesTheKiller() {
        Player bob = join("bob", 0.5, 0.5, 0);
        bob.setOp(true);
        // The zombie stands 3 blocks straight ahead of bob, who faces +z at yaw 0, which is where
        // the "cc curse mob" command he types is expected to find it.
        LivingEntity zombie = mob(EntityType.ZOMBIE, 0.5, 3.5);
        assertTrue(server.dispatchCommand(bob, "cc curse mob pig"));
        // A 5-point hit does not kill, so no curse passes on yet and bob has no rows at all.
        zombie.damage(5, bob);
        assertTrue(cc.getCursedlist().getAllWhere("uid", bob.getUniqueId().toString()).isEmpty());
        zombie.damage(30, bob);
        assertTrue(PigThread.getThread().isCursed(bob));
        // The curse from a mob arrives with one use and already active.
        assertEquals(1, row(bob, "pig").getConsumenum());
        assertTrue(listRow(bob, "pig").isActive());
        // Once the cursed zombie dies, its tracked record is gone from both the list and the
        // database.
        assertNull(cc.getTrackedlist().getWhere("uid", zombie.getUniqueId().toString()));
        assertEquals(0, cc.getDatabase().find(CCTracked.class).findRowCount());

        // Spared with cc.pass, and no second curse for a vampire
        Player amy = join("amy", 10, 10, 0);
        assertTrue(server.dispatchCommand(server.getConsoleSender(), "cc perms pass amy"));
        Player carl = join("carl", 20, 20, 0);
        curse(carl, "vampire");
        // Each killer gets a fresh zombie that bob curses with jumper; neither amy, who was
        // granted pass, nor carl, who is already a vampire, may end up with a jumper row.
        for (Player killer : Arrays.asList(amy, carl)) {
            LivingEntity z = mob(EntityType.ZOMBIE, 0.5, 3.5);
            assertTrue(server.dispatchCommand(bob, "cc curse mob jumper"));
            z.damage(30, killer);
            assertNull(row(killer, "jumper"));
        }
        assertTrue(told(amy, "a higher force has decided to spare you"));

        // A lethal hit that another plug-in cancels kills nothing and curses nobody
        server.getPluginManager().registerEvents(new Protection(), cc);
        LivingEntity guarded = mob(EntityType.ZOMBIE, 0.5, 3.5);
        assertTrue(server.dispatchCommand(bob, "cc curse mob jumper"));
        Player dan = join("dan", 30, 30, 0);
        guarded.damage(30, dan);
        assertNull(row(dan, "jumper"));
        // Only the guarded zombie's record is left: the three earlier zombies died and their
        // records were removed, so the count is 1.
        assertEquals(1, cc.getDatabase().find(CCTracked.class).findRowCount());
    }

    @Test
    public void droppedItemsGetALineAndEatenCursedItemsPassTheirCurse() {
        Item dropped = new Item(new Location(world, 0, 64, 0), new ItemStack(Material.BREAD));
        call(new ItemSpawnEvent(dropped));
        // Any spawned item, cursed or not, gets a lore of a single space line.
        assertEquals(Arrays.asList(" "), dropped.getItemStack().getItemMeta().getLore());

        Player bob = join("bob", 0.5, 0.5, 0);
        bob.setOp(true);
        Player amy = join("amy", 10, 10, 0);
        ItemStack apple = new ItemStack(Material.APPLE);
        bob.setItemInHand(apple);
        assertTrue(server.dispatchCommand(bob, "cc curse item vampire"));
        // amy eats the apple that bob cursed, so the curse moves to her and the item's tracked
        // record is deleted.
        call(new PlayerItemConsumeEvent(amy, apple));
        assertTrue(VampireThread.getThread().isCursed(amy));
        assertEquals("vampire", listRow(amy, "vampire").getCurse());
        assertEquals(0, cc.getDatabase().find(CCTracked.class).findRowCount());

        // A cursed item that despawns or burns drops its record
        for (int i = 0; i < 2; i++) {
            ItemStack bread = new ItemStack(Material.BREAD);
            bob.setItemInHand(bread);
            assertTrue(server.dispatchCommand(bob, "cc curse item pig"));
            // Cursing the bread in hand adds exactly one tracked record.
            assertEquals(1, cc.getTrackedlist().getAll("id").size());
            Item lying = new Item(new Location(world, 0, 64, 0), bread);
            // One that another plug-in cancels keeps its record
            for (int kept = 1; kept >= 0; kept--) {
                // The first pass of the outer loop tries a despawn and the second a combustion.
                Event gone = i == 0 ? new ItemDespawnEvent(lying) : new EntityCombustEvent(lying);
                // kept runs 1 then 0: the cancelled event leaves the record, so the size stays 1;
                // the uncancelled one then removes it, so the size drops to 0.
                gone.setCancelled(kept == 1);
                call(gone);
                assertEquals(kept, cc.getTrackedlist().getAll("id").size());
            }
            assertEquals(0, cc.getDatabase().find(CCTracked.class).findRowCount());
        }
    }

    @Test
    public void joiningAppliesStoredCursesAndQuittingTakesThemOff() {
        Player bob = join("bob", 0.5, 0.5, 0);
        curse(bob, "pig");
        curse(bob, "clumsiness");
        // Quitting takes both effects off, but the rows stay stored, which is why joining again
        // brings them back.
        server.quit(bob);
        assertFalse(PigThread.getThread().isCursed(bob));
        assertFalse(ClumThread.getThread().isCursed(bob));
        server.join(bob);
        assertTrue(PigThread.getThread().isCursed(bob));
        assertTrue(ClumThread.getThread().isCursed(bob));
    }

    @Test
    public void vampireBurnsInOpenDaylightAndAGoldenAppleCuresIt() throws Exception {
        Player bob = join("bob", 0.5, 0.5, 0);
        Player amy = join("amy", 20.5, 20.5, 0);
        // The stone block six blocks above amy shades her while bob stands in the open, so only
        // bob should catch fire.
        world.getBlockAt(20, 70, 20).setType(Material.STONE);
        curse(amy, "vampire");
        curse(bob, "vampire");
        tickUntil(() -> bob.getFireTicks() > 0, 5000);
        assertTrue(told(bob, "You're a vampire now, avoid the sunlight!"));
        assertOccured(bob, "vampire");
        Thread.sleep(1200);
        assertEquals(0, amy.getFireTicks());

        // A stack of two apples: the event is cancelled, yet the count drops to 1, so the plug-in
        // takes the eaten apple itself.
        ItemStack apples = new ItemStack(Material.GOLDEN_APPLE, 2);
        bob.setItemInHand(apples);
        assertTrue(call(new PlayerItemConsumeEvent(bob, apples)).isCancelled());
        assertEquals(1, apples.getAmount());
        assertFalse(VampireThread.getThread().isCursed(bob));
        assertCured(bob, "vampire");
        assertTrue(told(bob, "The Vampire Curse was lifted"));
    }

    @Test
    public void enderHurtsWithoutABlockInActivePhasesUntilItsUsesRunOut() throws Exception {
        Player bob = join("bob", 0.5, 0.5, 0);
        curse(bob, "ender");
        // A newly cursed ender is stored inactive and does nothing until a phase starts.
        assertFalse(row(bob, "ender").isActive());
        // Three uses: this phase should leave two.
        activate(bob, "ender", 3);
        tickUntil(() -> told(bob, "Hold a BLOCK"), 5000);
        // One hurt without a block takes 0.75 from the full 20 health.
        assertEquals(19.25, bob.getHealth(), 1e-9);
        assertOccured(bob, "ender");
        bob.setItemInHand(new ItemStack(Material.STONE));
        tickUntil(() -> told(bob, "The curse's effect is Gone."), 5000);
        // Holding a stone block stops further hurts for the rest of the phase.
        assertEquals(19.25, bob.getHealth(), 1e-9);
        // The end of the phase takes one use, 3 to 2, and marks the row inactive in both stores.
        assertEquals(2, row(bob, "ender").getConsumenum());
        assertFalse(row(bob, "ender").isActive());
        assertEquals(2, listRow(bob, "ender").getConsumenum());
        assertFalse(listRow(bob, "ender").isActive());

        // With one use left, the phase that uses it up lifts the curse instead of storing zero.
        activate(bob, "ender", 1);
        tickUntil(() -> told(bob, "The Ender Curse was lifted from you."), 5000);
        assertCured(bob, "ender");
    }

    @Test
    public void jumperTeleportsToSafeSpotsAndAGhastTearCuresIt() throws Exception {
        Player bob = join("bob", 0.5, 0.5, 0);
        curse(bob, "jumper");
        activate(bob, "jumper", 1);
        // Waits up to 20 s, since the jump is detected only by the position leaving 0.5, 0.5.
        tickUntil(() -> bob.getLocation().getX() != 0.5 || bob.getLocation().getZ() != 0.5, 20000);
        Location at = bob.getLocation();
        assertFalse(at.getBlock().getType().isSolid());
        // The spot is free, with ground at most a few blocks below it
        assertTrue(at.getBlockY() >= 64 && at.getBlockY() <= 68);
        assertTrue(told(bob, "Happy teleporting!"));
        assertOccured(bob, "jumper");

        bob.setItemInHand(new ItemStack(Material.GHAST_TEAR));
        call(new PlayerInteractEvent(bob, Action.RIGHT_CLICK_AIR, bob.getItemInHand(), null));
        // Right-clicking with the ghast tear uses it up and leaves the hand empty.
        assertEquals(Material.AIR, bob.getItemInHand().getType());
        assertFalse(JumperThread.getThread().isCursed(bob));
        assertCured(bob, "jumper");
    }

    @Test
    public void pigLosesOneMoreFoodPointAndPumpkinPieCuresIt() {
        Player bob = join("bob", 0.5, 0.5, 0);
        curse(bob, "pig");
        // A change to 17 food points ends at 16, one point lower.
        assertEquals(16, call(new FoodLevelChangeEvent(bob, 17)).getFoodLevel());
        assertTrue(told(bob, "Get more food!"));
        assertOccured(bob, "pig");
        FoodLevelChangeEvent cancelled = new FoodLevelChangeEvent(bob, 17);
        cancelled.setCancelled(true);
        // A cancelled food change is left as it is and does not count against the player.
        assertEquals(17, call(cancelled).getFoodLevel());

        ItemStack pie = new ItemStack(Material.PUMPKIN_PIE);
        bob.setItemInHand(pie);
        // Eating the pie is cancelled while the curse is lifted.
        assertTrue(call(new PlayerItemConsumeEvent(bob, pie)).isCancelled());
        assertFalse(PigThread.getThread().isCursed(bob));
        assertCured(bob, "pig");
    }

    @Test
    public void creeperExplodesNearLivingThingsAndACakeCuresIt() throws Exception {
        Player bob = join("bob", 0.5, 0.5, 0);
        // The pig two blocks away in +x is the living thing that sets off the explosion.
        LivingEntity pig = mob(EntityType.PIG, 2.5, 0.5);
        curse(bob, "creeper");
        tickUntil(bob::isDead, 10000);
        assertTrue(told(bob, "You'll see..."));
        assertOccured(bob, "creeper");
        // The explosion broke the grass under bob's feet at y 63.
        assertEquals(Material.AIR, world.getBlockAt(0, 63, 0).getType());

        // Respawning clears the countdown, so it primes again; now no block breaks
        world.getBlockAt(0, 63, 0).setType(Material.GRASS);
        assertTrue(server.dispatchCommand(server.getConsoleSender(), "cc config creeperbreakblocks off"));
        bob.setHealth(20);
        call(new PlayerRespawnEvent(bob));
        tickUntil(bob::isDead, 10000);
        assertEquals(Material.GRASS, world.getBlockAt(0, 63, 0).getType());

        // With the pig gone, nothing near bob sets off a third explosion during the cake step.
        pig.remove();
        bob.setHealth(20);
        Block cake = world.getBlockAt(1, 64, 0);
        cake.setType(Material.CAKE_BLOCK);
        call(new PlayerInteractEvent(bob, Action.RIGHT_CLICK_BLOCK, bob.getItemInHand(), cake));
        // The click ate one slice of the cake, so its data is 1.
        assertEquals(1, cake.getData());
        assertFalse(CreeperThread.getThread().isCursed(bob));
        assertCured(bob, "creeper");
    }

    @Test
    public void clumsinessHurtsToolUsersAndThreeDiamondsLiftIt() {
        Player bob = join("bob", 0.5, 0.5, 0);
        curse(bob, "clumsiness");
        ItemStack pick = new ItemStack(Material.GOLD_PICKAXE);
        bob.setItemInHand(pick);
        Block ground = world.getBlockAt(0, 63, 1);
        // In creative mode, 30 clicks with the pickaxe cause no hurt at all.
        bob.setGameMode(GameMode.CREATIVE);
        for (int i = 0; i < 30; i++) call(new PlayerInteractEvent(bob, Action.LEFT_CLICK_BLOCK, pick, ground));
        assertEquals(20, bob.getHealth(), 0);
        bob.setGameMode(GameMode.SURVIVAL);
        // A hurt does not follow every click, so the loop clicks up to 100 times and stops at the
        // first loss of health.
        for (int i = 0; i < 100 && bob.getHealth() == 20; i++) call(new PlayerInteractEvent(bob, Action.LEFT_CLICK_BLOCK, pick, ground));
        assertTrue(bob.getHealth() < 20);
        assertTrue(told(bob, "You can hurt yourself when using tools!"));
        assertOccured(bob, "clumsiness");

        ItemStack diamonds = new ItemStack(Material.DIAMOND, 3);
        bob.setItemInHand(diamonds);
        call(new PlayerInteractEvent(bob, Action.RIGHT_CLICK_AIR, diamonds, null));
        assertTrue(told(bob, "Sacrifice accepted"));
        // One sacrifice of three diamonds brings the row's uses down to 2; the third sacrifice
        // lifts the curse.
        assertEquals(2, row(bob, "clumsiness").getConsumenum());
        assertEquals(2, listRow(bob, "clumsiness").getConsumenum());
        call(new PlayerInteractEvent(bob, Action.RIGHT_CLICK_AIR, diamonds, null));
        call(new PlayerInteractEvent(bob, Action.RIGHT_CLICK_AIR, diamonds, null));
        assertTrue(told(bob, "The Clumsiness Curse was lifted"));
        assertEquals(Material.AIR, bob.getItemInHand().getType());
        assertFalse(ClumThread.getThread().isCursed(bob));
        assertCured(bob, "clumsiness");
    }

    @Test
    public void undeadBurnsPoisonsAndFollowsTheZombieRules() throws Exception {
        Player bob = join("bob", 0.5, 0.5, 0);
        LivingEntity[] pigs = new LivingEntity[15];
        // 15 pigs at x 3.5, three on each of z -1.5, -0.5, 0.5, 1.5 and 2.5, so that some are near
        // enough to be poisoned.
        for (int i = 0; i < pigs.length; i++) pigs[i] = mob(EntityType.PIG, 3.5, i % 5 - 1.5);
        curse(bob, "undead");
        // Waits up to 15 s until bob burns and at least one pig has poison.
        tickUntil(() -> bob.getFireTicks() > 0 && Arrays.stream(pigs).anyMatch(p -> p.hasPotionEffect(org.bukkit.potion.PotionEffectType.POISON)), 15000);
        assertTrue(told(bob, "You are a zombie now"));
        assertOccured(bob, "undead");

        // Zombies do not target an undead player.
        assertTrue(call(new EntityTargetEvent(mob(EntityType.ZOMBIE, 5, 5), bob)).isCancelled());
        assertTrue(call(new PlayerItemConsumeEvent(bob, new ItemStack(Material.BREAD))).isCancelled());
        assertFalse(call(new PlayerItemConsumeEvent(bob, new ItemStack(Material.RAW_BEEF))).isCancelled());
        // Placing into an armour slot is refused, while the same slot index in a container is
        // allowed.
        assertTrue(call(new InventoryClickEvent(bob, InventoryAction.PLACE_ALL, SlotType.ARMOR, 39)).isCancelled());
        assertFalse(call(new InventoryClickEvent(bob, InventoryAction.PLACE_ALL, SlotType.CONTAINER, 39)).isCancelled());
        // Fire damage of 2 becomes 3, lava damage of 2 becomes 4, and an attack of 5 becomes 2.
        assertEquals(3, call(new EntityDamageEvent(bob, DamageCause.FIRE, 2)).getDamage(), 0);
        assertEquals(4, call(new EntityDamageEvent(bob, DamageCause.LAVA, 2)).getDamage(), 0);
        assertEquals(2, call(new EntityDamageEvent(bob, DamageCause.ENTITY_ATTACK, 5)).getDamage(), 0);
        bob.setHealth(10);
        // Poison is cancelled and heals by its damage instead: 10 plus 2 gives 12.
        assertTrue(call(new EntityDamageEvent(bob, DamageCause.POISON, 2)).isCancelled());
        assertEquals(12, bob.getHealth(), 0);
        // Magic regeneration is cancelled and hurts instead: 12 minus 3 gives 9.
        assertTrue(call(new EntityRegainHealthEvent(bob, 3, EntityRegainHealthEvent.RegainReason.MAGIC_REGEN)).isCancelled());
        assertEquals(9, bob.getHealth(), 0);
        for (DamageCause cause : new DamageCause[] {DamageCause.POISON, DamageCause.MAGIC}) {
            bob.setHealth(19.5);
            assertTrue(call(new EntityDamageEvent(bob, cause, 2)).isCancelled());
            // At 19.5 health, healing by 2 stops at the maximum of 20.
            assertEquals(20, bob.getHealth(), 0);
        }
    }

    @Test
    public void twoCursesEachTellAndStoreOnTheirOwnRow() throws Exception {
        Player bob = join("bob", 0.5, 0.5, 0);
        curse(bob, "pig");
        curse(bob, "vampire");
        call(new FoodLevelChangeEvent(bob, 17));
        assertTrue(told(bob, "Get more food!"));
        assertOccured(bob, "pig");
        // Only the pig row is marked; the vampire row stays unmarked until bob starts to burn.
        assertFalse(row(bob, "vampire").isOccured());
        tickUntil(() -> bob.getFireTicks() > 0, 5000);
        assertTrue(told(bob, "You're a vampire now"));
        assertOccured(bob, "vampire");

        // The clumsiness warning and the undead's eating rule find their own rows too
        curse(bob, "clumsiness");
        curse(bob, "undead");
        ItemStack pick = new ItemStack(Material.GOLD_PICKAXE);
        call(new PlayerInteractEvent(bob, Action.LEFT_CLICK_BLOCK, pick, world.getBlockAt(0, 63, 1)));
        assertOccured(bob, "clumsiness");
        // Bread is refused to the undead, and that refusal marks the undead row.
        call(new PlayerItemConsumeEvent(bob, new ItemStack(Material.BREAD)));
        assertOccured(bob, "undead");
    }
}
