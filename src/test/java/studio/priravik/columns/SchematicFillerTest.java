/*
 * Checks SchematicFiller.fillColumn on one column against a stub whose band samplers are solid or
 * empty at chosen heights. The expected array gives all 256 heights, compared by identity.
 */
package studio.priravik.columns;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.ExampleServer;
import studio.priravik.match.PartGenerator;
import studio.priravik.material.Blocks;
import studio.priravik.material.NamedBlock;
import studio.priravik.schematic.Schematic;

/**
 * A column is cut into bands at the heights its base samples; each band's density decides what is
 * solid, and the blocks come from the band of the empty height above them.
 */
class SchematicFillerTest {

    /** Band tops 10, 20, 30, 140 and 150; solid: y 0-4 and 6-25, and 100-102. */
    private static final class Bands implements PartGenerator {
        private static NamedBlock[] surfaces;
        private static NamedBlock[] cores;

        @Override
        public PartGenerator getBase() {
            return this;
        }

        @Override
        public double sampleRoughness(int x, int z) {
            return 10;
        }

        @Override
        public double sampleDensity(int x, int z) {
            return 20;
        }

        @Override
        public double sampleSlope(int x, int z) {
            return 30;
        }

        @Override
        public double sampleHeight(int x, int z) {
            return 150;
        }

        @Override
        public double sampleRoughnessBand(int x, int y, int z) {
            // Only y 5 is empty here, the gap that splits the solid runs 0-4 and 6-25.
            return y == 5 ? -1 : 1;
        }

        @Override
        public double sampleDensityBand(int x, int y, int z, double bottom, double top) {
            return 1;
        }

        @Override
        public double sampleSlopeBand(int x, int y, int z, double bottom, double top) {
            return y <= 25 ? 1 : -1;
        }

        @Override
        public double sampleHeightLimitBand(int x, int y, int z, double bottom, double top) {
            return y >= 100 && y <= 102 ? 1 : -1;
        }

        @Override
        public double sampleHeightBand(int x, int y, int z, double bottom, double top) {
            // Never solid at any height.
            return -1;
        }

        @Override
        public NamedBlock getBlockAt(int band, int x, int y, int z) {
            return surfaces[band];
        }

        @Override
        public NamedBlock getShellBlock(int band, int x, int y, int z) {
            return Blocks.COARSE_DIRT;
        }

        @Override
        public NamedBlock getCoreBlock(int band, int x, int y, int z) {
            return cores[band];
        }

        /**
         * Empty cells take this: water in band 0, so y 5 is WATER; air elsewhere.
         */
        @Override
        public NamedBlock getSurfaceBlock(int band, int y) {
            return band == 0 ? Blocks.WATER : Blocks.AIR;
        }
    }

    @BeforeAll
    static void blocks() {
        // Must come before Blocks loads, since its fields call Bukkit.createBlockData.
        new ExampleServer(0L);
        Bands.surfaces = new NamedBlock[] { Blocks.GRAVEL, Blocks.CLAY, Blocks.SAND, Blocks.PODZOL };
        // cores has three entries: band 3's only run, y 100-102, takes a surface and two shells,
        // so no band 3 core is requested.
        Bands.cores = new NamedBlock[] { Blocks.STONE, Blocks.DIRT, Blocks.UPPER_STRATUM };
    }

    @Test
    void eachHeightTakesItsBandAndItsPlaceBelowTheEmptyHeightAbove() {
        // Offsets -37, 0, 21 put world column x 37, z -21 in the single cell that getAt reads
        // back.
        Schematic column = new Schematic("column", 1, 256, 1, -37, 0, 21);
        SchematicFiller.fillColumn(37, -21, 0, 256, column, new Bands());
        NamedBlock[] expected = new NamedBlock[256];
        for (int y = 0; y < 256; y++) {
            expected[y] = Blocks.AIR;
        }
        // Run 0-4 under empty y 5: y 4 takes getBlockAt of band 0, two shells below, then core
        // STONE.
        expected[0] = expected[1] = Blocks.STONE;
        expected[2] = expected[3] = Blocks.COARSE_DIRT;
        expected[4] = Blocks.GRAVEL;
        expected[5] = Blocks.WATER;
        // In run 6-25 cores follow each cell's band: STONE to 10, DIRT to 20, UPPER_STRATUM from
        // 21.
        for (int y = 6; y <= 10; y++) {
            expected[y] = Blocks.STONE;
        }
        for (int y = 11; y <= 20; y++) {
            expected[y] = Blocks.DIRT;
        }
        expected[21] = expected[22] = Blocks.UPPER_STRATUM;
        expected[23] = expected[24] = Blocks.COARSE_DIRT;
        expected[25] = Blocks.SAND;
        expected[100] = expected[101] = Blocks.COARSE_DIRT;
        expected[102] = Blocks.PODZOL;
        for (int y = 0; y < 256; y++) {
            // assertSame checks identity, matching Blocks' shared instances.
            assertSame(expected[y], column.getAt(37, y, -21), "y " + y);
        }
    }
}
