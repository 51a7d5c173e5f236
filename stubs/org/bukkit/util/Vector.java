// Stand-in for the Bukkit server API (org.bukkit.util.Vector): only the members this plug-in and its example call.
package org.bukkit.util;

/** A mutable 3-D vector; every changing method returns this, so calls can be chained. */
public class Vector implements Cloneable {
    /**
     * No equals or hashCode here, so two vectors compare by identity; Bukkit compares their
     * components within a small epsilon.
     */
    protected double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vector setX(double x) {
        this.x = x;
        return this;
    }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public Vector setZ(double z) {
        this.z = z;
        return this;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Vector multiply(int m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public Vector multiply(float m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    /** Multiplies component by component. */
    public Vector multiply(Vector other) {
        x *= other.x;
        y *= other.y;
        z *= other.z;
        return this;
    }

    /** Turns the vector by angle radians about the x axis (right-handed: y goes towards z). */
    public Vector rotateAroundX(double angle) {
        double cos = Math.cos(angle), sin = Math.sin(angle);
        double ny = y * cos - z * sin;
        double nz = y * sin + z * cos;
        y = ny;
        z = nz;
        return this;
    }

    /** Turns the vector by angle radians about the y axis (right-handed: z goes towards x). */
    public Vector rotateAroundY(double angle) {
        double cos = Math.cos(angle), sin = Math.sin(angle);
        double nx = x * cos + z * sin;
        double nz = -x * sin + z * cos;
        x = nx;
        z = nz;
        return this;
    }

    /** Turns the vector by angle radians about the z axis (right-handed: x goes towards y). */
    public Vector rotateAroundZ(double angle) {
        double cos = Math.cos(angle), sin = Math.sin(angle);
        double nx = x * cos - y * sin;
        double ny = x * sin + y * cos;
        x = nx;
        y = ny;
        return this;
    }

    /**
     * Turns the vector by angle radians about the given axis (Rodrigues' formula, right-handed).
     * The axis is normalised first and is not changed.
     */
    public Vector rotateAroundAxis(Vector axis, double angle) {
        double length = Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
        // This throws on a zero axis; Bukkit normalises it anyway and fills the vector with NaN.
        if (length == 0) {
            throw new IllegalArgumentException("rotation axis has zero length");
        }
        double kx = axis.x / length, ky = axis.y / length, kz = axis.z / length;
        double cos = Math.cos(angle), sin = Math.sin(angle);
        double dot = kx * x + ky * y + kz * z;
        // v cos + (k x v) sin + k (k . v)(1 - cos)
        double nx = x * cos + (ky * z - kz * y) * sin + kx * dot * (1 - cos);
        double ny = y * cos + (kz * x - kx * z) * sin + ky * dot * (1 - cos);
        double nz = z * cos + (kx * y - ky * x) * sin + kz * dot * (1 - cos);
        x = nx;
        y = ny;
        z = nz;
        return this;
    }

    /** The angle between the two vectors in radians, 0 to pi (NaN if either has zero length). */
    public float angle(Vector other) {
        double lengths = Math.sqrt(x * x + y * y + z * z) * Math.sqrt(other.x * other.x + other.y * other.y + other.z * other.z);
        double cos = (x * other.x + y * other.y + z * other.z) / lengths;
        return (float) Math.acos(Math.max(-1, Math.min(1, cos)));
    }

    @Override
    public Vector clone() {
        try {
            return (Vector) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
