package unnamed;

import java.util.concurrent.Executor;

/**
 * 执行一系列操作的事情，通过完整的回调，在操作成功与操作失败时返回结果。
 * <p>
 * 其具体实现由 {@link TaskImpl} 提供。
 * 由 {@link TaskCompletionSource} 通过 {@link TaskCompletionSource#setResult(Object)} 与 {@link TaskCompletionSource#setException(Exception)} 设置结果。
 * <p>
 * Represents an asynchronous operation.
 */
public abstract class Task<TResult> {
    /**
     * Adds a listener that is called if the {@link Task} fails.
     *
     * @param executor a {@link Executor} to control on which thread the callback will be run
     * @param listener the listener to call in the case of failure
     * @return this {@link Task}
     */
    public abstract Task<TResult> addOnFailureListener(
            Executor executor, FailureListener listener);

    /**
     * 任务是否成功完成。
     */
    public abstract boolean isSuccessful();

    /**
     * Adds a listener that is called if the {@link Task} completes successfully.
     *
     * @param executor a {@link Executor} to control on which thread the callback will be run
     * @param listener the listener to call in the case of success
     * @return this {@link Task}
     */
    public abstract Task<TResult> addOnSuccessListener(
            Executor executor, SuccessListener<? super TResult> listener);

    /**
     * 获取操作的执行结果。
     */
    public abstract TResult getResult();

    /**
     * Returns the exception that caused the {@link Task} to fail. Returns {@code null} if the {@link
     * Task} is not yet complete, or completed successfully.
     */
    public abstract Exception getException();
}
