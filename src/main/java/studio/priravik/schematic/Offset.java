/*
 * Mutable x, y, z triple that serves as a schematic's origin and is compared coordinate by
 * coordinate.
 */
package studio.priravik.schematic;

public final class Offset {
	public int x, y, z;

	Offset( int x, int y, int z ) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public final boolean equals( Object other ) {
		if ( !( other instanceof Offset ) )
			return false;
		Offset cmp = ( Offset ) other;
		if ( this == cmp || ( x == cmp.x && y == cmp.y && z == cmp.z ) ) {
			return true;
		} else
			return false;
	}

	/**
	 * Gives a separate Offset, so later changes to the copy leave this one unchanged.
	 */
	@Override
	public final Object clone() {
		return new Offset( this.x, this.y, this.z );
	}

}
