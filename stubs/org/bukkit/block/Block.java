// Stand-in for the Bukkit server API (org.bukkit.block.Block): only the members this plug-in and its example call.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** A view of one position in a world; reads and writes go to the world's chunk. */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return getBlockData().getMaterial();
    }

    /** Sets the material with no block states. */
    public void setType(Material type) {
        // Bukkit's setType also applies physics, but this stub never does.
        world.setBlockData(x, y, z, BlockData.of(type));
    }

    public BlockData getBlockData() {
        return world.getBlockData(x, y, z);
    }

    /** Sets the block; the stand-in has no physics, so applyPhysics changes nothing. */
    public void setBlockData(BlockData data, boolean applyPhysics) {
        world.setBlockData(x, y, z, data);
    }
}
