// Stand-in of the Minecraft server's API (Bukkit 1.11): only what the plug-in, its example and its tests call.
package org.bukkit;

public enum Material {
    AIR, DIRT(true), GRASS(true), STONE(true), WATER, STATIONARY_WATER, LAVA, STATIONARY_LAVA, CAKE_BLOCK(true),
    APPLE, GOLDEN_APPLE, BREAD, PUMPKIN_PIE, RAW_BEEF, RAW_CHICKEN, RAW_FISH, PORK, POTION, GHAST_TEAR, DIAMOND,
    WOOD_PICKAXE, WOOD_AXE, WOOD_SWORD, WOOD_SPADE, WOOD_HOE, STONE_PICKAXE, STONE_AXE, STONE_SWORD, STONE_SPADE,
    STONE_HOE, IRON_PICKAXE, IRON_AXE, IRON_SWORD, IRON_SPADE, IRON_HOE, DIAMOND_PICKAXE, DIAMOND_AXE,
    DIAMOND_SWORD, DIAMOND_SPADE, DIAMOND_HOE, GOLD_PICKAXE, GOLD_AXE, GOLD_SWORD, GOLD_SPADE, GOLD_HOE;

    private final boolean solid;

    Material() {
        this(false);
    }

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
