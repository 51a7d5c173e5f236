/*
 * For every chunk, returns one slice at its first block for a single DeadBushCactusPopulator built
 * from the seed. Each call creates a new, mutable ArrayList.
 */
package studio.priravik.source;

import java.util.ArrayList;
import java.util.List;

import studio.priravik.match.PartGenerator;
import studio.priravik.feature.tree.DeadBushCactusPopulator;
import studio.priravik.generation.api.ColumnRef;

public final class StaticBiomeSource implements PartGenerator
{
	private PartGenerator source;
	
	public StaticBiomeSource( long seed )
	{
		this.source = new DeadBushCactusPopulator(seed);
	}
	
	@SuppressWarnings( {
		"boxing", "unchecked"
	} )
	@Override
	public final List getSlices( int x, int z )
	{
		List list;
		(list = new ArrayList(1)).add(new ColumnRef(this.source,x << 4, z << 4));
		return list;
	}
}
