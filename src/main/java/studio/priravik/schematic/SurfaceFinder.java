package studio.priravik.schematic;

import java.util.Objects;
import java.util.Set;

/**
 * Find surfaces or ceilings by two types of blocks on a schematic that will be checked for vertical contact.
 *
 */
public final class SurfaceFinder {

	private Schematic schematic;
	private Set upperBlocks;
	private Set lowerBlocks;

	public SurfaceFinder( Schematic s, Set upperBlocks, Set lowerBlocks ) {

		// The schematic itself is not checked here; a null one fails only at the first search.
		if ( upperBlocks == null || lowerBlocks == null )
			throw new NullPointerException();

		this.schematic = s;
		this.upperBlocks = upperBlocks;
		this.lowerBlocks = lowerBlocks;
	}

	public final Integer findCeiling( int x, int z, int startHeight, int minCeil ) {
		return searchCeiling( x, z, startHeight, minCeil );
	}

	// returns the first height from startHeight upwards with a fitting contact and a run of more than minCeil cells above it
	private Integer searchCeiling( int x, int z, int startHeight, int minCeil ) {
		// Zero is accepted; a run must be strictly longer than minCeil, so zero still requires one
		// matching cell.
		if( minCeil < 0 )
			throw new IllegalArgumentException( "minCeil must be positive" );
		int minY = schematic.minY();
		int maxY = schematic.maxY();
		// Starts no lower than the bottom of the schematic, so a startHeight below it is clamped.
		for ( int y = Math.max( startHeight, minY ); y < maxY; y++ ) {

			if( schematic.inBounds( x, y, z ) == false )
				continue;

			// with lower blocks given, an upper block must rest on a lower one
			if ( lowerBlocks != null ) {
				if ( isSupported( x, y, z ) )
					if ( schematic.inBounds( x, y + 1, z ) && measureRun( x, y + 1, z ) > minCeil )
						return y;

			} else {

				if ( isExposed( x, y, z ) )
					if ( schematic.inBounds( x, y + 1, z ) && measureRun( x, y + 1, z ) > minCeil )
						return y;
			}
		}
		// Null means no fitting height was found between the start and the top.
		return null;
	}

	private boolean isSupported( int x, int y, int z ) {
		if ( schematic.inBounds( x, y, z ) == false )
			throw new IndexOutOfBoundsException( "coordinates must be inside schematic" );
		// The bottom row has nothing beneath it and so never counts as supported.
		if ( schematic.inBounds( x, y - 1, z ) == false )
			return false;
		Object ceil = schematic.getAt( x, y, z );
		Object floor = schematic.getAt( x, y - 1, z );
		if ( upperBlocks.contains( ceil ) )
			if ( lowerBlocks.contains( floor ) )
				return true;

		return false;
	}

	private boolean isExposed( int x, int y, int z ) {
		if ( schematic.inBounds( x, y, z ) == false )
			throw new IndexOutOfBoundsException( "coordinates must be inside schematic" );
		if ( schematic.inBounds( x, y - 1, z ) == false )
			return false;
		Object ceil = schematic.getAt( x, y, z );
		Object floor = schematic.getAt( x, y - 1, z );
		// An upper block counts as exposed only when the cell below is not an upper block too.
		if ( upperBlocks.contains( ceil ) )
			if ( !upperBlocks.contains( floor ) )
				return true;

		return false;
	}
	
	/***
	 * Counts the cells from the given one upwards that are equal to it.
	 */
	private int measureRun( int x, int y, int z) {
		if( schematic.inBounds( x, y, z ) == false )
			throw new IllegalArgumentException( "coordinates must be inside the schematic" );
		Object run = schematic.getAt( x, y, z );
		int length = 0;
		boolean mismatch = false;
		while( schematic.inBounds( x, y, z ) && mismatch == false ) {
			// Null cells compare too: a null cell after a non-null start ends the run.
			if(   Objects.equals( run, schematic.getAt( x, y, z ) ) )
				length++;
			else
				mismatch = true;
			y++;
		}
		return length;
		
	}
}
