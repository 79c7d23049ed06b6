/*
 * Applies the curses to players on Bukkit events and lifts them when the right item is used.
 * Curses live in three places that have to stay in step: the cursed list in cc, its database, and
 * each curse's thread, which says whether a player is cursed and whether they have been told yet.
 * A join starts every stored curse on its thread and a quit stops them, while the list and
 * database rows stay. A cure removes the player from the thread first and then deletes the row
 * from both the list and the database. The first time a curse shows itself, the row is marked as
 * occurred in both places.
 */
package inc.alexis.cursus.listener;

import inc.alexis.cursus.CC;
import inc.alexis.cursus.CRC;
import inc.alexis.cursus.model.CCPlayer;
import inc.alexis.cursus.threads.ClumThread;
import inc.alexis.cursus.threads.CreeperThread;
import inc.alexis.cursus.threads.CurseThread;
import inc.alexis.cursus.threads.JumperThread;
import inc.alexis.cursus.threads.PigThread;
import inc.alexis.cursus.threads.UndeadThread;
import inc.alexis.cursus.threads.VampireThread;

import java.util.ArrayList;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerListener implements Listener {

	CC cc;

	public PlayerListener(CC cc) {
		this.cc = cc;
	}

	/**
	 * A creeper-cursed player's timer on the creeper thread is removed whenever they respawn.
	 */
	@EventHandler
	public void onRespawn(PlayerRespawnEvent e) {
		if (CreeperThread.getThread().isCursed(e.getPlayer())) CreeperThread.getThread().removeTimer(e.getPlayer());
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		// The permissions granted with /cc perms are given again at every join.
		((CRC) cc.getCommand("cc").getExecutor()).applyPerms(e.getPlayer());
		// Each of the player's stored curses is started again on its thread through
		// CurseThread.addCurse, one call per row, so a player with two rows gets two curses.
		ArrayList<CCPlayer> cl;
		if (!(cl = cc.getCursedlist().getAllWhere("uid", e.getPlayer().getUniqueId().toString())).isEmpty()) {
			cl.stream().forEach(cp -> CurseThread.addCurse(e.getPlayer(), cp.getCurse()));
		}
	}

	@EventHandler
	public void onTarget(EntityTargetEvent e) {
		// Zombies are kept from targeting undead-cursed players by cancelling the targeting.
		if (e.getEntityType().equals(EntityType.ZOMBIE) && e.getTarget() instanceof Player) {
			if (UndeadThread.getThread().isCursed((Player) e.getTarget())) e.setCancelled(true);
		}
	}

	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		// Right-clicking with the cure item ends the jumper curse (ghast tear) or counts down the
		// clumsiness curse (diamond). The click is cancelled and one item is taken from the held
		// stack.
		if ((e.getAction().equals(Action.RIGHT_CLICK_AIR) || e.getAction().equals(Action.RIGHT_CLICK_BLOCK))) {
			if (JumperThread.getThread().isCursed(e.getPlayer()) && e.getItem() != null && e.getItem().getType().equals(Material.GHAST_TEAR)) {
				if (fakeEat(e.getPlayer())) {
					e.setCancelled(true);
					// A stack of more than one loses one item, and a single item empties the hand.
					if (e.getPlayer().getItemInHand().getAmount() > 1) e.getPlayer().getInventory().getItemInHand().setAmount(e.getPlayer().getItemInHand().getAmount() - 1);
					else e.getPlayer().getInventory().setItemInHand(null);
					JumperThread.getThread().removePlayer(e.getPlayer());
					ArrayList<CCPlayer> cl = cc.getCursedlist().getAllWhere("uid", e.getPlayer().getUniqueId().toString());
					// Only the first row whose curse is "jumper", compared without case, is
					// removed from the list and the database.
					CCPlayer cp = cl.stream().filter(cd -> cd.getCurse().equalsIgnoreCase("jumper")).findFirst().orElse(null);
					cc.getCursedlist().remove(cp);
					cc.getDatabase().delete(cp);
					e.getPlayer().sendMessage(ChatColor.DARK_BLUE + "Well done! The Jumper Curse was lifted from you.");
				} else {
					e.getPlayer().sendMessage(ChatColor.DARK_RED + "Sorry, That's an error. Please notify the Serveradmin :/");
				}
			}
			if (ClumThread.getThread().isCursed(e.getPlayer()) && e.getItem() != null && e.getItem().getType().equals(Material.DIAMOND)) {
				if (fakeEat(e.getPlayer())) {
					e.setCancelled(true);
					if (e.getPlayer().getItemInHand().getAmount() > 1) e.getPlayer().getInventory().getItemInHand().setAmount(e.getPlayer().getItemInHand().getAmount() - 1);
					else e.getPlayer().getInventory().setItemInHand(null);
					ArrayList<CCPlayer> cl = cc.getCursedlist().getAllWhere("uid", e.getPlayer().getUniqueId().toString());
					CCPlayer cp = cl.stream().filter(cd -> cd.getCurse().equalsIgnoreCase("clumsiness")).findFirst().orElse(null);
					// Each diamond lowers the stored consumenum by one. For example, a row holding
					// 3 needs three diamonds: the first two only save the new count, and the third
					// lifts the curse.
					cp.setConsumenum(cp.getConsumenum() - 1);
					if (cp.getConsumenum() <= 0) {
						ClumThread.getThread().removePlayer(e.getPlayer());
						cc.getCursedlist().remove(cp);
						cc.getDatabase().delete(cp);
						e.getPlayer().sendMessage(ChatColor.DARK_BLUE + "Well done! The Clumsiness Curse was lifted from you.");
					} else {
						// The lowered count is written both to the list entry keyed by cid and to
						// the database row, so it survives a restart.
						cc.getCursedlist().set(cp.getCid(), "consumenum", cp.getConsumenum());
						cc.getDatabase().update(cp);
						e.getPlayer().sendMessage(ChatColor.DARK_BLUE + "Sacrifice accepted");
					}
				} else {
					e.getPlayer().sendMessage(ChatColor.DARK_RED + "Sorry, That's an error. Please notify the Serveradmin :/");
				}
			}
		}
		if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			if (e.getClickedBlock().getType().equals(Material.CAKE_BLOCK)) {
				if (CreeperThread.getThread().isCursed(e.getPlayer())) {
					// A slice is taken by raising the cake block's data by one when the player's
					// food level is 20 or more. The curse is lifted on any right-click on cake by
					// a creeper-cursed player.
					if (e.getPlayer().getFoodLevel() >= 20) e.getClickedBlock().setData((byte) (e.getClickedBlock().getData() + 1));
					CreeperThread.getThread().removePlayer(e.getPlayer());
					ArrayList<CCPlayer> cl = cc.getCursedlist().getAllWhere("uid", e.getPlayer().getUniqueId().toString());
					CCPlayer cp = cl.stream().filter(cd -> cd.getCurse().equalsIgnoreCase("creeper")).findFirst().orElse(null);
					if (cp != null) {
						cc.getCursedlist().remove(cp);
						cc.getDatabase().delete(cp);
						e.getPlayer().sendMessage(ChatColor.DARK_BLUE + "Well done! The Creeper Curse was lifted from you.");
					}
				} else if (UndeadThread.getThread().isCursed(e.getPlayer())) {
					// Undead-cursed players can't use cake at all, since the click is cancelled.
					e.setCancelled(true);
				}
			}
		} else if (e.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
			if (ClumThread.getThread().isCursed(e.getPlayer())) {
				if (!e.getPlayer().getGameMode().equals(GameMode.CREATIVE)) {
					// Left-clicking a block with a tool can hurt a clumsiness-cursed player
					// outside creative mode. The damage is ran times randomize(mult), where ran is
					// 0, 1 or 2. For example, an iron pickaxe gives mult 6, randomize may give 4,
					// and ran 2 then takes 8 health.
					int mult = getHurtMultiplier(e.getItem());
					if (mult > 0) {
						mult = randomize(mult);
						int ran = new Random().nextInt(3);
						double newhealth = e.getPlayer().getHealth() - (ran * mult);
						// The warning and the occurred flag are written once per player. The row
						// is looked up by uid and by curse "clumsiness" without case, and its cid
						// selects the list entry to update.
						if (!ClumThread.getThread().isTold(e.getPlayer())) {
							e.getPlayer().sendMessage(ChatColor.RED + "It seems you've been cursed. You can hurt yourself when using tools!");
							CCPlayer c = cc.getDatabase().find(CCPlayer.class).where().ieq("uid", e.getPlayer().getUniqueId().toString()).ieq("curse", "clumsiness").findUnique();
							cc.getCursedlist().set(c.getCid(), "occured", true);
							c.setOccured(true);
							cc.getDatabase().update(c);
							ClumThread.getThread().setTold(e.getPlayer(), true);
						}
						// Health is clamped at zero because setHealth takes no negative value.
						if (newhealth < 0) newhealth = 0;
						e.getPlayer().setHealth(newhealth);
					}
				}
			}
		}
	}

	@EventHandler
	public void onEat(PlayerItemConsumeEvent e) {
		// Eating the cure food is cancelled and one item is taken from the hand instead: a golden
		// apple lifts the vampire curse and a pumpkin pie lifts the pig curse.
		if (e.getItem().getType().equals(Material.GOLDEN_APPLE) && VampireThread.getThread().isCursed(e.getPlayer())) {
			e.setCancelled(true);
			if (e.getPlayer().getItemInHand().getAmount() > 1) e.getPlayer().getInventory().getItemInHand().setAmount(e.getPlayer().getItemInHand().getAmount() - 1);
			else e.getPlayer().getInventory().setItemInHand(null);
			VampireThread.getThread().removePlayer(e.getPlayer());
			ArrayList<CCPlayer> cl = cc.getCursedlist().getAllWhere("uid", e.getPlayer().getUniqueId().toString());
			CCPlayer cp = cl.stream().filter(cd -> cd.getCurse().equalsIgnoreCase("vampire")).findFirst().orElse(null);
			if (cp != null) {
				cc.getCursedlist().remove(cp);
				cc.getDatabase().delete(cp);
				e.getPlayer().sendMessage(ChatColor.DARK_BLUE + "Well done! The Vampire Curse was lifted from you.");
			}
		} else if (e.getItem().getType().equals(Material.PUMPKIN_PIE) && PigThread.getThread().isCursed(e.getPlayer())) {
			e.setCancelled(true);
			if (e.getPlayer().getItemInHand().getAmount() > 1) e.getPlayer().getInventory().getItemInHand().setAmount(e.getPlayer().getItemInHand().getAmount() - 1);
			else e.getPlayer().getInventory().setItemInHand(null);
			PigThread.getThread().removePlayer(e.getPlayer());
			ArrayList<CCPlayer> cl = cc.getCursedlist().getAllWhere("uid", e.getPlayer().getUniqueId().toString());
			CCPlayer cp = cl.stream().filter(cd -> cd.getCurse().equalsIgnoreCase("pig")).findFirst().orElse(null);
			if (cp != null) {
				cc.getCursedlist().remove(cp);
				cc.getDatabase().delete(cp);
				e.getPlayer().sendMessage(ChatColor.DARK_BLUE + "Well done! The Pig Curse was lifted from you.");
			}
		} else if (UndeadThread.getThread().isCursed(e.getPlayer()) && (!e.getItem().getType().equals(Material.RAW_BEEF) && !e.getItem().getType().equals(Material
																																	 .RAW_CHICKEN) && !e.getItem().getType().equals(Material.RAW_FISH) && !e.getItem()
																																	 .getType().equals(Material.PORK) && !e.getItem().getType().equals(Material.POTION))) {
			if (!UndeadThread.getThread().isTold(e.getPlayer())) {
				e.getPlayer().sendMessage(ChatColor.RED + "It seems you've been cursed! You are a zombie now, you may poison anybody being close to you...");
				CCPlayer c = cc.getDatabase().find(CCPlayer.class).where().ieq("uid", e.getPlayer().getUniqueId().toString()).ieq("curse", "undead").findUnique();
				cc.getCursedlist().set(c.getCid(), "occured", true);
				c.setOccured(true);
				cc.getDatabase().update(c);
				UndeadThread.getThread().setTold(e.getPlayer(), true);
			}
			e.getPlayer().sendMessage("Zombies only eat raw meat, you know?");
			e.setCancelled(true);
		}
	}

	@EventHandler
	public void onHurt(EntityDamageEvent e) {
		// For undead-cursed players: fire adds 1 damage and lava adds 2. Poison and magic are
		// cancelled and heal by the final damage instead, up to full health.
		if (e.getEntityType().equals(EntityType.PLAYER) && UndeadThread.getThread().isCursed((Player) e.getEntity())) {
			if (e.getCause().equals(EntityDamageEvent.DamageCause.FIRE) || e.getCause().equals(EntityDamageEvent.DamageCause.FIRE_TICK)) {
				e.setDamage(e.getDamage() + 1);
				return;
			}
			if (e.getCause().equals(EntityDamageEvent.DamageCause.LAVA)) {
				e.setDamage(e.getDamage() + 2);
				return;
			}
			if (e.getCause().equals(EntityDamageEvent.DamageCause.POISON)) {
				((Player) e.getEntity()).setHealth(Math.min(((Player) e.getEntity()).getMaxHealth(), ((Player) e.getEntity()).getHealth() + e.getFinalDamage()));
				e.setCancelled(true);
				return;
			}
			if (e.getCause().equals(EntityDamageEvent.DamageCause.MAGIC)) {
				((Player) e.getEntity()).setHealth(Math.min(((Player) e.getEntity()).getMaxHealth(), ((Player) e.getEntity()).getHealth() + e.getFinalDamage()));
				e.setCancelled(true);
				return;
			}
			// Physical damage from explosions, contact, custom causes, attacks, falling blocks,
			// projectiles, thorns and wither is lowered by 3 and floored at zero. For example, 5
			// becomes 2 and 2 becomes 0.
			if (e.getCause().equals(EntityDamageEvent.DamageCause.BLOCK_EXPLOSION) || e.getCause().equals(EntityDamageEvent.DamageCause.CONTACT) || e.getCause()
					.equals(EntityDamageEvent.DamageCause.CUSTOM) || e.getCause().equals(EntityDamageEvent.DamageCause.ENTITY_ATTACK) || e.getCause().equals
					(EntityDamageEvent.DamageCause.ENTITY_EXPLOSION) || e.getCause().equals(EntityDamageEvent.DamageCause.FALLING_BLOCK) || e.getCause().equals(EntityDamageEvent.DamageCause.PROJECTILE) || e.getCause()
					.equals(EntityDamageEvent.DamageCause.THORNS) || e.getCause().equals(EntityDamageEvent.DamageCause.WITHER)) {
				double newd = e.getDamage() - 3;
				if (newd < 0) e.setDamage(0);
				else e.setDamage(newd);
				return;
			}
		}
	}

	@EventHandler
	public void onRegain(EntityRegainHealthEvent e) {
		// For undead-cursed players, healing from MAGIC or MAGIC_REGEN is cancelled and takes the
		// same amount away instead, floored at zero. For example, a 4-point heal at 10 health
		// leaves 6.
		if (e.getEntityType().equals(EntityType.PLAYER) && UndeadThread.getThread().isCursed((Player) e.getEntity())) {
			if (e.getRegainReason().equals(EntityRegainHealthEvent.RegainReason.MAGIC)) {
				double newh = ((Player) e.getEntity()).getHealth() - e.getAmount();
				if (newh < 0) ((Player) e.getEntity()).setHealth(0);
				else ((Player) e.getEntity()).setHealth(newh);
				e.setCancelled(true);
				return;
			}
			if (e.getRegainReason().equals(EntityRegainHealthEvent.RegainReason.MAGIC_REGEN)) {
				double newh = ((Player) e.getEntity()).getHealth() - e.getAmount();
				if (newh < 0) ((Player) e.getEntity()).setHealth(0);
				else ((Player) e.getEntity()).setHealth(newh);
				e.setCancelled(true);
				return;
			}
		}
	}

	@EventHandler
	public void onLeave(PlayerQuitEvent e) {
		// Each curse is stopped on its thread, but the rows stay in the list and the database so
		// that onJoin can start them again.
		ArrayList<CCPlayer> cl;
		if (!(cl = cc.getCursedlist().getAllWhere("uid", e.getPlayer().getUniqueId().toString())).isEmpty()) {
			cl.stream().forEach(cp -> CurseThread.removeCurse(e.getPlayer(), cp.getCurse()));
		}
	}

	@EventHandler
	public void onPutHelmetOn(InventoryClickEvent e) {
		// Placing an item into the helmet slot (armor slot 39) is cancelled for undead-cursed players.
		if ((e.getAction().equals(InventoryAction.PLACE_ALL) || e.getAction().equals(InventoryAction.PLACE_ONE)) && e.getSlotType().equals(InventoryType.SlotType.ARMOR) && e.getSlot() == 39) {
			// The clicker is cast to Player without a check.
			if (UndeadThread.getThread().isCursed((Player) e.getWhoClicked())) {
				e.getWhoClicked().sendMessage("Sorry, no helmet for you!");
				e.setCancelled(true);
			}
		}
	}

	@EventHandler
	public void onFoodLevelChange(FoodLevelChangeEvent e) {
		// The handler is registered without ignoreCancelled, so cancelled changes are skipped here
		// by hand.
		if (e.isCancelled()) return;
		if (e.getEntity() instanceof Player) {
			if (PigThread.getThread().isCursed((Player) e.getEntity())) {
				Player p = (Player) e.getEntity();
				// Every food change for a pig-cursed player is lowered by one more point. A drop
				// from 18 to 17 becomes 16, and eating from 10 to 14 gives 13.
				e.setFoodLevel(e.getFoodLevel() - 1);
				if (!PigThread.getThread().isTold(p)) {
					p.sendMessage(ChatColor.RED + "It seems you've been cursed. Get more food!");
					// The first change tells the player and marks the "pig" row as occurred in the
					// list and the database, then sets told so that this happens only once.
					CCPlayer c = cc.getDatabase().find(CCPlayer.class).where().ieq("uid", p.getUniqueId().toString()).ieq("curse", "pig").findUnique();
					cc.getCursedlist().set(c.getCid(), "occured", true);
					c.setOccured(true);
					cc.getDatabase().update(c);
					PigThread.getThread().setTold(p, true);
				}
			}
		}
	}

	/**
	 * Puts a golden apple in the hand and then puts the saved stack back, and returns true.
	 */
	private boolean fakeEat(Player p) {
		ItemStack memory = p.getItemInHand();
		p.setItemInHand(new ItemStack(Material.GOLDEN_APPLE));
		p.setItemInHand(memory);
		return true;
	}

	/**
	 * Gives a tool's self-harm factor by material, from wood (lowest) up through stone, iron and
	 * diamond to gold (highest). Pickaxes, axes and swords get one more than spades and hoes of
	 * the same material. Any other item, or null, gives 0, which means no harm.
	 */
	private int getHurtMultiplier(ItemStack item) {
		if (item == null) return 0;
		switch (item.getType()) {
			default:
				return 0;
			case WOOD_PICKAXE:
			case WOOD_AXE:
			case WOOD_SWORD:
				return 2;
			case WOOD_SPADE:
			case WOOD_HOE:
				return 1;
			case STONE_PICKAXE:
			case STONE_AXE:
			case STONE_SWORD:
				return 4;
			case STONE_SPADE:
			case STONE_HOE:
				return 3;
			case IRON_PICKAXE:
			case IRON_AXE:
			case IRON_SWORD:
				return 6;
			case IRON_SPADE:
			case IRON_HOE:
				return 5;
			case DIAMOND_PICKAXE:
			case DIAMOND_AXE:
			case DIAMOND_SWORD:
				return 8;
			case DIAMOND_SPADE:
			case DIAMOND_HOE:
				return 7;
			case GOLD_PICKAXE:
			case GOLD_AXE:
			case GOLD_SWORD:
				return 10;
			case GOLD_SPADE:
			case GOLD_HOE:
				return 9;
		}
	}

	/**
	 * For mult 1 or 2, returns mult with chance 1 in mult+1 and 0 otherwise. For larger mult, val
	 * is drawn uniformly from 0 to mult and odd values are lowered by one, so only even values
	 * come out, except that 10 becomes 9. For example, mult 9 yields 0, 2, 4, 6 or 8.
	 */
	private int randomize(int mult) {
		Random rand = new Random();
		int val = rand.nextInt(mult + 1);
		if (mult <= 2) {
			if (val == mult) return mult;
			else return 0;
		} else {
			if (val % 2 == 1) return val - 1;
			// The value 10 can only be drawn when mult is 10, which gold pickaxes, axes and swords
			// give.
			if (val == 10) return 9;
			return val;
		}
	}

}
