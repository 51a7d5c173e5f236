/*
 * Pairs a Bukkit BlockData with the name that toString returns; construction fails with a
 * NullPointerException if either value is null.
 */
package studio.priravik.material;

import org.bukkit.block.data.BlockData;

import studio.priravik.match.PartGenerator;

public final class NamedBlock implements PartGenerator {

    public final BlockData blockData;

    private final String name;

    NamedBlock(final String blockName, final BlockData blockData) {
        if ((blockName == null) || (blockData == null)) {
            throw new NullPointerException();
        }

        this.name = blockName;
        this.blockData = blockData;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
