// Stand-in for the Bukkit server API (org.bukkit.block.data.BlockData): only the members this plug-in and its example call.
package org.bukkit.block.data;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Material;

/** An immutable block state: a material and its state properties, kept sorted by key. */
public final class BlockData {
    private static final BlockData[] PLAIN = new BlockData[Material.values().length];

    static {
        for (Material m : Material.values()) {
            PLAIN[m.ordinal()] = new BlockData(m, Collections.emptyMap());
        }
    }

    private final Material material;
    private final Map<String, String> states;
    private final String asString;

    private BlockData(Material material, Map<String, String> states) {
        this.material = material;
        this.states = states;
        StringBuilder s = new StringBuilder("minecraft:").append(material.name().toLowerCase(Locale.ROOT));
        if (!states.isEmpty()) {
            s.append('[');
            for (Map.Entry<String, String> e : states.entrySet()) {
                s.append(e.getKey()).append('=').append(e.getValue()).append(',');
            }
            s.setCharAt(s.length() - 1, ']');
        }
        this.asString = s.toString();
    }

    /** The block data of a material with no states (one shared instance per material). */
    public static BlockData of(Material material) {
        return PLAIN[material.ordinal()];
    }

    /**
     * Reads "minecraft:name[key=value,...]", "name[...]" or "name".
     *
     * @throws IllegalArgumentException if the text is malformed or names no known material
     */
    public static BlockData parse(String data) {
        String text = data.trim();
        String name = text;
        Map<String, String> states = new TreeMap<>();
        int open = text.indexOf('[');
        if (open >= 0) {
            if (!text.endsWith("]")) {
                throw new IllegalArgumentException("missing ']' in block data: " + data);
            }
            name = text.substring(0, open);
            String inside = text.substring(open + 1, text.length() - 1).trim();
            if (!inside.isEmpty()) {
                for (String pair : inside.split(",")) {
                    int eq = pair.indexOf('=');
                    if (eq <= 0 || eq == pair.length() - 1) {
                        throw new IllegalArgumentException("bad state '" + pair + "' in block data: " + data);
                    }
                    // Any key and value are kept here; Bukkit rejects a state that the material
                    // does not have.
                    states.put(pair.substring(0, eq).trim().toLowerCase(Locale.ROOT), pair.substring(eq + 1).trim().toLowerCase(Locale.ROOT));
                }
            }
        }
        int colon = name.indexOf(':');
        if (colon >= 0 && !name.substring(0, colon).equalsIgnoreCase("minecraft")) {
            throw new IllegalArgumentException("unknown namespace in block data: " + data);
        }
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("unknown material in block data: " + data);
        }
        return states.isEmpty() ? of(material) : new BlockData(material, Collections.unmodifiableMap(states));
    }

    public Material getMaterial() {
        return material;
    }

    /** For example "minecraft:vine[north=true]", or "minecraft:sand" when there are no states. */
    public String getAsString() {
        // Only the states given to parse are listed; Bukkit lists every state of the block,
        // defaults included.
        return asString;
    }

    /** True when the other data has the same material and the same states. */
    public boolean matches(BlockData other) {
        return other != null && material == other.material && states.equals(other.states);
    }
}
