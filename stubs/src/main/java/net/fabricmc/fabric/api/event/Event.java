// Stand-in for Fabric API's Event (not Fabric): the listeners registered on one event.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    /**
     * No invoker or phases, unlike Fabric's Event.
     */
    public void register(T listener) { listeners.add(listener); }

    public List<T> listeners() { return listeners; }
}
