package studio.priravik.stats;

public final class Statistics {
	public long	total	= 0;
	public boolean enabled = false;
	public long	min		= 0;
	public long	max		= 0;

	public Statistics() {
		// All fields keep their defaults: zero totals and disabled.
		this( ( byte ) 0 );
	}

	private Statistics( byte unused ) {

	}
}
