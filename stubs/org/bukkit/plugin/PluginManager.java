// Stand-in for the Bukkit server API (org.bukkit.plugin.PluginManager): only the members this plug-in and its example call.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Keeps the registered event listeners (the stand-in fires no events). */
public class PluginManager {
    private final List<Listener> listeners = new ArrayList<>();

    public synchronized void registerEvents(Listener listener, JavaPlugin plugin) {
        if (listener == null || plugin == null) {
            throw new NullPointerException();
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("plug-in " + plugin.getDescription().getName() + " is not enabled");
        }
        listeners.add(listener);
    }

    /** The registered listeners, in order of registration. */
    public synchronized List<Listener> getListeners() {
        return Collections.unmodifiableList(new ArrayList<>(listeners));
    }
}
