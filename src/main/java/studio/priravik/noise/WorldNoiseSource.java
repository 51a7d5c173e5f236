package studio.priravik.noise;

import java.util.List;

import studio.priravik.match.PartGenerator;
import studio.priravik.terrain.TerrainGenerator;

/** The root part source of a Minecraft world. The source provides parameters at coordinates
  * through the generator object, which is created from the provided seed.
  */
public final class WorldNoiseSource implements PartGenerator {
    /** The real generator of parameters. */
    private TerrainGenerator noise;
    /** Seed of the part source. */
    private long seed;
    /** Creates a new world part.
      * @param seed seed of the part. used into generating the map of parameters.
      */
    public WorldNoiseSource(long seed, List veins, boolean excludeSpecial) {
        // The vein list is required up front so the generator is never built from a null list.
        if(veins == null) {
            throw new NullPointerException();
        }
        // The generator is created once per source, from the same seed that getSeed reports.
        this.seed = seed;noise = new TerrainGenerator(seed, veins, excludeSpecial);
    }

    @Override
    public final PartGenerator getBase() {
        // Callers reach the real generator through the base, not through this wrapper.
        return noise;
    }

    @Override
    public final long getSeed() {
        return seed;
    }
}
