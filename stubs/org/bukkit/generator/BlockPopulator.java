// Stand-in for the Bukkit server API (org.bukkit.generator.BlockPopulator): only the members this plug-in and its example call.
package org.bukkit.generator;

import java.util.Random;

import org.bukkit.Chunk;
import org.bukkit.World;

/** Decorates a chunk once its blocks have been generated. */
public abstract class BlockPopulator {
    public abstract void populate(World world, Random random, Chunk chunk);
}
