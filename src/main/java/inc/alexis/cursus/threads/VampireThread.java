/*
 * Runs a loop that, about once a second, sets fire to every online cursed player standing out of
 * water under open daytime sky without a storm. The first time a player is caught, they are told
 * and the vampire curse is recorded as occurred.
 */
package inc.alexis.cursus.threads;

import inc.alexis.cursus.model.CCPlayer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;

public class VampireThread extends CurseThread {
	
	private static VampireThread current = null;
	
	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		
		try {
			
			while(!thread.isInterrupted()) {
				
				if(!isEmpty()) {
				
					getCursed().stream()
						.map(u -> Bukkit.getPlayer(u))
						.filter(p -> (
								p != null) && !p.getLocation().getBlock().getType().equals(Material.WATER) && 
									!p.getLocation().getBlock().getType().equals(Material.STATIONARY_WATER) && 
									p.getLocation().getBlock().getLightFromSky() > 12 && p.getWorld().getTime() < 13000 && 
									!p.getWorld().hasStorm())
						.forEach(p -> {
							
							if(!isTold(p)) {
								
								p.sendMessage(ChatColor.RED + "It seems you've been cursed! You're a vampire now, avoid the sunlight!");
								// Matches player id and the vampire curse case-insensitively;
								// findUnique expects at most one such row.
								CCPlayer c = cc.getDatabase().find(CCPlayer.class).where().ieq("uid", p.getUniqueId().toString()).ieq("curse", "vampire").findUnique();
								cc.getCursedlist().set(c.getCid(), "occured", true);
								c.setOccured(true);
								cc.getDatabase().update(c);
								setTold(p, true);
								
							}
								
							// Sets fire again only once the previous burn is over, so a longer
							// burn is not cut short.
							if(p.getFireTicks() <= 0)
								p.setFireTicks(20);
							
						});
				
				}
				
				// Pauses about a second between passes.
				Thread.sleep(1000L);
			}
			
		} catch (InterruptedException e) {
			// stop() ends the loop in its pause, and a stopped thread is not started again.
		} catch (Exception e) {
			e.printStackTrace();
			super.init(cc, "VampireThread");
		}
		
	}
	
	/**
	 * Creates the one shared instance on first call.
	 */
	public static VampireThread getThread() {
		if(current == null)
			current = new VampireThread();
		return current;
	}
	
}
