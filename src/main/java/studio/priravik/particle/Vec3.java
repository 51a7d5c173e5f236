/*
 * Extends the Bukkit Vector with helpers that return Vec3, so calls can chain on the same object.
 * setLength, negate and jitter change this vector in place, while copy returns an independent one.
 */
package studio.priravik.particle;

import java.util.Random;

import org.bukkit.util.Vector;

public final class Vec3 extends Vector {
	public Vec3(double x, double y, double z) {
		super(x, y, z);
	}

	public Vec3 setLength(double length) {
		// The scalar is the target length divided by the current length. For example, (3,4,0) set
		// to length 10 gives a scalar of 2 and ends as (6,8,0).
		double scalar = length / Math.sqrt(Math.pow(this.x, 2) + Math.pow(this.y, 2) + Math.pow(this.z, 2));
		this.x *= scalar;
		this.y *= scalar;
		this.z *= scalar;
		return this;
	}

	public Vec3 copy() {
		return new Vec3(this.x, this.y, this.z);
	}

	public Vec3 negate() {
		// multiply changes this vector in place, so no new object is created.
		super.multiply(-1);
		return this;
	}

	public Vec3 jitter(Random random) {
		double maxNoise = 0.02;
		// Each component shifts by a symmetric noise in [-0.02pi, 0.02pi).
		this.x += (random.nextDouble() * 2f * Math.PI - Math.PI) * maxNoise;
		this.y += (random.nextDouble() * 2f * Math.PI - Math.PI) * maxNoise;
		this.z += (random.nextDouble() * 2f * Math.PI - Math.PI) * maxNoise;
		return this;
	}
	
	@Override
	public Vector clone() {
		return this.copy();
	}

	@Override
	public Vector multiply(float m) {
		return super.multiply(m);
	}

	@Override
	public Vector multiply(double m) {
		return super.multiply(m);
	}

	@Override
	public Vector multiply(int m) {
		return super.multiply(m);
	}
}
