/*
 * Adapts a SuccessListener to the completion-listener interface. When the task succeeded, it posts
 * a runnable to the executor that hands the task's result to the listener; otherwise it does
 * nothing.
 */
package unnamed;

import java.util.concurrent.Executor;

class OnSuccessDispatcher<TResult> implements CompletionListener<TResult> {
    private SuccessListener<? super TResult> successListener;
    private final Executor executor;
    private final Object lock = new Object();

    public OnSuccessDispatcher(Executor executor, SuccessListener<? super TResult> successListener) {
        this.executor = executor;
        this.successListener = successListener;
    }

    /**
     * Invoked when an asynchronous operation completes.
     *
     * @param task the completed operation.
     */
    @Override
    public void onComplete(final Task<TResult> task) {
        // This check comes first, so getResult, which throws for a failed task, is reached only
        // after success.
        if (!task.isSuccessful()) {
            return;
        }
        synchronized (lock) {
            if (successListener == null) {
                return;
            }
        }
        // The listener runs wherever the executor places it, possibly on another thread, and
        // inside the lock.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (successListener != null) {
                        successListener.onSuccess(task.getResult());
                    }
                }
            }
        });
    }
}
