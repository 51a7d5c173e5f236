/*
 * Fills one vertical column of a schematic, from topExclusive - 1 down to bottom, with blocks
 * chosen by a part generator. It first derives six band boundaries for the column by interpolating
 * generator samples over a 32-block grid and rounding them. It then assigns each y to the band
 * that contains it and interpolates that band's value over a 16-block grid to decide whether the
 * cell is filled. Because the loop runs top-down, a boolean array records which cells above are
 * open. Each filled cell picks its block by its distance to the nearest open cell up to three
 * above.
 */
package studio.priravik.columns;

import studio.priravik.material.NamedBlock;
import studio.priravik.match.PartGenerator;
import studio.priravik.schematic.Schematic;

final class SchematicFiller {
    
    public SchematicFiller() {}

    public static void fillColumn(
        int x, int z, int bottom, int topExclusive, Schematic schematic, PartGenerator base
    ) {

        // Every generator used below, including the four corners and the block source, comes from
        // base.getBase().
        if (schematic == null || base == null) { throw new NullPointerException(); }

        // Heights must satisfy 0 <= bottom <= topExclusive <= 256. When the two are equal,
        // highAbove has length zero and the loop does no work.
        if ((topExclusive < bottom || topExclusive > 256 || bottom < 0)) {
            throw new IllegalArgumentException("invalid bottom and topExclusive values");
        }

        // Only the two end cells of the column are checked against the schematic.
        if (
            !schematic.inBounds(x, bottom, z) || 
            !schematic.inBounds(x, topExclusive - 1, z)
        ) {
            throw new IllegalArgumentException(
                "schematic must contain the coordinates provided, y from " +
                "bottom to (topExclusive - 1) inclusive\n" +
                "schematic extremes: " +
                schematic.minX() + " " + schematic.maxX() + " " +
                schematic.minY() + " " + schematic.maxY() + " " +
                schematic.minZ() + " " + schematic.maxZ() + " " +
                "coords " + x + " " + z + " " +
                "bottomtop " + bottom + " " + topExclusive
            );
        }

        // highAbove[y - bottom] is true when the cell at y got a non-positive fill and so received
        // a surface block. It is written before any lower y reads it.
        boolean[] highAbove = new boolean[topExclusive - bottom];

        // Band boundaries in band order: band 0 spans 0 to roughness, and each later band runs
        // from the previous boundary (exclusive) to its own (inclusive), as findLayerBand tests.
        // They depend only on x and z, so they are computed once per column.
        final double roughness = layerValue(base, 0, x, z);
        final double density = layerValue(base, 1, x, z);
        final double slope = layerValue(base, 2, x, z);
        final double heightLimit = layerValue(base, 3, x, z);
        final double height = layerValue(base, 4, x, z);
        final double top = layerValue(base, 5, x, z);

        // Corners of the 16-block cell containing x, with gridX1 - gridX0 = 16 in both branches.
        // Java's % keeps the sign of the dividend, which is why negative x needs its own branch: x
        // = 37 gives 32 and 48, x = -5 gives -16 and 0, and x = -16 gives -32 and -16.
        final int gridX1;
        final int gridX0;
        if (x >= 0) {
            gridX1 = x + 16 - (x + 16) % 16;
            gridX0 = x - x % 16; 
        } else {
            gridX1 = x - x % 16;
            gridX0 = x - 16 - (x - 16) % 16; 
        }

        // Same corner computation along z; z = -20 gives gridZ0 = -32 and gridZ1 = -16.
        final int gridZ1;
        final int gridZ0; 
        if (z >= 0) {
            gridZ1 = z + 16 - (z + 16) % 16;
            gridZ0 = z - z % 16;
        } else {
            gridZ1 = z - z % 16;
            gridZ0 = z - 16 - (z - 16) % 16;
        }

        // Each corner and the block source comes from its own getBase call. interpolateBand reuses
        // a sample instead of resampling when two corners are the same object.
        final PartGenerator g00 = base.getBase();
        final PartGenerator g01 = base.getBase(); 
        final PartGenerator g10 = base.getBase(); 
        final PartGenerator g11 = base.getBase();

        final PartGenerator core = base.getBase();

        // Top-down order is required because the block choice at y reads the highAbove entries for
        // y + 1 to y + 3, which must already be set.
        for (int y = topExclusive - 1; y >= bottom; y--) {
            
            // A result of -1 means y lies in no band, for example above top.
            final int layer = findLayerBand(
                roughness, density, slope, heightLimit, height, top, y
            );
            
            final double layerBottom;
            final double layerTop;

            // Picks the boundaries that enclose the band and passes them as its vertical range.
            // The default only serves layer -1, whose bounds go unused because interpolation is
            // skipped.
            switch (layer) {
                case 0:
                    layerTop = roughness;
                    layerBottom = 0; 
                    break;
                case 1:
                    layerTop = density; 
                    layerBottom = roughness;
                    break;
                case 2:
                    layerTop = slope; 
                    layerBottom = density; 
                    break;
                case 3:
                    layerTop = heightLimit; 
                    layerBottom = slope;
                    break;
                case 4:
                    layerTop = height; 
                    layerBottom = heightLimit;
                    break;
                case 5:
                    layerTop = top; 
                    layerBottom = height;
                    break;
                default:
                    layerTop = 255;
                    layerBottom = 0;
                    break;
            }

            // A fill of -1 for a y outside every band makes that cell open. Band 5 also always
            // ends open: every corner gives -1 and the weights sum to one, so interpolateBand
            // returns -1.
            double fill = -1; 
            if (layer != -1) { fill = interpolateBand(
                layer, x, y, z,
                gridX1, gridX0, gridZ1, gridZ0,
                layerBottom, layerTop,
                g00, g01, g10, g11
            ); }; 

            highAbove[y - bottom] = fill <= 0.0d;
            
            // The nearest open cell above decides the block of a filled cell. Each y <
            // topExclusive - k guard keeps y - bottom + k inside highAbove, and the band passed is
            // the open cell's band, not y's. For example, an open cell at y + 2 but not at y + 1
            // gives getShellBlock with the band of y + 2.
            if (fill > 0.0d) {
                NamedBlock block;

                if (y < topExclusive - 1 && highAbove[y - bottom + 1]) {
                    block = core.getBlockAt(
                        findLayerBand(roughness, density, slope, heightLimit, height, top, y + 1), x, y, z
                    );
                } else if (y < topExclusive - 2 && highAbove[y - bottom + 2]) {
                    block = core.getShellBlock(
                        findLayerBand(roughness, density, slope, heightLimit, height, top, y + 2), x, y, z
                    );
                } else if (y < topExclusive - 3 && highAbove[y - bottom + 3]) {
                    block = core.getShellBlock(
                        findLayerBand(roughness, density, slope, heightLimit, height, top, y + 3), x, y, z
                    );
                } else {
                    // Reached when no open cell lies within three above, or when y is the column's
                    // top cell. The cell's own band then picks a core block.
                    block = core.getCoreBlock(
                        findLayerBand(roughness, density, slope, heightLimit, height, top, y), x, y, z
                    );
                }

                schematic.setAt(block, x, y, z);
            } else {
                // An open cell takes a surface block chosen by band and height, and layer can be
                // -1 here.
                schematic.setAt(core.getSurfaceBlock(layer, y), x, y, z);
            }
            
        }
    }
    
    /**
     * Computes one band boundary for column (x, z) by bilinear interpolation over the 32-block
     * grid around it, rounded to a whole number. Layers 3 and 5 are constants in interpolate and
     * the weights sum to one, so they come out as 140 and 255 for every column.
     */
    private static double layerValue(
        PartGenerator base, int layer, int x, int z
    ) {
        if (base == null) { throw new NullPointerException(); }
        
        // Same floor-to-grid step as in fillColumn but with a 32-block cell: x = 40 gives 32 and
        // 64, and x = -1 gives -32 and 0.
        final int gridX1;
        final int gridX0;
        if (x >= 0) {
            gridX1 = x + 32 - (x + 32) % 32;
            gridX0 = x - x % 32; 
        } else {
            gridX1 = x - x % 32;
            gridX0 = x - 32 - (x - 32) % 32; 
        }

        final int gridZ1;
        final int gridZ0; 
        if (z >= 0) {
            gridZ1 = z + 32 - (z + 32) % 32;
            gridZ0 = z - z % 32;
        } else {
            gridZ1 = z - z % 32;
            gridZ0 = z - 32 - (z - 32) % 32;
        }
        
        // Math.round yields a long, which is widened back to double.
        return Math.round(interpolate(
            layer, x, gridX1, gridX0, z, gridZ1, gridZ0,
            base.getBase(), base.getBase(), base.getBase(), base.getBase()
        ));
    }

    // bilinear interpolation of the band's density between the four grid corners
    private static double interpolateBand(
        int layer, int x, int y, int z,
        int gridX1, int gridX0, int gridZ1, int gridZ0,
        double layerBottom, double layerTop,
        PartGenerator g00, PartGenerator g01, PartGenerator g10, PartGenerator g11
    ) {
        // Layer -1 must be filtered out by the caller, and fillColumn only calls this for bands 0
        // to 5.
        if (g00 == null || g01 == null || g10 == null || g11 == null) { throw new NullPointerException(); }
        if (layer < 0 || layer > 5) { throw new IllegalArgumentException("layer outside bounds [0 to 5]"); }

        double v00 = 0.0d;
        double v01 = 0.0d;
        double v10 = 0.0d;
        double v11 = 0.0d;

        // Band 0 is sampled without a vertical range, bands 1 to 4 receive layerBottom and
        // layerTop, and band 5 is the constant -1.
        switch (layer) {
            case 0:
                v00 = g00.sampleRoughnessBand(x, y, z);
                break;
            case 1:
                v00 = g00.sampleDensityBand(x, y, z, layerBottom, layerTop);
                break;
            case 2:
                v00 = g00.sampleSlopeBand(x, y, z, layerBottom, layerTop);
                break;
            case 3:
                v00 = g00.sampleHeightLimitBand(x, y, z, layerBottom, layerTop);
                break;
            case 4:
                v00 = g00.sampleHeightBand(x, y, z, layerBottom, layerTop);
                break;
            case 5:
                v00 = -1d;
                break;
        }

        // Corners holding the same generator object share one sample, so each distinct object is
        // queried once.
        if (g01 == g00) {
            v01 = v00;
        } else {
            switch (layer) {
                case 0:
                    v01 = g01.sampleRoughnessBand(x, y, z);
                    break;
                case 1:
                    v01 = g01.sampleDensityBand(x, y, z, layerBottom, layerTop);
                    break;
                case 2:
                    v01 = g01.sampleSlopeBand(x, y, z, layerBottom, layerTop);
                    break;
                case 3:
                    v01 = g01.sampleHeightLimitBand(x, y, z, layerBottom, layerTop);
                    break;
                case 4:
                    v01 = g01.sampleHeightBand(x, y, z, layerBottom, layerTop);
                    break;
                case 5:
                    v01 = -1d;
                    break;
            }
        }

        if (g10 == g00) {
            v10 = v00;
        } else if (g10 == g01) {
            v10 = v01;
        } else {
            switch (layer) {
                case 0:
                    v10 = g10.sampleRoughnessBand(x, y, z);
                    break;
                case 1:
                    v10 = g10.sampleDensityBand(x, y, z, layerBottom, layerTop);
                    break;
                case 2:
                    v10 = g10.sampleSlopeBand(x, y, z, layerBottom, layerTop);
                    break;
                case 3:
                    v10 = g10.sampleHeightLimitBand(x, y, z, layerBottom, layerTop);
                    break;
                case 4:
                    v10 = g10.sampleHeightBand(x, y, z, layerBottom, layerTop);
                    break;
                case 5:
                    v10 = -1d;
                    break;
            }
        }

        if (g11 == g00) {
            v11 = v00;
        } else if (g11 == g01) {
            v11 = v01;
        } else if (g11 == g10) {
            v11 = v10;
        } else {
            switch (layer) {
                case 0:
                    v11 = g11.sampleRoughnessBand(x, y, z);
                    break;
                case 1:
                    v11 = g11.sampleDensityBand(x, y, z, layerBottom, layerTop);
                    break;
                case 2:
                    v11 = g11.sampleSlopeBand(x, y, z, layerBottom, layerTop);
                    break;
                case 3:
                    v11 = g11.sampleHeightLimitBand(x, y, z, layerBottom, layerTop);
                    break;
                case 4:
                    v11 = g11.sampleHeightBand(x, y, z, layerBottom, layerTop);
                    break;
                case 5:
                    v11 = -1d;
                    break;
            }
        }

        // Along x, the 00 and 01 samples are weighted by (x - gridX0) / span and the 10 and 11
        // samples by (gridX1 - x) / span; along z it works the same way, and each pair of weights
        // sums to one. With gridX0 = 32, gridX1 = 48 and x = 37, v00 gets 5/16 and v10 gets 11/16.
        return (
            ((double) gridZ0 - (double) z) / ((double) gridZ0 - (double) gridZ1)
            *
            (
                ((double) gridX0 - (double) x) / ((double) gridX0 - (double) gridX1) * v00
                +
                ((double) x - (double) gridX1) / ((double) gridX0 - (double) gridX1) * v10
            )
            +
            ((double) z - (double) gridZ1) / ((double) gridZ0 - (double) gridZ1)
            *
            (
                ((double) gridX0 - (double) x) / ((double) gridX0 - (double) gridX1) * v01
                +
                ((double) x - (double) gridX1) / ((double) gridX0 - (double) gridX1) * v11
            )
        );
    }

    /**
     * Column-level counterpart of interpolateBand. It samples each corner with the two-dimensional
     * samplers, using 140 for layer 3 and 255 for layer 5. It reuses samples shared by identical
     * corner objects and blends them with the same weights.
     */
    private static double interpolate(
        int layer, int x, int gridX1, int gridX0, int z, int gridZ1, int gridZ0, 
        PartGenerator g00, PartGenerator g01, PartGenerator g10, PartGenerator g11
    ) {
        if (g00 == null || g01 == null || g10 == null || g11 == null) { throw new NullPointerException(); }
        if (layer < 0 || layer > 5) { throw new IllegalArgumentException("layer outside bounds [0 to 5]"); }
        

        double v00 = 0.0d;
        double v01 = 0.0d;
        double v10 = 0.0d;
        double v11 = 0.0d;

        switch (layer) {
            case 0:
                v00 = g00.sampleRoughness(x, z);
                break;
            case 1:
                v00 = g00.sampleDensity(x, z);
                break;
            case 2:
                v00 = g00.sampleSlope(x, z);
                break;
            case 3:
                v00 = 140d;
                break;
            case 4:
                v00 = g00.sampleHeight(x, z);
                break;
            case 5:
                v00 = 255d;
                break;
        }

        if (g01 == g00) {
            v01 = v00;
        } else {
            switch (layer) {
                case 0:
                    v01 = g01.sampleRoughness(x, z);
                    break;
                case 1:
                    v01 = g01.sampleDensity(x, z);
                    break;
                case 2:
                    v01 = g01.sampleSlope(x, z);
                    break;
                case 3:
                    v01 = 140d;
                    break;
                case 4:
                    v01 = g01.sampleHeight(x, z);
                    break;
                case 5:
                    v01 = 255d;
                    break;
            }
        }

        if (g10 == g00) {
            v10 = v00;
        } else if (g10 == g01) {
            v10 = v01;
        } else {
            switch (layer) {
                case 0:
                    v10 = g10.sampleRoughness(x, z);
                    break;
                case 1:
                    v10 = g10.sampleDensity(x, z);
                    break;
                case 2:
                    v10 = g10.sampleSlope(x, z);
                    break;
                case 3:
                    v10 = 140d;
                    break;
                case 4:
                    v10 = g10.sampleHeight(x, z);
                    break;
                case 5:
                    v10 = 255d;
                    break;
            }
        }

        if (g11 == g01) {
            v11 = v01; 
        } else if (g11 == g00) {
            v11 = v00; 
        } else if (g11 == g10) {
            v11 = v10; 
        } else {
            switch (layer) {
                case 0:
                    v11 = g11.sampleRoughness(x, z);
                    break;
                case 1:
                    v11 = g11.sampleDensity(x, z);
                    break;
                case 2:
                    v11 = g11.sampleSlope(x, z);
                    break;
                case 3:
                    v11 = 140d;
                    break;
                case 4:
                    v11 = g11.sampleHeight(x, z);
                    break;
                case 5:
                    v11 = 255d;
                    break;
            }
        }

        return (
            ((double) gridZ0 - (double) z) / ((double) gridZ0 - (double) gridZ1)
            *
            (
                ((double) gridX0 - (double) x) / ((double) gridX0 - (double) gridX1) * v00
                +
                (
                    ((double) x - (double) gridX1) / ((double) gridX0 - (double) gridX1) * v10
                )
            )
            +
            ((double) z - (double) gridZ1) / ((double) gridZ0 - (double) gridZ1)
            *
            (
                ((double) gridX0 - (double) x) / ((double) gridX0 - (double) gridX1) * v01
                +
                (
                    ((double) x - (double) gridX1) / ((double) gridX0 - (double) gridX1) * v11
                )
            )
        );
    }

    // index (0 to 5) of the band whose range contains y, or -1 if none does
    private static int findLayerBand(
        double roughness,
        double density,
        double slope,
        double heightLimit,
        double height,
        double top,
        int y
    ) {
        // Bands are tested in order and the first match wins. With roughness 60 and density 80, y
        // = 60 falls in band 0 and y = 61 in band 1. Negative y and y above top give -1, and a
        // band whose boundary is not above the previous one can never match.
        if (y <= roughness && y >= 0) {
            return 0;
        } else if (y <= density && y > roughness) {
            return 1;
        } else if (y <= slope && y > density) {
            return 2;
        } else if (y <= heightLimit && y > slope) {
            return 3;
        } else if (y <= height && y > heightLimit) {
            return 4;
        } else if (y <= top && y > height) {
            return 5;
        }
        return -1;
    }
}
