/*
 * A Schematic with zero origin whose meta-grids are same-sized BooleanSchematics filled with
 * false.
 */
package studio.priravik.schematic;

import java.util.ArrayList;

public final class BooleanSchematic extends Schematic {

	public BooleanSchematic( String name, int sizeX, int sizeY, int sizeZ ) {
		super( name, sizeX, sizeY, sizeZ, 0, 0, 0 );

		listeners = new ArrayList( 0 );
		followers = new ArrayList( 0 );
		dependents = new ArrayList( 0 );
		metaGrids = new ArrayList( 0 );
	}

	@Override
	public final int addMetaGrid() {

		int index = metaGrids.size();
		String name = "[" + this.name + "]_boolean_meta_grid_" + index;

		Schematic tmp = new BooleanSchematic( name, this.sizeX, this.sizeY, this.sizeZ );
		tmp.fill( false );

		metaGrids.add( tmp );
		// The index is the new grid's position in metaGrids: the first call returns 0, the next 1.
		return index;
	}
}
