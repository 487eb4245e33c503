package cn.norrovia.events;

/**
 * One dispatch of an event: its data, and whether a listener stopped it.
 */
public class ULEvent {

    public Object data;
    boolean stopped = false;

    ULEvent(Object data) {
        this.data = data;
    }

    /** Calls no further listener for this dispatch. */
    public void stopImmediatePropagation() {
        stopped = true;
    }

    public interface EventCallBack {
        void callEvent(ULEvent e);
    }
}
