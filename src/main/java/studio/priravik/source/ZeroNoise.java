package studio.priravik.source;

import studio.priravik.generation.api.NoiseSampler;

/**
 * Noise sampler that always returns zero, boxed as a Double.
 */
final class ZeroNoise implements NoiseSampler
{
	@SuppressWarnings( "boxing" )
	@Override
    public final Object apply( double x, double y, double z )
    {
	    return 0.0;
    }
}
