// Stand-in for Fabric API: not the real thing.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Listeners of one kind; the invoker calls them all. */
public final class Event<T> {
    private final Class<T> type;
    private final Function<T[], T> combiner;
    private final List<T> listeners = new ArrayList<>();
    private volatile T invoker;

    Event(Class<T> type, Function<T[], T> combiner) {
        this.type = type;
        this.combiner = combiner;
        update();
    }

    @SuppressWarnings("unchecked")
    private void update() {
        invoker = combiner.apply(listeners.toArray((T[]) Array.newInstance(type, 0)));
    }

    /**
     * Listeners go to the combiner in registration order; Fabric's events can also order them by
     * phase.
     */
    public synchronized void register(T listener) {
        listeners.add(listener);
        update();
    }

    public T invoker() {
        return invoker;
    }
}
