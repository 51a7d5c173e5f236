/*
 * Immutable block position inside one world, keyed by the world's UUID. A null world id throws,
 * and x and z are cast to int, which truncates any fraction toward zero.
 */
package studio.priravik.plugin;

import java.util.UUID;

public final class WorldPoint {
    public final UUID worldId;public final int x;public final int z;
    public WorldPoint(UUID worldId, double x, double z) {
        if(worldId == null) {
            throw new NullPointerException();
        }
        this.worldId = worldId;this.x = (int) x;this.z = (int) z;
    }
}
