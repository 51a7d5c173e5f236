/*
 * Holds a particle's position, velocity, speed and age, plus parallel value and multiplier arrays
 * that subclasses advance each step. The velocity is rescaled to speed on construction and after
 * randomRotate, but setVelocity stores it unchanged. The getters hand out copies of the velocity
 * and arrays. The setters keep the passed objects themselves.
 */
package studio.priravik.particle;

import java.util.Arrays;
import java.util.Random;

public class Particle {
	protected Random random;
	protected Vec3 multiplier = new Vec3(1d, 1d, 1d);
	protected  Vec3 velocity;
	protected double speed = 1d;
	protected double posX;
	protected double posY;
	protected double posZ;
	protected int age = 0;
	protected double[] values;
	protected double[] multipliers;

	public Particle(Random random, Vec3 velocity, double speed, double posX, double posY, double posZ) {
		if(random == null || velocity == null) throw new NullPointerException();
		if(speed < 0) throw new IllegalArgumentException();
		// setLength works in place and returns the same vector, so the caller's velocity object is
		// resized and then held by this particle. A zero vector comes out with NaN components.
		this.velocity = velocity.setLength(speed);
		this.speed = speed;
		this.random = random;
		this.posX = posX;
		this.posY = posY;
		this.posZ = posZ;
		this.values = new double[0];
		this.multipliers = new double[0];
	}

	public final double getPosX() {
		return posX;
	}

	public final double getPosY() {
		return posY;
	}

	public final double getPosZ() {
		return posZ;
	}

	public final Vec3 getVelocity() {
		return velocity.copy();
	}

	public final int getAge() {
		return age;
	}

	public final double[] getValues() {
		return Arrays.copyOf(values, values.length);
	}

	public final double[] getMultipliers() {
		return Arrays.copyOf(multipliers, multipliers.length);
	}

	/**
	 * @param velocity Vector. Change the particle's current directional vector.
	 * @return This particle
	 */
	public final Particle setVelocity(Vec3 velocity) {
		if(velocity == null) throw new NullPointerException();
		this.velocity = velocity;
		return this;
	}

	public final Particle setMultiplier(Vec3 multiplier) {
		this.multiplier = multiplier;
		return this;
	}

	public final Particle setValues(double[] values, double[] multipliers) {
		if(values == null || multipliers == null) throw new NullPointerException();
		// applyMultipliers scales values[i] by multipliers[i], so the two arrays must be
		// index-aligned.
		if(values.length != multipliers.length) throw new IllegalArgumentException("length of values and multipliers must be the same");
		this.values = values;
		this.multipliers = multipliers;
		return this;
	}

	/**
	 * Each angle is uniform in [-pi, pi) times its factor; a factor of 0.5 gives [-pi/2, pi/2).
	 * The Z turn is scaled by yFactor as well. Afterwards the length is restored to speed.
	 */
	public final Particle randomRotate(double xFactor, double yFactor) {
		velocity.rotateAroundX((random.nextDouble() * 2d * Math.PI - Math.PI) * xFactor);
		velocity.rotateAroundY((random.nextDouble() * 2d * Math.PI - Math.PI) * yFactor);
		velocity.rotateAroundZ((random.nextDouble() * 2d * Math.PI - Math.PI) * yFactor);
		velocity.setLength(speed);
		return this;
	}

	/**
	 * Values compound across calls: value 2 with multiplier 0.5 becomes 1, then 0.5.
	 */
	protected final void applyMultipliers() {
		for(int i = 0; i < values.length; i++) {
			values[i] *= multipliers[i];
		}
	}

	public Particle copy() {
		// The copy gets its own velocity and multiplier, so turning one particle leaves the other.
		Particle particle = new Particle(random, velocity.copy(), speed, posX, posY, posZ);
		particle.multiplier = multiplier.copy();
		// The constructor rescaled its velocity argument to speed, so this replacement keeps the
		// copy's velocity identical to this one even after setVelocity set a different length. The
		// Random is shared, not copied.
		particle.velocity = velocity.copy();
		particle.random = random;
		particle.values = values.clone();
		particle.age = age;
		particle.multipliers = multipliers.clone();
		return particle;
	}

	@Override
	public Object clone() {
		return this.copy();
	}
}
