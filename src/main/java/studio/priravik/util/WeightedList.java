package studio.priravik.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Picks one of its keys at random, each with a chance proportional to its weight. Once immutable
 * is set, add throws.
 */
public final class WeightedList<T>
{
	private double totalWeight = 0;
	private Map<T, Double> weights = new LinkedHashMap<>();
	
	public boolean immutable = false;
	
	public final void add( T object, double weight )
	{
		if ( object == null )
		{
			throw new NullPointerException( );
		}
		
		if ( immutable )
		{
			throw new IllegalStateException( "method can't be called when object is immutable" );
		}
		
		if ( weight < 0 )
		{
			throw new IllegalArgumentException( "weight must be positive" );
		}
		
		// Adding a key again replaces its weight, so the total drops the old one.
		Double old = this.weights.put( object, weight );
		this.totalWeight += weight - ( old == null ? 0 : old );
	}
	
	public final T pick( Random random )
	{
		if ( this.weights.size( ) == 0 )
		{
			throw new IllegalStateException( "list can't be empty when calling this method" );
		}
		
		// Roll is in [0, totalWeight); subtracting weights in the order they were added finds the
		// bucket. With weights 92 and 8, a roll of 95 passes the first and lands in the second.
		double roll = random.nextDouble( ) * this.totalWeight;
		
		for ( T element : this.weights.keySet( ) )
		{
			roll -= this.weights.get(element);
			
			if ( roll <= 0 )
			{
				return element;
			}
		}
		
		// Reached only when rounding leaves roll above zero after every weight; it returns the
		// last key in iteration order.
		return ( T ) this.weights.keySet( ).toArray( )[ this.weights.size( ) - 1 ];
	}
	
	public final int size( )
	{
		return this.weights.size( );
	}
}
