package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide event bus. The listeners of a type are called from the highest priority down,
 * equal priorities in the order they were added.
 */
public class ULEventDispatcher {

    private static final ULEventDispatcher instance = new ULEventDispatcher();

    private final Map<String, List<Listener>> listeners = new HashMap<>();

    private static class Listener {
        final int priority;
        final ULEvent.EventCallBack callBack;

        Listener(int priority, ULEvent.EventCallBack callBack) {
            this.priority = priority;
            this.callBack = callBack;
        }
    }

    public static ULEventDispatcher getInstance() {
        return instance;
    }

    public void addEventListener(String type, int priority, ULEvent.EventCallBack callBack) {
        List<Listener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        // After every listener of the same or a higher priority
        int i = 0;
        while (i < list.size() && list.get(i).priority >= priority) {
            i++;
        }
        list.add(i, new Listener(priority, callBack));
    }

    /** Calls the listeners of type at once, on the caller's thread. */
    public void dispatchEventWith(String type, Object data) {
        List<Listener> list = listeners.get(type);
        if (list == null) {
            return;
        }
        ULEvent event = new ULEvent(data);
        // A copy, so a listener may add listeners while it is called
        for (Listener listener : new ArrayList<>(list)) {
            if (event.stopped) {
                break;
            }
            listener.callBack.callEvent(event);
        }
    }

    public void removeAllEventListeners() {
        listeners.clear();
    }
}
