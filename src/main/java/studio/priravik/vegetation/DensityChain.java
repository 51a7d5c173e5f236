/*
 * Seeds one Random from the cell corner and the chain's seed; it draws the number of tries, then
 * per try a part by weight and a column in the cell, where that part's own coupling looks for a
 * place.
 */
package studio.priravik.vegetation;

import java.util.Objects;
import java.util.Random;

import studio.priravik.generation.api.Placement;
import studio.priravik.match.PartGenerator;
import studio.priravik.schematic.Schematic;
import studio.priravik.util.WeightedList;
import studio.priravik.worldgen.EmptyGenerator;

/**
 * Places between min and max parts in each 16 by 16 cell, each picked by weight, at columns drawn
 * from the seed and the cell, where that part's coupling finds a place.
 */
public final class DensityChain implements PartGenerator
{
	private long seed;
	private int min;
	private int max;
	private WeightedList<PartGenerator> parts;

	public DensityChain(long seed, int min, int max)
	{
		// min equal to max gives a fixed count; min 0 allows an empty cell.
		if (min < 0 || max < min)
		{
			throw new IllegalArgumentException("invalid part count range");
		}
		this.seed = seed;
		this.min = min;
		this.max = max;
		this.parts = new WeightedList<>();
	}

	public final DensityChain add(PartGenerator part, double weight)
	{
		this.parts.add(part, weight);
		return this;
	}

	@Override
	public final void place(Schematic schematic, int x, int y, int z)
	{
		if (schematic == null)
		{
			throw new NullPointerException();
		}
		// y is not hashed, so the same x, z and seed give the same draws at any height.
		Random random = new Random(Objects.hash(x, z, this.seed));
		// Example: min 2, max 5 gives nextInt(4), 0 to 3, so 2 to 5 tries.
		int count = this.min + random.nextInt(this.max - this.min + 1);
		for (int i = 0; i < count; i++)
		{
			PartGenerator part = this.parts.pick(random);
			// Offsets run 0 to 15 from the corner; an invalid placement still uses its draws and
			// counts as a try.
			Placement placement = part.getDistribution().fillColumn(x + random.nextInt(16), z + random.nextInt(16), schematic);
			if (placement.valid)
			{
				part.place(schematic, placement.x, placement.y, placement.z);
			}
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
