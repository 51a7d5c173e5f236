/*
 * Places four plant decorators in every chunk, returning one slice each at the chunk's first block
 * (chunk 1 gives block 16). The slices always come in the order plants, sugar cane, lily pads,
 * surface plants. There is no chance roll; each decorator is built once from the seed.
 */
package studio.priravik.source;

import java.util.ArrayList;
import java.util.List;

import studio.priravik.match.PartGenerator;
import studio.priravik.feature.tree.LilyPadPopulator;
import studio.priravik.feature.tree.PlantDecorator;
import studio.priravik.feature.tree.SugarCanePopulator;
import studio.priravik.feature.tree.SurfacePlantPopulator;
import studio.priravik.generation.api.ColumnRef;

public final class QuadBiomeSource implements PartGenerator
{
	private PartGenerator plants, sugarCane, lilyPads, surfacePlants;
	
	public QuadBiomeSource( long seed )
	{
		this.plants = new PlantDecorator(seed);
		this.sugarCane = new SugarCanePopulator(seed);
		this.lilyPads = new LilyPadPopulator(seed);
		this.surfacePlants = new SurfacePlantPopulator(seed);
	}
	
	@SuppressWarnings( {
		"boxing", "unchecked"
	} )
	@Override
	public final List getSlices( int x, int z )
	{
		List list;
		(list = new ArrayList(1)).add(new ColumnRef(this.plants,x << 4, z << 4));
		list.add(new ColumnRef(this.sugarCane,x << 4, z << 4));
		list.add(new ColumnRef(this.lilyPads,x << 4, z << 4));
		list.add(new ColumnRef(this.surfacePlants,x << 4, z << 4));
		return list;
	}
}
