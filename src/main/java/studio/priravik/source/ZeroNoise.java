package studio.priravik.source;

import studio.priravik.generation.api.NoiseSampler;

/**
 * Noise sampler that always returns zero.
 */
final class ZeroNoise implements NoiseSampler
{
	@SuppressWarnings( "boxing" )
	@Override
    public final double apply( double x, double y, double z )
    {
	    return 0.0;
    }
}
