/*
 * Mutable set of values describing one block-level request: a type id, a position and typed maps
 * of named values. The pipeline copies a context, moves it with setCoordinates and passes it to
 * generators, which return new contexts whose type id selects the next step. Only doubles have a
 * getter, ints is public, and strings and longs are private with private setters.
 */
package studio.priravik.generation.pipeline;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class BlockContext {

    public String typeId;
    public double x;
    public double y;
    public double z;
    /**
     * Raw maps; values are stored boxed, so reads cast back to the expected wrapper type.
     */
    private Map strings;
    public Map ints;
    private Map longs;
    private Map doubles;

    public BlockContext(String typeId) {
        if (typeId == null) {
            throw new NullPointerException();
        }
        this.typeId = typeId;
        this.strings = new HashMap();
        this.ints = new HashMap();
        this.longs = new HashMap();
        this.doubles = new HashMap();
    }

    /**
     * Throws IllegalStateException rather than returning a default when the key was never put.
     */
    public final double getDouble(String key) {
        if (!this.doubles.containsKey(key)) {
            throw new IllegalStateException("key doesn't exist:" + key);
        }
        return (Double) this.doubles.get(key);
    }

    /**
     * Returns this so calls chain, as in copy and GenerationPipeline.place.
     */
    public final BlockContext setCoordinates(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /**
     * Private, so strings and longs are filled only through copy, from another context's own maps.
     */
    private BlockContext putString(String key, String value) {
        this.strings.put(key, value);
        return this;
    }

    public final BlockContext putInt(String key, int value) {
        this.ints.put(key, value);
        return this;
    }

    private BlockContext putLong(String key, long value) {
        this.longs.put(key, value);
        return this;
    }

    public final BlockContext putDouble(String key, double value) {
        this.doubles.put(key, value);
        return this;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.getClass().getName()).append("{\n");
        builder.append("\ttypeId: ").append(this.typeId).append("\n");
        builder.append("\tcoordinates: ").append(this.x).append(" ").append(this.y).append(" ").append(this.z).append("\n");
        builder.append("\tstrings:\n");
        for (String key : (Set<String>)this.strings.keySet()) {
            builder.append("\t\t").append(key).append(" ").append((String) this.strings.get(key)).append("\n");
        }
        builder.append("\tints:\n");
        for (String key : (Set<String>)this.ints.keySet()) {
            builder.append("\t\t").append(key).append(" ").append(this.ints.get(key)).append("\n");
        }
        builder.append("\tlongs:\n");
        for (String key : (Set<String>)this.longs.keySet()) {
            builder.append("\t\t").append(key).append(" ").append(this.longs.get(key)).append("\n");
        }
        builder.append("\tdoubles:\n");
        for (String key : (Set<String>)this.doubles.keySet()) {
            builder.append("\t\t").append(key).append(" ").append(this.doubles.get(key)).append("\n");
        }
        builder.append("}");
        return builder.toString();
    }

    /**
     * Builds fresh maps holding the same boxed values; wrappers are immutable, so changing the
     * copy's entries or position leaves this context as it was.
     */
    public final BlockContext copy() {
        BlockContext next = new BlockContext(this.typeId).setCoordinates(this.x, this.y, this.z);
        for (String key : (Set<String>)this.strings.keySet()) {
            next.putString(key, (String) this.strings.get(key));
        }
        for (String key : (Set<String>)this.ints.keySet()) {
            next.putInt(key, (Integer) this.ints.get(key));
        }
        for (String key : (Set<String>)this.longs.keySet()) {
            next.putLong(key, (Long) this.longs.get(key));
        }
        for (String key : (Set<String>)this.doubles.keySet()) {
            next.putDouble(key, (Double) this.doubles.get(key));
        }
        return next;
    }

    @Override
    public final int hashCode() {
        // Hash covers type, position, doubles, ints and strings but not longs.
        return Objects.hash(this.typeId, this.x, this.y, this.z, this.doubles, this.ints, this.strings);
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality is identity only, so two contexts with identical contents are not equal.
        if (this == obj) {
            return true;
        }
        return false;
    }

    @Override
    public final Object clone() {
        // Returns copy() and never calls Object.clone, so no Cloneable check applies.
        return this.copy();
    }
}
