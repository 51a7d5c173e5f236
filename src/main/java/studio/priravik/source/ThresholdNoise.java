/*
 * Turns single-octave simplex noise into a boolean mask. The noise n is folded to (1 − |n|)³,
 * which reaches 1 where n crosses zero, and the result is then compared against the threshold.
 */
package studio.priravik.source;

import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.sampling.SampleMask;

final class ThresholdNoise implements SampleMask
{
	private double threshold;
	private SimplexOctaveGenerator generator;
	private int power;
	private double scale;
	private boolean inverted;
	
	ThresholdNoise( long seed, double threshold, boolean inverted )
	{
		this.threshold = threshold;
		this.generator = new SimplexOctaveGenerator( seed, 1 );
		this.power = 3;
		// Coordinates are scaled by 1/80 before the noise call applies its 1.9 frequency.
		this.scale = 0.0125 * 1D;
		this.inverted = inverted;
	}
	
	@SuppressWarnings( "boxing" )
    @Override
	public final boolean getValue( int x, int z )
	{
		double noise = Math.pow( -Math.abs( this.generator.noise( ( x ) * this.scale, ( z ) * this.scale, 1.9, 0.4, true ) ) + 1, this.power );
		
		// Without inversion, the mask is true where the value exceeds 1 − threshold; inverted, it
		// is true where the value is below the threshold. With 0.725, that means values above
		// 0.275, or |n| below about 0.35.
		noise = this.inverted ? -noise : noise - 1;
		
		if ( noise + this.threshold > 0 )
		{
			return true;
		}
		
		return false;
	}
}
