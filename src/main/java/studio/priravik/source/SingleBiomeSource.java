/*
 * Wraps one required generator and returns it for every chunk as a single slice at the chunk's
 * first block. The list is an immutable singleton, and null is rejected at construction.
 */
package studio.priravik.source;

import java.util.Collections;
import java.util.List;

import studio.priravik.match.PartGenerator;
import studio.priravik.generation.api.ColumnRef;

public final class SingleBiomeSource implements PartGenerator
{
	private PartGenerator source;
	
	public SingleBiomeSource( PartGenerator source )
	{
		if ( source == null )
		{
			throw new NullPointerException( );
		}
		
		this.source = source;
	}
	
	@SuppressWarnings( {
		"boxing", "unchecked"
	} )
	@Override
	public final List getSlices( int x, int z )
	{
		return Collections.singletonList( new ColumnRef( this.source, x << 4, z << 4 ) );
	}
}
