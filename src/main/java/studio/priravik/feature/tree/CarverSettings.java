/*
 * Fluent settings for one group of tunnels carved by CaveCarver, which reads these fields
 * directly. Each with method changes one or two fields and returns this, so calls chain. The
 * methods that take arguments reject a negative chance or radius and a max below its min, while
 * offsets and tilts accept any value.
 */
package studio.priravik.feature.tree;

import studio.priravik.particle.Vec3;

/**
 * Settings object for carving.
 */
public final class CarverSettings {

	/**
	 * A particle whose first value falls to this or below ends its tunnel, and a room is carved
	 * there when branching is on.
	 */
	double height = 1.62;

	public boolean branching = false;

	/**
	 * Branches may start only once the particle's age exceeds this.
	 */
	public int depth = 0;

	/**
	 * The start rotation is minAngle plus a random fraction of (maxAngle − minAngle), so these
	 * defaults give angles in (0, 0.3490658503988659].
	 */
	double minAngle = 0.3490658503988659;
	double maxAngle = 0.0;

	double branchChance = 0.02;

	// particle properties

	public Vec3 direction = new Vec3(0.0, 1.0, 0.0);

	public Vec3 size = new Vec3(0.04, 0.09, 0.04);

	public Vec3 maxScale = new Vec3(1.02, 1.02, 1.02);

	double stepSize = 0.5;

	int minSize = 3;
	int maxSize = 6;

	double offsetX = 0.0;
	double offsetZ = 0.7;

	/**
	 * The first tunnel value is scale plus up to scaleRange, 6 to just under 9 by default;
	 * carveSphere is given half of it as a radius.
	 */
	double scale = 6.0;

	double scaleRange = 3.0;

	public double decay = 0.99;

	// branches

	double baseRadius = 0.8;

	double radiusJitter = 0.0;

	double branchOffsetX = 0.5;

	double branchOffsetZ = 0.5;

	int branchMin = 3;

	int branchMax = 6;

	double tiltX = 0.0;

	double tiltY = 0.7;

	public final CarverSettings withTallHeight() {
		this.height = 1.65;
		return this;
	}

	public final CarverSettings withBranchChance(double branchChance) {
		if (branchChance < 0)
			throw new IllegalArgumentException("argument is negative");

		this.branchChance = branchChance;
		return this;
	}

	public final CarverSettings withAngleRange(double minAngle, double maxAngle) {
		if (maxAngle < minAngle)
			throw new IllegalArgumentException("max smaller than min");

		this.minAngle = minAngle;
		this.maxAngle = maxAngle;
		return this;
	}

	public final CarverSettings withDefaultStep() {
		this.stepSize = 0.5;
		return this;
	}

	public final CarverSettings withSizeRange(int minSize, int maxSize) {
		if (maxSize < minSize)
			throw new IllegalArgumentException("max smaller than min");

		this.minSize = minSize;
		this.maxSize = maxSize;
		return this;
	}

	public final CarverSettings withOffset(final double offsetX, final double offsetZ) {
		this.offsetX = offsetX;
		this.offsetZ = offsetZ;
		return this;
	}

	public final CarverSettings withLargeScale() {
		this.scale = 10.0;
		return this;
	}

	/**
	 * Also sets radiusJitter to 0.2, so each branch's size factor falls between radius and radius
	 * plus 0.2.
	 */
	public final CarverSettings withBaseRadius(double radius) {
		if (radius < 0)
			throw new IllegalArgumentException("arguments smaller than 0");

		this.baseRadius = radius;
		this.radiusJitter = 0.2;
		return this;
	}

	public final CarverSettings withBranchOffset(final double branchOffsetX, final double branchOffsetZ) {
		this.branchOffsetX = branchOffsetX;
		this.branchOffsetZ = branchOffsetZ;
		return this;
	}

	public final CarverSettings withBranchRange(int branchMin, int branchMax) {
		if (branchMax < branchMin)
			throw new IllegalArgumentException("max smaller than min");

		this.branchMin = branchMin;
		this.branchMax = branchMax;
		return this;
	}

	public final CarverSettings withTilt(double tiltX, double tiltY) {
		this.tiltX = tiltX;
		this.tiltY = tiltY;
		return this;
	}
}
