/*
 * Decides for each chunk whether one of two blob populators runs there. It returns either an empty
 * list or a single slice anchored at the chunk's first block (chunk x 3 gives block 48). The
 * Random is seeded from both chunk coordinates and the world seed, so a chunk's outcome repeats
 * for a given seed.
 */
package studio.priravik.source;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import studio.priravik.match.PartGenerator;
import studio.priravik.feature.tree.BlobClusterPopulator;
import studio.priravik.generation.api.ColumnRef;
import studio.priravik.material.NamedBlock;

public final class ChanceBiomeSource implements PartGenerator
{
	public BlobClusterPopulator common, rare;
	private long seed;
	
	public ChanceBiomeSource( long seed, NamedBlock block )
	{
		this.seed = seed;
		this.common = new BlobClusterPopulator( seed, 50, 2, block );
		this.rare = new BlobClusterPopulator( seed,30,3.5,block);
	}

	@SuppressWarnings( "boxing" )
    @Override
	public final List getSlices( int x, int z )
	{
		List slices = new ArrayList(1);
		Random random;
		
		// The rare populator is reached only after the first draw fails, so its chance per chunk
		// is 0.93 × 0.007, about 0.65%.
		if ( (random = new Random(Objects.hash(x*9999, z*5555, this.seed))).nextDouble( ) < 0.07 )
		{
			slices.add(new ColumnRef(this.common, x << 4, z << 4));
		}
		else if ( random.nextDouble() < 0.007 )
		{
			slices.add(new ColumnRef(this.rare, x << 4, z << 4));
		}
		
		return slices;
	}
}
