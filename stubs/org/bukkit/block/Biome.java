// Stand-in for the Bukkit server API (org.bukkit.block.Biome): only the members this plug-in and its example call.
package org.bukkit.block;

/**
 * Bukkit defines many more biomes. This stub has four.
 */
public enum Biome {
    DESERT,
    JUNGLE_EDGE,
    RIVER,
    PLAINS
}
