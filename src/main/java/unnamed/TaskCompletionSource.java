package unnamed;

/**
 * An object that controls the {@link Task} returned by its {@link #getTask()} method. A
 * {@link Task} must complete exactly once using an {@code TaskCompletionSource} either by being
 * resolved through a call to {@link #setResult(Object)}, an exception through a call to
 * {@link #setException(Exception)}.
 *
 * @param <TResult> The type of result that completes the task
 */
public class TaskCompletionSource<TResult> {
    /**
     * The single instance of {@link Task} controlled by the {@code TaskCompletionSource}.
     */
    private final TaskImpl<TResult> task = new TaskImpl<>();

    /**
     * Returns the {@link Task} controlled by this {@code TaskCompletionSource}.
     */
    public Task<TResult> getTask() {
        // Always the same instance, so every caller sees the one completion.
        return task;
    }

    /**
     * Sets the {@link Task}'s failure with the given exception. Causes the {@link Task}'s
     * {@link Task#getException()} to be the given exception.
     *
     * @param e the exception object that caused the {@link Task} to fail.
     */
    public void setException(Exception e) {
        // Throws if the task is already complete or if e is null; use trySetException where
        // another completion may race this one.
        task.setException(e);
    }

    /**
     * Sets the result of a {@link Task}'s operation.
     *
     * @param result the result of the {@link Task}'s operation.  If this parameter is {@code
     *               null}, the {@link Task}'s result will be {@code null}.
     */
    public void setResult(TResult result) {
        // Throws if the task is already complete. A null result is allowed and still counts as
        // success.
        task.setResult(result);
    }

    /**
     * Sets the {@link Task}'s failure with the given exception. Causes the {@link Task}'s
     * {@link Task#getException()} to be the given exception.
     *
     * @param e the exception object that caused the {@link Task} to fail.
     * @return {@code true} if the setException succeeded (i.e., if the {@link Task} was not already
     * complete when the call executed); {@code false} otherwise.
     */
    public boolean trySetException(Exception e) {
        // Returns false instead of throwing when already complete; a null exception still throws.
        return task.trySetException(e);
    }

}
