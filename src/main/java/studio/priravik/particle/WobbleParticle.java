/*
 * A particle that moves by its velocity on each update and wanders in direction. Every few steps
 * it draws a random rotation bounded by wobble and applies it to the velocity on every update
 * until the next draw. Sign-dependent factors shorten that step's movement along some axes, and
 * multiplier scales the displacement. damping shrinks wobble each step. Each update also advances
 * age and applies the value multipliers.
 */
package studio.priravik.particle;

import java.util.Random;

public final class WobbleParticle extends Particle {
	/**
	 * The largest rotation, per axis, that a redraw can pick. The constructor keeps the caller's
	 * vector, and damping then shrinks it in place.
	 */
	public Vec3 wobble = new Vec3(0d, 0d, 0d);
	
	private Vec3 rotation = new Vec3(0d, 0d, 0d);
	/**
	 * Indexed as +x, -x, +y, -y, +z, -z; setFactors sets only +y, -y and +z and zeroes the rest.
	 */
	private double[] factors = new double[6];
	private int minConsistency = 1;
	private int maxConsistency = 2;
	private int steps = 0;
	/**
	 * The number of steps the current rotation is held before a redraw; it starts at 1.
	 */
	private int consistency = 1;
	private Vec3 damping = new Vec3(1d, 1d, 1d);

	public WobbleParticle(Random random, Vec3 velocity, Vec3 wobble, double speed, double posX, double posY, double posZ, int minConsistency, int maxConsistency) {
		super(random, velocity, speed, posX, posY, posZ);
		if(wobble == null) throw new NullPointerException();
		if(minConsistency < 0 || maxConsistency < 0) throw new IllegalArgumentException("minConsistency and maxConsistency have to be positive numbers.");
		// Requires max strictly above min, while setConsistency also accepts equal bounds.
		if(maxConsistency <= minConsistency) throw new IllegalArgumentException("maxConsistency must be larger than minConsistency.");
		this.wobble = wobble;
		this.minConsistency = minConsistency;
		this.maxConsistency = maxConsistency;
	}
	
	public WobbleParticle setFactors(double yPos, double yNeg, double zPos) {
		factors[0] = 0d;
		factors[1] = 0d;
		factors[2] = yPos;
		factors[3] = yNeg;
		factors[4] = zPos;
		factors[5] = 0d;
		return this;
	}
	
	public WobbleParticle update() {
		double xVelocity = this.velocity.getX();
		double yVelocity = this.velocity.getY();
		double zVelocity = this.velocity.getZ();
		
		// Only local copies are scaled, so velocity itself keeps its value. A +y factor of 0.25,
		// or of 1.75 through abs, moves a rising particle 0.75 of its y velocity this step.
		if(xVelocity > 0) xVelocity *= Math.abs(1-factors[0]);
		if(xVelocity < 0) xVelocity *= Math.abs(1-factors[1]);
		if(yVelocity > 0) yVelocity *= Math.abs(1-factors[2]);
		if(yVelocity < 0) yVelocity *= Math.abs(1-factors[3]);
		if(zVelocity > 0) zVelocity *= Math.abs(1-factors[4]);
		if(zVelocity < 0) zVelocity *= Math.abs(1-factors[5]);
		
		double x = xVelocity * this.multiplier.getX(); 
		double y = yVelocity * this.multiplier.getY(); 
		double z = zVelocity * this.multiplier.getZ();
		this.posX += x;
		this.posY += y;
		this.posZ += z;
		
		// Since steps starts at 0 and consistency at 1, the first two updates rotate by zero and
		// the third draws. After a draw of c, the rotation holds for c+1 updates; c = 2 holds it
		// for 3.
		if(steps > consistency) {
			double wobbleX =  (random.nextDouble()*2d - 1d) * wobble.getX();
			double wobbleY =  (random.nextDouble()*2d - 1d) * wobble.getY();
			double wobbleZ =  (random.nextDouble()*2d - 1d) * wobble.getZ();
			steps = 0;
			// Picks a whole number uniformly from min to max inclusive; min 1 and max 2 give 1 or
			// 2.
			consistency = random.nextInt(maxConsistency - minConsistency + 1) + minConsistency;
			rotation.setX(wobbleX);
			rotation.setY(wobbleY);
			rotation.setZ(wobbleZ);
		}
		// Runs on every update, so the velocity keeps turning by the same angles between draws.
		velocity.rotateAroundX(rotation.getX());
		velocity.rotateAroundY(rotation.getY());
		velocity.rotateAroundZ(rotation.getZ());
		// Multiplies componentwise; a damping of (0.9,0.9,0.9) shortens wobble by 10% per step,
		// and the default (1,1,1) leaves it unchanged.
		wobble.multiply(damping);
		age++;
		steps++;
		super.applyMultipliers();
		return this;
	}
	
	/**
	 * 
	 * @param multiplier Vector. Multiply the wobble stat by the {@code multiplier} every step.
	 */
	public void setDamping(Vec3 multiplier) {
		if(multiplier == null) throw new NullPointerException();
		this.damping = multiplier;
	}
	
	public WobbleParticle setConsistency(int min, int max) {
		if(min < 0 || max < min) throw new IllegalArgumentException("values outside bounds");
		this.minConsistency = min;
		this.maxConsistency = max;
		return this;
	}

	public WobbleParticle duplicate() {
		// The constructor receives this particle's own vectors, but every vector and array is
		// replaced by a copy below. Only random stays shared with the original.
		WobbleParticle particle = new WobbleParticle(random, velocity, wobble, speed, posX, posY, posZ, minConsistency, maxConsistency);
		particle.wobble = wobble.copy();
		particle.damping = damping.copy();
		particle.factors = factors.clone();
		particle.rotation = rotation.copy();
		particle.steps = steps;
		particle.maxConsistency = maxConsistency;
		particle.consistency = consistency;
		particle.minConsistency = minConsistency;
		particle.velocity = velocity.copy();
		particle.random = random;
		particle.multiplier = multiplier.copy();
		particle.values = values.clone();
		particle.multipliers = multipliers.clone();
		particle.age = age;
		particle.speed = speed;
		return particle;
	}

	@Override
	public Particle copy() {
		return duplicate();
	}

	@Override
	public Object clone() {
		return this.duplicate();
	}
}
