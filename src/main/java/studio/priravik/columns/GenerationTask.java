/*
 * Fills a 4 by 4 patch of world columns into a shared schematic, each column from height 0 up to
 * 256, by passing the part generator to the owning chunk generator's filler; WorldChunkGenerator
 * runs sixteen of these tasks at once to cover one chunk.
 */
package studio.priravik.columns;

import java.util.Random;

import studio.priravik.match.PartGenerator;
import studio.priravik.schematic.Schematic;

final class GenerationTask implements Runnable {

    private int startX;
    private int startZ;
    private int sizeX;
    private int sizeZ;
    private Schematic buffer;
    private PartGenerator source;
    private WorldChunkGenerator owner;

    GenerationTask(WorldChunkGenerator owner, int offsetX, int offsetZ, Schematic schematic, PartGenerator genericPart, Random rand) {
        this.owner = owner;
        if (schematic == null || genericPart == null || rand == null) {
            throw new NullPointerException();
        }
        this.startX = offsetX;
        this.startZ = offsetZ;
        // The patch size is fixed, so a task started at x 32 covers columns 32 to 35.
        this.sizeX = 4;
        this.sizeZ = 4;
        this.buffer = schematic;
        this.source = genericPart;
    }

    @Override
    public final void run() {
        try {
            for (int i = this.startX; i < this.startX + this.sizeX; ++i) {
                for (int j = this.startZ; j < this.startZ + this.sizeZ; ++j) {
                    this.owner.generator.fillColumn(i, j, 0, 256, this.buffer, this.source);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
