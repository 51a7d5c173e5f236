package studio.priravik.source;

import java.util.ArrayList;
import java.util.List;

import studio.priravik.match.PartGenerator;
import studio.priravik.feature.tree.LilyPadPopulator;
import studio.priravik.feature.tree.PlantDecorator;
import studio.priravik.feature.tree.SugarCanePopulator;
import studio.priravik.feature.tree.SurfacePlantPopulator;
import studio.priravik.generation.api.ColumnRef;

/**
 * Runs four plant populators on every cell, all at the cell origin.
 */
public final class QuadBiomeSource implements PartGenerator
{
	private PartGenerator sourceA, sourceB, sourceC, sourceD;
	
	public QuadBiomeSource( long seed )
	{
		this.sourceA = new PlantDecorator(seed);
		this.sourceB = new SugarCanePopulator(seed);
		this.sourceC = new LilyPadPopulator(seed);
		this.sourceD = new SurfacePlantPopulator(seed);
	}
	
	@SuppressWarnings( {
		"boxing", "unchecked"
	} )
	@Override
	public final List getSlices( int x, int z )
	{
		List list;
		(list = new ArrayList(1)).add(new ColumnRef(this.sourceA,x << 4, z << 4));
		list.add(new ColumnRef(this.sourceB,x << 4, z << 4));
		list.add(new ColumnRef(this.sourceC,x << 4, z << 4));
		list.add(new ColumnRef(this.sourceD,x << 4, z << 4));
		return list;
	}
}
