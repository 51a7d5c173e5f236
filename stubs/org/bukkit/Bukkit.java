// Stand-in for the Bukkit server API (org.bukkit.Bukkit): only the members this plug-in and its example call.
package org.bukkit;

import org.bukkit.block.data.BlockData;

/** Static access to the running server; the server may be replaced (one per example or test). */
public final class Bukkit {
    private static volatile Server server;

    private Bukkit() {
    }

    public static void setServer(Server server) {
        // Bukkit refuses a second server, but this stub replaces it.
        Bukkit.server = server;
    }

    public static Server getServer() {
        return server;
    }

    public static String getVersion() {
        return requireServer().getVersion();
    }

    public static BlockData createBlockData(String data) {
        return requireServer().createBlockData(data);
    }

    private static Server requireServer() {
        Server s = server;
        if (s == null) {
            throw new IllegalStateException("no server has been set (Bukkit.setServer)");
        }
        return s;
    }
}
