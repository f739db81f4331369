package unnamed;

/**
 * 获取已失败任务的结果时会引发该异常。
 */
public class TaskRuntimeException extends RuntimeException {
    /**
     * Wraps the stored failure so getResult can throw it unchecked.
     */
    public TaskRuntimeException(Throwable cause) {
        super(cause);
    }
}
