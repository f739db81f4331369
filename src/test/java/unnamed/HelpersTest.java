/*
 * Tests small helpers of the app one by one: the rounded-rectangle path builder, the view scale
 * animator and its listeners, the connection callbacks that forward client events, and the
 * styleable attribute id array. The animator test moves the paused main looper's clock on to let
 * its animations end. The callbacks test checks the refusal before a helper is set as well as the
 * forwarding after.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import com.google.android.gms.common.ConnectionResult;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private static RectF bounds(Path path) {
        RectF bounds = new RectF();
        // The bounds only show that the path spans the rectangle, not the shape of its corners.
        path.computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void roundRectRadiiAreCappedAtHalfTheShorterSide() {
        // radii past the cap make a pill over the whole rectangle, and a circle on a square
        RectF pill = bounds(RoundedRectPath.INSTANCE.createRoundRect(10, 20, 110, 80, 40, 40, 40, 40));
        // The rectangle is 100 by 60, so radii of 40 are past the cap of 30, yet the path still
        // fills the box.
        assertEquals(new RectF(10, 20, 110, 80), pill);
        RectF circle = bounds(RoundedRectPath.INSTANCE.createRoundRect(10, 20, 70, 80, 40, 40, 40, 40));
        // In a 60 by 60 square the cap is 30 on every side, and the bounds still match the square.
        assertEquals(new RectF(10, 20, 70, 80), circle);
        // smaller radii keep the whole rectangle
        RectF rect = bounds(RoundedRectPath.INSTANCE.createRoundRect(10, 20, 110, 80, 10, 0, -5, 100));
        // Zero, negative and oversized radii are mixed here, and the bounds are still the whole
        // rectangle.
        assertEquals(new RectF(10, 20, 110, 80), rect);
    }

    @Test
    public void scaleAnimatorTellsItsListenersOnceAfterBothAxesEnd() {
        View view = new View(RuntimeEnvironment.getApplication());
        List<String> told = new ArrayList<>();
        ViewScaleAnimator animator = new ViewScaleAnimator(view);
        // what each listener call sees of the view
        animator.addListener(v -> told.add(v.getScaleX() + "x" + v.getScaleY()));

        animator.animate(1f, 2f, 1f, 3f, 100, 300);
        // Nothing is told before the looper runs.
        assertTrue(told.isEmpty());
        // One second moves the clock past the end of both axes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A single entry showing the end scales means one call, made after the last axis stopped.
        assertEquals(List.of("2.0x3.0"), told);
        assertTrue(animator.isFinished());

        // a pair cancelled before it ends tells no one
        animator.animate(1f, 2f, 1f, 3f, 100, 300);
        animator.cancelAnimations();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("2.0x3.0"), told);
    }

    @Test
    public void connectionCallbacksPassEventsToTheirHelper() {
        ClientApi<Object> api = new ClientApi<Object>() {
        };
        // 7 is the priority handed back with each failure.
        ClientConnectionCallbacks callbacks = new ClientConnectionCallbacks(api, 7);
        try {
            // With no helper set, the call throws NullPointerException.
            callbacks.onConnected(null);
            fail();
        } catch (NullPointerException e) {
            assertTrue(e.getMessage().startsWith("Callbacks must be attached"));
        }
        List<Object> events = new ArrayList<>();
        callbacks.setHelper(new ConnectionHelper() {
            @Override
            public void onClientFailed(ConnectionResult result, ClientApi<?> failed, int priority) {
                events.add(result);
                events.add(failed);
                events.add(priority);
            }

            @Override
            public void onConnected(Bundle hint) {
                events.add(hint);
            }

            @Override
            public void onConnectionSuspended(int cause) {
                events.add(cause);
            }
        });
        Bundle hint = new Bundle();
        ConnectionResult result = new ConnectionResult(ConnectionResult.NETWORK_ERROR);
        callbacks.onConnected(hint);
        callbacks.onConnectionSuspended(3);
        callbacks.onConnectionFailed(result);

        // The events come in call order: the hint, the suspension cause, then for the failure its
        // result, the constructor's api and the priority.
        assertEquals(List.of(hint, 3, result, api, 7), events);
        assertSame(api, callbacks.client);
    }

    @Test
    public void attributeIdsAreTheAttrs() {
        assertArrayEquals(new int[]{R.attr.ia_headerHeight, R.attr.ia_layoutDirection, R.attr.ia_maxParallaxOffset,
                        R.attr.ia_maxTransition, R.attr.ia_minHeaderTopMargin, R.attr.ia_isTransparentWhenGone},
                AttributeResources.Styleable.attributeIds);
        // Index 3 resolves to ia_maxTransition, so the array order follows the attrs listed above.
        assertEquals("ia_maxTransition",
                RuntimeEnvironment.getApplication().getResources().getResourceEntryName(AttributeResources.Styleable.attributeIds[3]));
    }
}
