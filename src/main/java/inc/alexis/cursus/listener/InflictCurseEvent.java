package inc.alexis.cursus.listener;

import inc.alexis.cursus.CC;
import inc.alexis.cursus.model.CCPlayer;
import inc.alexis.cursus.model.CCTracked;
import inc.alexis.cursus.threads.CurseThread;
import inc.alexis.cursus.threads.EnderThread;
import inc.alexis.cursus.threads.JumperThread;
import inc.alexis.cursus.threads.VampireThread;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;

/**
 * Listener that curses a player for killing a tracked creature, and drops tracking records when a
 * tracked entity dies.
 */
public class InflictCurseEvent implements Listener {

	CC cc;

	public InflictCurseEvent(CC cc) {
		this.cc = cc;
	}

	@EventHandler
	public void onDeath(EntityDeathEvent e) {
		// A dying tracked entity leaves both the in-memory tracked list and the database.
		CCTracked ct = cc.getTrackedlist().getWhere("uid", e.getEntity().getUniqueId().toString());
		if (ct != null) {
			cc.getTrackedlist().remove(ct);
			cc.getDatabase().delete(ct);
		}
	}

	// Watches the outcome only: a hit that another plug-in cancels kills nothing and passes no curse.
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onKill(EntityDamageByEntityEvent e) {
		if (e.getEntity() instanceof LivingEntity) {
			double eh = ((LivingEntity) e.getEntity()).getHealth();
			CCTracked ent = null;
			// This runs on damage, not on death. A hit counts as a kill only if the final damage
			// takes health to zero or below, e.g. 4.0 health and 5.5 damage.
			if ((ent = cc.getTrackedlist().getWhere("uid", e.getEntity().getUniqueId().toString())) != null && eh - e.getFinalDamage() <= 0) {
				Player p = null;
				// Only a damager that is an online player is handled; any other damager gives null
				// here and nothing happens.
				if ((p = Bukkit.getPlayer(e.getDamager().getUniqueId())) != null) pass(cc, p, ent.getCtype(), "You killed a cursed Creature.");
			}
		}
	}

	/**
	 * Passes a cursed mob's or item's curse on to p, whose deed the message names. A player with
	 * cc.pass is told that he was spared.
	 */
	static void pass(CC cc, Player p, String ctype, String deed) {
		if (p.hasPermission("cc.pass")) {
			p.sendMessage(ChatColor.DARK_BLUE + deed + " You should've been cursed too, but a higher force has decided to spare you.");
			return;
		}
		// A player who already has the vampire, ender or jumper curse gets no new
		// curse.
		if(VampireThread.getThread().isCursed(p)||EnderThread.getThread().isCursed(p)||JumperThread.getThread().isCursed(p))return;
		inflict(cc, p, ctype);
	}

	/**
	 * Stores the curse as a CCPlayer row, in the database and the cursed list, and starts it on
	 * its thread.
	 */
	public static void inflict(CC cc, Player p, String ctype) {
		CCPlayer player = new CCPlayer();
		player.setUid(p.getUniqueId().toString());
		player.setCurse(ctype);
		// Ender and jumper curses start inactive; every other curse type starts
		// active.
		if (ctype.equalsIgnoreCase("ender") || ctype.equalsIgnoreCase("jumper")) player.setActive(false);
		else player.setActive(true);
		player.setOccured(false);
		// The stored type, upper-cased, must name a CType constant, or valueOf throws
		// IllegalArgumentException.
		player.setConsumenum(CCTracked.CType.ctypeToConsumenum(CCTracked.CType.valueOf(ctype.toUpperCase())));
		cc.getDatabase().insert(player);
		List<CCPlayer> l = cc.getDatabase().find(CCPlayer.class).findList();
		// The cid is taken from the last row of the full CCPlayer list, which is
		// assumed to be the row just inserted.
		player.setCid(l.get(l.size()-1).getCid());
		cc.getCursedlist().add(player);
		CurseThread.addCurse(p, ctype);
	}

}
