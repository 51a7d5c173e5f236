package studio.priravik.plugin;

import org.bukkit.event.Listener;

import studio.priravik.feature.tree.RootPopulator;
import studio.priravik.feature.tree.TreeFeature;
import studio.priravik.worldgen.EmptyGenerator;
import studio.priravik.util.WeightedList;

/** An event listener holding a weighted randomized list of available features.
  */
public final class DecorationListener implements Listener {
    /** Selector of weighted features that picks from the available features. */
    private WeightedList weightedSelector;

    public DecorationListener() {
        weightedSelector = new WeightedList();
        // Roots carry weight 70 and trees 30, so roots are picked about 70% of the time when
        // weights are relative.
        weightedSelector.add(new RootPopulator(System.currentTimeMillis(), EmptyGenerator.getInstance()), 70.0);
        weightedSelector.add(new TreeFeature(System.currentTimeMillis(), EmptyGenerator.getInstance()), 30.0);
    }
}
