// Stand-in for Minecraft's GoalSelector: runs goals by priority, a lower number winning the flags it shares.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        entries.add(new Entry(priority, goal));
        // A stable sort keeps goals of one priority in the order they were added.
        entries.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    public void tick() {
        for (Entry entry : entries) {
            if (entry.running && !entry.goal.canContinueToUse()) {
                entry.stop();
            }
        }
        for (Entry entry : entries) {
            if (entry.running || !canStart(entry) || !entry.goal.canUse()) {
                continue;
            }
            for (Entry other : entries) {
                if (other.running && other.priority > entry.priority && !Collections.disjoint(other.goal.getFlags(), entry.goal.getFlags())) {
                    other.stop();
                }
            }
            entry.running = true;
            entry.goal.start();
        }
        for (Entry entry : entries) {
            if (entry.running) {
                entry.goal.tick();
            }
        }
    }

    /** No running goal of the same or a lower number may hold one of the entry's flags. */
    private boolean canStart(Entry entry) {
        for (Entry other : entries) {
            if (other.running && other.priority <= entry.priority && !Collections.disjoint(other.goal.getFlags(), entry.goal.getFlags())) {
                return false;
            }
        }
        return true;
    }

    private static final class Entry {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        private void stop() {
            running = false;
            goal.stop();
        }
    }
}
