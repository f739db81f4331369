/*
 * Adapts a FailureListener to the completion-listener interface. When the task failed, it posts a
 * runnable to the given executor that passes the task's exception to the listener, and it ignores
 * successful tasks. The listener field is checked under the lock both before posting and again
 * inside the runnable.
 */
package unnamed;

import java.util.concurrent.Executor;

class OnFailureDispatcher<TResult> implements CompletionListener<TResult> {
    private FailureListener failureListener;
    private final Executor executor;
    private final Object lock = new Object();

    public OnFailureDispatcher(Executor executor, FailureListener failureListener) {
        this.executor = executor;
        this.failureListener = failureListener;
    }

    /**
     * Invoked when an asynchronous operation completes.
     *
     * @param task the completed operation.
     */
    @Override
    public void onComplete(final Task<TResult> task) {
        if (task.isSuccessful()) {
            return;
        }
        synchronized (lock) {
            if (failureListener == null) {
                return;
            }
        }
        // The callback runs wherever the executor places it, and the lock is held while the
        // listener is called.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (failureListener != null) {
                        failureListener.onFailure(task.getException());
                    }
                }
            }
        });
    }
}
