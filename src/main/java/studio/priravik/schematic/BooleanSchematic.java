package studio.priravik.schematic;

import java.util.ArrayList;

public final class BooleanSchematic extends Schematic {

	public BooleanSchematic( String name, int sizeX, int sizeY, int sizeZ ) {
		super( name, sizeX, sizeY, sizeZ, 0, 0, 0 );

		// Replaces the lists the superclass constructor already created, leaving them empty.
		listeners = new ArrayList( 0 );
		followers = new ArrayList( 0 );
		dependents = new ArrayList( 0 );
		metaGrids = new ArrayList( 0 );
	}

	@Override
	public final int addMetaGrid() {

		int index = metaGrids.size();
		String name = "[" + this.name + "]_boolean_meta_grid_" + index;
		int sizeX = this.sizeX;
		int sizeY = this.sizeY;
		int sizeZ = this.sizeZ;
		Boolean instanceof_boolean = false;

		Schematic tmp = new BooleanSchematic( name, sizeX, sizeY, sizeZ );
		// Cells start as false rather than null, so a fresh meta-grid holds a value everywhere.
		tmp.fill( false );

		metaGrids.add( tmp );
		return index;
	}
}
