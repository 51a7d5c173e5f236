package studio.priravik.schematic;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import studio.priravik.vegetation.Distance;

/**
 * A workhorse generic class, it provides methods for storing a schematic in memory as well as orchestrate some simple logic on top of it.
 */
public class Schematic {

	/**
	 * Size of the schematic made of cells, on each axis.
	 */
	public int	sizeX,sizeY,sizeZ;

	/**
	 * A friendly name for the schematic.
	 */
	public String name = "schematic";

	/**
	 * The storage of the cells.
	 */
	private Object[][][]	cells;

	/***
	 * Child {@link Schematic}s that follow the origin of this {@link Schematic}.
	 */
	protected List listeners;

	/***
	 * A set of child {@link Schematic} that will automatically share the same origin.
	 */
	protected List followers;
	
	/***
	 * A set of child {@link Schematic} that will automatically share the same origin.
	 */
	protected List dependents;

	/***
	 * A set of child {@link Schematic} holding metadata for this one, with a shared origin.
	 */
	protected List metaGrids;

	/**
	 * The internal origin, added to the coordinates to index the cells.
	 */
	public Offset	origin;

	/**
	 * Primes the Schematic and provides basis for future interogations of it's content and logics.
	 * 
	 * @param sizeX how many blocks in X
	 * @param sizeY how many blocks in Y
	 * @param sizeZ how many blocks in Z
	 */
	public Schematic( String name, int sizeX, int sizeY, int sizeZ, int originX, int originY, int originZ ) {

		if ( name == null )
			throw new NullPointerException();

		if ( sizeX <= 0 || sizeY <= 0 || sizeZ <= 0 )
			throw new IllegalArgumentException( "invalid size" );

		// create the cells matrix
		this.name = name;
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.sizeZ = sizeZ;
		this.cells = new Object[ sizeX ][ sizeY ][ sizeZ ];
		this.origin = new Offset( originX, originY, originZ );

		listeners = new ArrayList( 0 );
		followers = new ArrayList( 0 );
		dependents = new ArrayList( 0 );
		metaGrids = new ArrayList( 0 );
	}

	/***
	 * Copy the content of the source Schematic into this one, at the same coordinates.
	 * Cells outside of this schematic are skipped.
	 * @param source
	 */
	public void copyFrom( Schematic source ) {

		if ( source == null )
			throw new NullPointerException();

		// The loops walk the source's own bounds in its coordinates, so only cells that are inside
		// both schematics are written; the rest are rejected by setAt.
		for ( int cx = source.minX(); cx < source.maxX(); cx++ ) {
			for ( int cy = source.minY(); cy < source.maxY(); cy++ ) {
				for ( int cz = source.minZ(); cz < source.maxZ(); cz++ ) {
					setAt( source.getAt( cx, cy, cz ), cx, cy, cz );
				}
			}
		}
	}

	/**
	 * Returns false instead of throwing when the coordinates fall outside, so callers can write
	 * blindly over larger regions.
	 */
	public boolean setAt( Object o, int x, int y, int z ) {
		if ( !inBounds( x, y, z ) )
			return false;
		// Stored index is coordinate plus origin; with origin 2 on X, coordinate -2 lands in
		// column 0.
		cells[ x + origin.x ][ y + origin.y ][ z + origin.z ] = o;

		return true;
	}

	public void fill( Object o ) {
		// Indexes the storage directly, so the origin plays no part and every cell is set,
		// including with null.
		for ( int x = 0; x < sizeX; x++ )
			for ( int y = 0; y < sizeY; y++ )
				for ( int z = 0; z < sizeZ; z++ )
					cells[ x ][ y ][ z ] = o;
	}

	public static void requireNonNull( Set s ) {
		if ( s == null )
			throw new NullPointerException();
	}

	public static void requireNonNullSet( Set s ) {
		if ( s == null )
			throw new NullPointerException();
	}

	/***
	 * Moves the origin of the schematic to the given coordinates, along with all of its children.
	 */
	public final void setOrigin( int x, int y, int z ) {
		origin.x = x;
		origin.y = y;
		origin.z = z;

		// Children are moved to the same origin values, not by the same delta; a child with a
		// different origin loses it.
		metaGrids.forEach( child -> ( ( Schematic ) child ).setOrigin( x, y, z ) );
		followers.forEach( child -> ( ( Schematic ) child ).setOrigin( x, y, z ) );
		dependents.forEach( child -> ( ( Schematic ) child ).setOrigin( x, y, z ) );
		listeners.forEach( child -> ( ( Schematic ) child ).setOrigin( x, y, z ) );
	}

	/**
	 * Returns false for out-of-bounds or null cells, and true when the cell equals any of the types.
	 */
	public boolean hasValueAt( int x, int y, int z, Object... types ) {
		if ( !inBounds( x, y, z ) )
			return false;
		else if ( getAt( x, y, z ) == null )
			return false;
		else
			for ( int i = 0; i < types.length; i++ ) {
				Object t = types[ i ];
				if ( getAt( x, y, z ).equals( t ) )
					return true;
				else
					continue;
			}
		return false;
	}

	/**
	 * Unlike setAt, reading outside the bounds throws rather than returning a default.
	 */
	public Object getAt( int x, int y, int z ) {

		if ( !inBounds( x, y, z ) )
			throw new IndexOutOfBoundsException( "Coordinates outside Schematic: " + x + " " + y + " " + z + " constraints " + minX() + " -> " + maxX() + " " + minY() + " -> " + maxY()
					+ " " + minZ() + " -> " + maxZ());

		return cells[ x + origin.x ][ y + origin.y ][ z + origin.z ];
	}

	public final double distanceOutside( double x, double y, double z ) {
		// Distance to the box per axis is zero inside and grows linearly outside; x = maxX() + 3
		// gives dx = 3.
		double dx = Distance.max( new double[] { minX() - x, 0, x - maxX() } );
		double dy = Distance.max( new double[] { minY() - y, 0, y - maxY() } );
		double dz = Distance.max( new double[] { minZ() - z, 0, z - maxZ() } );

		// Euclidean distance to the nearest face, corner or edge; zero anywhere inside.
		return Math.sqrt( Math.pow( dx, 2 ) + Math.pow( dy, 2 ) + Math.pow( dz, 2 ) );
	}

	public final boolean inBounds( int x, int y, int z ) {
		// Bounds are checked after shifting by the origin, so valid coordinates run from minX()
		// inclusive to maxX() exclusive.
		return ( ( x + origin.x >= 0 && x + origin.x < sizeX ) && ( y + origin.y >= 0 && y + origin.y < sizeY ) && ( z + origin.z >= 0 && z + origin.z < sizeZ ) );
	}

	/**
	 * Passes every cell with its coordinates to the visitor.
	 */
	public void forEachCell( CellVisitor visitor ) {
		if ( visitor == null )
			throw new NullPointerException();

		for ( int x = minX(); x < maxX(); x++ )
			for ( int y = minY(); y < maxY(); y++ )
				for ( int z = minZ(); z < maxZ(); z++ )
					visitor.accept( getAt( x, y, z ), x, y, z );

	}

	/***
	 * The first block on the X axis in real condition(offset considered).
	 */
	public final int minX() {
		// With origin 2 and size 5, X runs from -2 up to 2, and maxX() is 3.
		return -origin.x;
	}
	/***
	 * One past the last block on the X axis in real condition(offset considered).
	 */
	public final int maxX() {
		return sizeX - origin.x;
	}

	/***
	 * The first block on the Y axis in real condition(offset considered).
	 */
	public final int minY() {
		return -origin.y;
	}
	/***
	 * One past the last block on the Y axis in real condition(offset considered).
	 */
	public final int maxY() {
		return sizeY - origin.y;
	}
	/***
	 * The first block on the Z axis in real condition(offset considered).
	 */
	public final int minZ() {
		return -origin.z;
	}
	/***
	 * One past the last block on the Z axis in real condition(offset considered).
	 */
	public final int maxZ() {
		return sizeZ - origin.z;
	}

	public SurfaceFinder createFinder( Set upperBlocks, Set lowerBlocks ) {
		return new SurfaceFinder( this, upperBlocks, lowerBlocks );
	}

	/***
	 * Create a schematic of the same size and register it as a meta-grid of this one.
	 * 
	 * @return the number of meta-grids before this one, used as the index in the meta-grid's name
	 * @see #metaGrids
	 */
	public int addMetaGrid() {
		int index = metaGrids.size();
		// Meta-grids start with origin zero regardless of this schematic's origin until setOrigin
		// is called.
		Schematic tmp = new Schematic( "[" + this.name + "]_boolean_meta_grid_" + index, sizeX, sizeY, sizeZ, 0, 0, 0 );
		metaGrids.add( tmp );
		return index;
	}
};
