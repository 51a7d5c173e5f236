package studio.priravik.stats;

public final class Statistics {
	public long	totalTime	= 0;
	public boolean running = false;
	public long	startTime	= 0;
	public long	samples		= 0;

	public Statistics() {
		// All fields keep their defaults: zero totals and not running.
		this( ( byte ) 0 );
	}

	private Statistics( byte unused ) {

	}
}
