/*
 * A Schematic view over Bukkit ChunkData that is write-only. setAt puts blocks directly into the
 * chunk being generated, and every read, fill, copy, traversal or finder call throws
 * UnsupportedOperationException. It is sized 16x256x16 at origin 0, matching one chunk's local
 * coordinates, so the generator can write into it exactly as into an ordinary Schematic.
 */
package studio.priravik.plugin.generator;

import java.util.Set;

import org.bukkit.generator.ChunkGenerator.ChunkData;

import studio.priravik.material.Blocks;
import studio.priravik.material.NamedBlock;
import studio.priravik.schematic.CellVisitor;
import studio.priravik.schematic.Schematic;
import studio.priravik.schematic.SurfaceFinder;

public final class ChunkDataAdapter extends Schematic {
    private final ChunkData chunkData;

    public ChunkDataAdapter(ChunkData chunkData) {
        super("chunk_data_adapter", 16, 256, 16, 0, 0, 0);
        if(chunkData == null) {
            throw new NullPointerException();
        }
        this.chunkData = chunkData;
    }

    @Override
    public final void copyFrom(Schematic schematic) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void forEachCell(CellVisitor visitor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final SurfaceFinder createFinder(Set upper, Set under) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object getAt(int x, int y, int z) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasValueAt(int x, int y, int z, Object[] values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void fill(Object filler) {
        throw new UnsupportedOperationException();
    }

    /**
     * Blocks.EMPTY is skipped, which leaves that cell of ChunkData untouched. Any other value must
     * be a NamedBlock. The method returns true in both cases.
     */
    @Override
    public final boolean setAt(Object data, int x, int y, int z) {
        if(data == Blocks.EMPTY) return true;
        this.chunkData.setBlock(x, y, z, ((NamedBlock) data).blockData);
        return true;
    }
}
