/*
 * Event listener whose constructor only rejects a null Distance. The argument is never stored, and
 * no handlers are declared.
 */
package studio.priravik.plugin;

import org.bukkit.event.Listener;

import studio.priravik.vegetation.Distance;

public final class PluginListener implements Listener {
    public PluginListener(Distance distance) {
        if(distance == null) {
            throw new NullPointerException();
        }
    }
}
