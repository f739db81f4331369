package unnamed;

/**
 * Listener called by {@link Task} when the operation succeeds.
 *
 * 任务成功时的回调
 */
public interface SuccessListener<TResult> {

    /**
     * Called when the {@link Task} succeeds.
     *
     * @param result can be {@code null} if the given task was for {@code Task<Void>}.
     */
    void onSuccess(TResult result);
}
