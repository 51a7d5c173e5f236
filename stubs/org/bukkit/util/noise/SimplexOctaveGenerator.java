// Stand-in for the Bukkit server API (org.bukkit.util.noise.SimplexOctaveGenerator): only the members this plug-in and its example call.
package org.bukkit.util.noise;

import java.util.Random;

import de.articdive.jnoise.generators.noisegen.opensimplex.FastSimplexNoiseGenerator;

/**
 * Seeded fractal simplex noise: octave i samples its own simplex generator at the coordinates
 * times scale times frequency^i and is weighted by amplitude^i.
 */
public class SimplexOctaveGenerator {
    private final FastSimplexNoiseGenerator[] octaves;
    private double scale = 1;

    public SimplexOctaveGenerator(long seed, int octaves) {
        if (octaves < 1) {
            throw new IllegalArgumentException("at least one octave is needed");
        }
        Random random = new Random(seed);
        this.octaves = new FastSimplexNoiseGenerator[octaves];
        for (int i = 0; i < octaves; i++) {
            // The octaves come from another noise library, so the same seed gives other values
            // than Bukkit's own simplex generators.
            this.octaves[i] = FastSimplexNoiseGenerator.newBuilder().setSeed(random.nextLong()).build();
        }
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    /** 2-D noise; when normalized the sum is divided by the sum of the weights. */
    public double noise(double x, double y, double frequency, double amplitude, boolean normalized) {
        double sum = 0, weights = 0, f = 1, a = 1;
        for (FastSimplexNoiseGenerator octave : octaves) {
            sum += octave.evaluateNoise(x * scale * f, y * scale * f) * a;
            weights += a;
            f *= frequency;
            a *= amplitude;
        }
        return normalized ? sum / weights : sum;
    }

    /** 3-D noise; when normalized the sum is divided by the sum of the weights. */
    public double noise(double x, double y, double z, double frequency, double amplitude, boolean normalized) {
        double sum = 0, weights = 0, f = 1, a = 1;
        for (FastSimplexNoiseGenerator octave : octaves) {
            sum += octave.evaluateNoise(x * scale * f, y * scale * f, z * scale * f) * a;
            weights += a;
            f *= frequency;
            a *= amplitude;
        }
        return normalized ? sum / weights : sum;
    }
}
