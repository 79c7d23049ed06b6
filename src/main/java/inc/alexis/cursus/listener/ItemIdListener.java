package inc.alexis.cursus.listener;

import inc.alexis.cursus.CC;
import inc.alexis.cursus.model.CCTracked;

import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Gives dropped items a lore line, passes the curse of a cursed item to whoever eats it, and drops
 * tracking records for items that are eaten, despawn or burn.
 */
public class ItemIdListener implements Listener {

	CC cc;

	public ItemIdListener(CC cc) {
		this.cc = cc;
	}

	@EventHandler
	public void onDrop(ItemSpawnEvent e) {
		// An item with no meta gets a fresh meta for its material, so lore can be attached.
		if (e.getEntity().getItemStack().getItemMeta() == null) {
			e.getEntity().getItemStack().setItemMeta(Bukkit.getItemFactory().getItemMeta(e.getEntity().getItemStack().getType()));
		}
		ItemMeta im = e.getEntity().getItemStack().getItemMeta();
		if (im.getLore() == null) im.setLore(new ArrayList<String>());
		// An empty lore gets one line holding a space. Bukkit returns copies of the meta and its
		// lore, so both have to be written back.
		if (im.getLore().isEmpty()) {
			im.setLore(Arrays.asList(" "));
			e.getEntity().getItemStack().setItemMeta(im);
		}
	}

	// An item whose despawning another plug-in cancels stays, and so does its record.
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onDespawn(ItemDespawnEvent e) {
		if (e.getEntity().getItemStack().hasItemMeta()) {
			if (e.getEntity().getItemStack().getItemMeta().getLore() != null && !e.getEntity().getItemStack().getItemMeta().getLore().isEmpty()) {
				String uid = null;
				// The first lore line carries the tracked uid. Lines that CC.getUID cannot read it
				// from are ignored.
				if ((uid = CC.getUID(e.getEntity().getItemStack().getItemMeta().getLore().get(0))) != null) {
					CCTracked t = cc.getTrackedlist().getWhere("uid", uid);
					if (t != null) {
						cc.getTrackedlist().remove(t);
						cc.getDatabase().delete(t);
					}
				}
			}
		}
	}

	/**
	 * A burning item is cleaned up the same way as a despawning one.
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onCombust(EntityCombustEvent e) {
		Entity ie = e.getEntity();
		if (ie instanceof Item) {
			Item i = (Item) ie;
			String uid = null;
			if (i.getItemStack().hasItemMeta()) {
				if (i.getItemStack().getItemMeta().getLore() != null && !i.getItemStack().getItemMeta().getLore().isEmpty()) {
					if ((uid = CC.getUID(i.getItemStack().getItemMeta().getLore().get(0))) != null) {
						CCTracked t = cc.getTrackedlist().getWhere("uid", uid);
						if (t != null) {
							cc.getTrackedlist().remove(t);
							cc.getDatabase().delete(t);
						}
					}
				}
			}
		}
	}

	/**
	 * Eating a cursed item passes its curse as a kill does, and its record goes with it. An eating
	 * that was cancelled, here or by another plug-in, passes nothing.
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onConsume(PlayerItemConsumeEvent e) {
		if (!e.getItem().hasItemMeta() || e.getItem().getItemMeta().getLore() == null || e.getItem().getItemMeta().getLore().isEmpty()) return;
		String uid = CC.getUID(e.getItem().getItemMeta().getLore().get(0));
		CCTracked t = (uid == null) ? null : cc.getTrackedlist().getWhere("uid", uid);
		if (t == null) return;
		InflictCurseEvent.pass(cc, e.getPlayer(), t.getCtype(), "You ate a cursed item.");
		cc.getTrackedlist().remove(t);
		cc.getDatabase().delete(t);
	}

}
