// Stand-in for the Bukkit server API (org.bukkit.event.Listener): only the members this plug-in and its example call.
package org.bukkit.event;

/** Marks a class whose instances are registered for events. */
public interface Listener {
}
