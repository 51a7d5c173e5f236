/*
 * Maps world names to the part generator that builds each world; there is no add method, so
 * entries are put into the public map directly.
 */
package studio.priravik.columns;

import java.util.HashMap;
import java.util.Map;

import studio.priravik.match.PartGenerator;

public final class WorldRegistry {

    public final Map<String, PartGenerator> worlds = new HashMap<>();

    public final PartGenerator getWorld(String id) {
        if (id == null) {
            throw new NullPointerException();
        }
        // Returns null for an unknown id but throws on a null id.
        if (!this.worlds.containsKey(id)) {
            return null;
        }
        return this.worlds.get(id);
    }

    public final boolean hasWorld(String id) {
        return this.worlds.containsKey(id);
    }
}
