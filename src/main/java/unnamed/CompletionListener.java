package unnamed;

/**
 * 任务完成后的回调（失败或者成功）。
 */
interface CompletionListener<TResult> {

    /** Invoked when an asynchronous operation completes. */
    void onComplete(Task<TResult> task);
}
