package studio.priravik.vegetation;

import studio.priravik.match.PartGenerator;

/**
 * One configured vein: the part that places it, and how many times each chunk tries it.
 */
public final class VeinConfig
{
	public PartGenerator vein;

	public int attempts = 1;

	/**
	 * Valid only with a vein and at least one attempt.
	 */
	public final boolean isValid()
	{
		return this.vein != null && this.attempts > 0;
	}
}
