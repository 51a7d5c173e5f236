/*
 * Places every configured vein in one 16 by 16 cell by wrapping each configuration in a
 * single-part DensityChain.
 */
package studio.priravik.vegetation;

import java.util.ArrayList;
import java.util.List;

import studio.priravik.match.PartGenerator;
import studio.priravik.schematic.Schematic;
import studio.priravik.worldgen.EmptyGenerator;

/**
 * Places every configured vein in the 16 by 16 cell it is given, each as often as its
 * configuration tries it.
 */
public final class VeinSampler implements PartGenerator
{
	public final List<VeinConfig> configurations = new ArrayList<>();

	private long seed;

	public VeinSampler(long seed)
	{
		this.seed = seed;
	}

	@Override
	public final void place(Schematic schematic, int x, int y, int z)
	{
		for (VeinConfig config : this.configurations)
		{
			// With min and max both set to attempts, the chain makes exactly that many tries;
			// every chain gets this seed, so each configuration starts from the same Random for a
			// cell. Negative attempts make the DensityChain constructor throw.
			new DensityChain(this.seed, config.attempts, config.attempts).add(config.vein, 1.0).place(schematic, x, y, z);
		}
	}

	@Override
	public final int getWidth()
	{
		return 16;
	}

	@Override
	public final int getHeight()
	{
		return 16;
	}

	@Override
	public final int[] getOrigin()
	{
		return new int[] { 0, 0, 0 };
	}

	@Override
	public final EmptyGenerator getDistribution()
	{
		return EmptyGenerator.getInstance();
	}
}
