// Stand-in for the Bukkit server API (org.bukkit.Material): only the members this plug-in and its example call.
package org.bukkit;

import java.util.Locale;

/** Block materials; the block data string of a material is "minecraft:" plus its lowercase name. */
public enum Material {
    ACACIA_LEAVES,
    ACACIA_LOG,
    ACACIA_WOOD,
    AIR,
    ALLIUM,
    ANDESITE,
    AZURE_BLUET,
    BAMBOO,
    BEDROCK,
    BIRCH_LEAVES,
    BIRCH_LOG,
    BIRCH_WOOD,
    BLUE_ORCHID,
    BROWN_MUSHROOM,
    CACTUS,
    CAVE_AIR,
    CLAY,
    COAL_ORE,
    COARSE_DIRT,
    COBBLESTONE,
    CORNFLOWER,
    DANDELION,
    DARK_OAK_LEAVES,
    DARK_OAK_LOG,
    DARK_OAK_WOOD,
    DEAD_BUSH,
    DIAMOND_ORE,
    DIORITE,
    DIRT,
    EMERALD_ORE,
    FERN,
    GOLD_ORE,
    GRANITE,
    GRASS,
    GRASS_BLOCK,
    GRAVEL,
    IRON_ORE,
    JUNGLE_LEAVES,
    JUNGLE_LOG,
    JUNGLE_WOOD,
    LAPIS_ORE,
    LARGE_FERN,
    LAVA,
    LILAC,
    LILY_OF_THE_VALLEY,
    LILY_PAD,
    MUSHROOM_STEM,
    OAK_LEAVES,
    OAK_LOG,
    OAK_WOOD,
    ORANGE_TERRACOTTA,
    ORANGE_TULIP,
    OXEYE_DAISY,
    PEONY,
    PINK_TULIP,
    PODZOL,
    POPPY,
    RED_MUSHROOM,
    RED_MUSHROOM_BLOCK,
    RED_SAND,
    RED_TERRACOTTA,
    RED_TULIP,
    REDSTONE_ORE,
    ROSE_BUSH,
    SAND,
    SANDSTONE,
    SEAGRASS,
    SMOOTH_SANDSTONE,
    SNOW_BLOCK,
    STONE,
    STRUCTURE_VOID,
    SUGAR_CANE,
    SUNFLOWER,
    TALL_GRASS,
    TERRACOTTA,
    VINE,
    WATER,
    WHITE_TULIP,
    YELLOW_TERRACOTTA;

    /** Finds a material by name, case-insensitively, with or without "minecraft:"; null if none. */
    public static Material matchMaterial(String name) {
        // Bukkit turns whitespace into underscores and drops other non-word characters. This stub
        // only trims.
        String key = name.trim().toUpperCase(Locale.ROOT);
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
