package unnamed;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A class for holding listeners that need to be notified when a task completes. This is the only
 * place that should synchronize to access the listeners.
 */
class ListenerQueue<TResult> {

    /**
     * Created lazily on first enqueue; null means nothing was ever added.
     */
    private Queue<CompletionListener<TResult>> pendingListeners;

    private boolean dispatching;

    private final Object lock = new Object();

    /**
     * Removes all the currently pending listeners and calls their onComplete method with the given
     * task. Returns at once if another call is already dispatching.
     */
    public void drainListeners(Task<TResult> task) {
        synchronized (lock) {
            if (pendingListeners == null || dispatching) {
                return;
            }
            // Only one caller drains at a time; a listener enqueued during dispatch is picked up
            // by the loop already running.
            dispatching = true;
        }
        while (true) {
            CompletionListener<TResult> listener;
            synchronized (lock) {
                listener = pendingListeners.poll();
                if (listener == null) {
                    dispatching = false;
                    return;
                }
            }
            // Called outside the lock so enqueue is not blocked while a listener runs; a nested
            // drainListeners returns at once.
            listener.onComplete(task);
        }
    }

    /**
     * Add a new listener to this queue. The caller MUST subsequently call drainListeners().
     */
    public void enqueue(CompletionListener<TResult> listener) {
        synchronized (lock) {
            if (pendingListeners == null) {
                pendingListeners = new ArrayDeque<>();
            }
            pendingListeners.add(listener);
        }
    }
}
