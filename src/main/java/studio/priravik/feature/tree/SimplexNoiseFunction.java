package studio.priravik.feature.tree;

import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.generation.api.NoiseSampler;

/**
 * Wrapper for a 3D SimplexNoise function.
 */
public final class SimplexNoiseFunction implements NoiseSampler {

	private SimplexOctaveGenerator generator;

	private double frequency;
	private double amplitude;
	private boolean normalized;

	public SimplexNoiseFunction(SimplexOctaveGenerator input) {
		generator = input;
		frequency = 1.9;
		amplitude = 0.5;
		normalized = true;
	}

	/**
	 * Returns a point on the SimplexNoise curve, continuously variant in space.
	 * Frequency, amplitude and normalized are fixed at 1.9, 0.5 and true.
	 * @param x The x coordinate.
	 * @param y The y coordinate.
	 * @param z The z coordinate.
	 * @return The noise value
	 */
	@Override
	public final double apply(double x, double y, double z) {
		return generator.noise(x, y, z, frequency, amplitude, normalized);
	}
}
