package unnamed;

/**
 * An event interface implemented by callers interested in handling task failure.
 *
 * 任务失败时的回调
 */
public interface FailureListener {

    /**
     * Called if the task fails.
     *
     * @param e the exception that caused the task to fail.
     */
    void onFailure(Exception e);
}
