/*
 * Checks the task and its completion source: a source completes its task once, with a result or an
 * exception, and the task hands the outcome to each listener through the executor that listener
 * was added with. The test's executor runs each command at once and records it, so listener calls
 * are synchronous and can be counted. The successes and failures lists collect what each listener
 * got.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import org.junit.Test;

public class TaskTest {
    private final List<Runnable> executed = new ArrayList<>();
    /** Runs each callback at once and notes that it went through the executor. */
    private final Executor executor = command -> {
        executed.add(command);
        command.run();
    };
    private final List<Object> successes = new ArrayList<>();
    private final List<Exception> failures = new ArrayList<>();

    private Task<String> listenTo(Task<String> task) {
        // Both listeners sit on one task, and each add returns that task for chaining.
        return task.addOnSuccessListener(executor, successes::add).addOnFailureListener(executor, failures::add);
    }

    @Test
    public void resultReachesOnlyTheSuccessListenerThroughItsExecutor() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        listenTo(source.getTask());
        assertTrue(successes.isEmpty());

        source.setResult("done");

        assertEquals(List.of("done"), successes);
        assertTrue(failures.isEmpty());
        // Only one command ran, so the failure listener was not dispatched at all.
        assertEquals(1, executed.size());
        assertTrue(source.getTask().isSuccessful());
        assertEquals("done", source.getTask().getResult());
    }

    @Test
    public void failureReachesOnlyTheFailureListenerAndGetResultThrows() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        Exception error = new IllegalArgumentException("broken");
        source.setException(error);
        // a listener added after completion still hears of it
        listenTo(source.getTask());

        // The late listener ran at once, inside the add call.
        assertEquals(List.of(error), failures);
        assertTrue(successes.isEmpty());
        assertFalse(source.getTask().isSuccessful());
        try {
            source.getTask().getResult();
            fail();
        } catch (TaskRuntimeException e) {
            // getResult on a failed task throws TaskRuntimeException, which wraps the original
            // exception.
            assertSame(error, e.getCause());
        }
    }

    @Test
    public void aTaskCompletesOnce() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        try {
            source.getTask().getResult();
            fail("a pending task has no result");
        } catch (IllegalStateException expected) {
        }
        source.setResult("first");
        try {
            // setResult on a completed task throws, while trySetException just returns false.
            source.setResult("second");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Task is already complete", e.getMessage());
        }
        assertFalse(source.trySetException(new Exception("late")));
        assertTrue(source.getTask().isSuccessful());
        assertEquals("first", source.getTask().getResult());

        TaskCompletionSource<String> other = new TaskCompletionSource<>();
        listenTo(other.getTask());
        assertTrue(other.trySetException(new Exception("first failure")));
        // trySetException on a pending task succeeds and reaches the failure listener.
        assertEquals(1, failures.size());
    }

    @Test(expected = NullPointerException.class)
    public void aNullExceptionIsRefused() {
        new TaskCompletionSource<String>().setException(null);
    }
}
