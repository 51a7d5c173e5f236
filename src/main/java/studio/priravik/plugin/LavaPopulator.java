/*
 * Revisits lava in each new chunk at height 6. On a lattice of odd x from 1 to 13 and odd z from 3
 * to 13, which is 7 by 6 = 42 columns, any lava block is cleared to air and then set to lava
 * again.
 */
package studio.priravik.plugin;

import java.util.Random;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.generator.BlockPopulator;

public final class LavaPopulator extends BlockPopulator {

    public final void populate(World w, Random r, Chunk chunk) {
        for(int x = 1; x < 15; x += 2) {
            for(int z = 3; z < 15; z += 2) {
                Block b;
                // Only blocks that are already lava are touched. Setting air first means the
                // second call places lava anew rather than leaving the block as it was generated.
                if((b = chunk.getBlock(x, 6, z)).getType().equals(Material.LAVA)) {
                    b.setType(Material.AIR);
                    b.setType(Material.LAVA);
                }
            }
        }
    }

}
