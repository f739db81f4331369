package unnamed;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executor;

/**
 * An implementation detail class that holds any {@link Task} state as well as
 * provides all of the synchronization.
 *
 * 任务实现类
 */
final class TaskImpl<TResult> extends Task<TResult> {
    /**
     * Whether or not the {@link Task} is complete.
     */
    private boolean complete;

    /**
     * The success state result for the {@link Task}.
     */
    private TResult result;

    /**
     * An exception set if a {@link Task} fails. A non-null value indicates that the task faulted.
     * If this is set, result must be {@code null}.
     */
    private Exception exception;

    /**
     * 仅用于同步
     */
    private final Object lock = new Object();

    /**
     * 任务完成后的回调队列
     */
    private final ListenerQueue<TResult> listenerQueue = new ListenerQueue<>();

    /**
     * Throws if the {@link Task} is not yet complete.
     */
    private void ensureComplete() {
        Preconditions.checkState(complete, "Task is not yet complete");
    }

    /**
     * Throws if the {@link Task} is already complete.
     */
    private void ensureNotComplete() {
        Preconditions.checkState(!complete, "Task is already complete");
    }

    //-------------------------------------
    // Pending result support methods.
    //-------------------------------------

    /**
     * Run all callbacks for the {@link Task}.
     */
    private void dispatchIfComplete() {
        // Before completion, listeners stay queued and the completing setter drains them instead.
        synchronized (lock) {
            if (!complete) return;
        }
        listenerQueue.drainListeners(this);
    }

    /**
     * Adds a listener that is called if the {@link Task} fails.
     *
     * @param executor a {@link Executor} to control on which thread the callback will be run
     * @param listener the listener to call in the case of failure
     * @return this {@link Task}
     */
    @Override
    public Task<TResult> addOnFailureListener(Executor executor, FailureListener listener) {
        // Enqueue before the completion check, so a task completing concurrently still dispatches
        // this listener rather than missing it.
        listenerQueue.enqueue(new OnFailureDispatcher<TResult>(executor, listener));
        dispatchIfComplete();
        return this;
    }

    /**
     * Adds a listener that is called if the {@link Task} completes successfully.
     *
     * @param executor a {@link Executor} to control on which thread the callback will be run
     * @param listener the listener to call in the case of success
     * @return this {@link Task}
     */
    @Override
    public Task<TResult> addOnSuccessListener(Executor executor, SuccessListener<? super TResult> listener) {
        listenerQueue.enqueue(new OnSuccessDispatcher<>(executor, listener));
        dispatchIfComplete();
        return this;
    }

    /**
     * 设置失败
     */
    public void setException(final Exception exception) {
        // Null is rejected because a null exception would read as success in isSuccessful.
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (lock) {
            ensureNotComplete();
            // complete and the outcome change together under the lock, so readers never see one
            // without the other.
            complete = true;
            this.exception = exception;
        }
        // Drained after releasing the lock so listeners run without holding it.
        listenerQueue.drainListeners(this);
    }

    /**
     * 设置结果
     */
    public void setResult(final TResult result) {
        // A null result is valid; success means exception is null, not that result is set.
        synchronized (lock) {
            ensureNotComplete();
            complete = true;
            this.result = result;
        }
        listenerQueue.drainListeners(this);
    }

    /**
     * 任务是否成功完成。
     */
    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            // False both while pending and after failure.
            return complete && exception == null;
        }
    }

    /**
     * 获取执行结果。失败时抛出 {@link TaskRuntimeException}。
     */
    @Override
    public TResult getResult() {
        synchronized (lock) {
            // Fails in ensureComplete while pending; after failure the stored exception is wrapped
            // in TaskRuntimeException.
            ensureComplete();
            if (exception != null) {
                throw new TaskRuntimeException(exception);
            }
            return result;
        }
    }

    /**
     * 设置失败
     */
    public boolean trySetException(Exception e) {
        Preconditions.checkNotNull(e, "Exception must not be null");
        synchronized (lock) {
            // Losing a race with another completion returns false without throwing, and skips the
            // drain.
            if (complete) {
                return false;
            }
            complete = true;
            exception = e;
        }
        listenerQueue.drainListeners(this);
        return true;
    }

    /**
     * 获取失败异常
     */
    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }
}
