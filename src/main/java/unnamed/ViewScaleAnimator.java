/*
 * Animates a view's horizontal and vertical scale with two independent ValueAnimators, each with
 * its own start, end and duration. Each update listener writes its animated value straight into
 * setScaleX or setScaleY, and each end listener clears its own running flag. When both flags are
 * clear, the listeners registered with addListener are told once, guarded by the shared notified
 * flag. Each animate call first tears down any animators still held and resets the scale to 1,
 * then starts new ones.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 缩放动画
 */
public class ViewScaleAnimator {
    private View view;

    private ValueAnimator scaleXAnimator;
    private ValueAnimator scaleYAnimator;

    private boolean scaleXRunning;
    private boolean scaleYRunning;

    /**
     * Cleared in startAnimations, so each animate call notifies the listeners at most once.
     */
    private boolean notified;
    private float startScaleX;
    private float startScaleY;
    private float endScaleX;
    private float endScaleY;

    private int scaleXDuration;
    private int scaleYDuration;

    private List<ViewAnimationListener> listeners = new ArrayList<>();

    public ViewScaleAnimator(View view) {
        this.view = view;
    }

    public void animate(float startScaleX, float endScaleX, float startScaleY, float endScaleY, int scaleXDuration, int scaleYDuration) {

        this.startScaleX = startScaleX;
        this.endScaleX = endScaleX;

        this.startScaleY = startScaleY;
        this.endScaleY = endScaleY;

        this.scaleXDuration = scaleXDuration;
        this.scaleYDuration = scaleYDuration;

        // Cancelling before starting matters because it strips the old animators' listeners first.
        // Their late end callbacks therefore cannot clear the new running flags or fire a
        // notification.
        cancelAnimations();
        startAnimations();
    }

    private void startAnimations() {
        notified = false;
        // animate scale X
        scaleXRunning = true;
        // Both animators are started in the same call, so the two axes run in parallel. With
        // durations 200 and 300, the notification comes after about 300 ms.
        scaleXAnimator = ValueAnimator.ofFloat(startScaleX, endScaleX);
        scaleXAnimator.setDuration(scaleXDuration);
        scaleXAnimator.addUpdateListener(new ScaleXUpdateListener());
        scaleXAnimator.addListener(new ScaleXEndListener());
        scaleXAnimator.start();

        // animate scale Y
        scaleYRunning = true;
        scaleYAnimator = ValueAnimator.ofFloat(startScaleY, endScaleY);
        scaleYAnimator.setDuration(scaleYDuration);
        scaleYAnimator.addUpdateListener(new ScaleYUpdateListener());
        scaleYAnimator.addListener(new ScaleYEndListener());
        scaleYAnimator.start();
    }

    public void cancelAnimations() {
        // cancel or finish scale X animation
        if (isActive(scaleXAnimator)) {
            // Listeners are removed before end(), so ending skips the update and end callbacks and
            // leaves notified and the other axis untouched.
            scaleXAnimator.removeAllUpdateListeners();
            scaleXAnimator.removeAllListeners();
            scaleXAnimator.end();
            scaleXAnimator = null;
            scaleXRunning = false;
            view.setScaleX(1F);
        }
        // cancel or finish scale y animation
        if (isActive(scaleYAnimator)) {
            scaleYAnimator.removeAllUpdateListeners();
            scaleYAnimator.removeAllListeners();
            scaleYAnimator.end();
            scaleYAnimator = null;
            scaleYRunning = false;
            view.setScaleY(1F);
        }
    }

    public boolean isFinished() {
        // True only when neither axis is running, which includes the time before the first animate
        // call, when both flags are still false.
        return !(scaleXRunning || scaleYRunning);
    }

    public void addListener(ViewAnimationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ViewAnimationListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        // Each listener receives the same view, in the order the listeners were added.
        for (ViewAnimationListener listener : listeners) {
            listener.applyTo(view);
        }
    }

    private boolean isActive(ValueAnimator animator) {
        return animator != null;
    }

    class ScaleXUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float animValue = (float) animation.getAnimatedValue();
            view.setScaleX(animValue);
        }
    }

    class ScaleXEndListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Whichever axis ends second sees both flags false and does the notifying; the axis
            // that ends first only clears its own flag.
            scaleXRunning = false;
            if (isFinished()) {
                if (!notified) {
                    notified = true;
                    notifyListeners();
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    class ScaleYUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float animValue = (float) animation.getAnimatedValue();
            view.setScaleY(animValue);
        }
    }

    class ScaleYEndListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Same hand-off as the horizontal axis: this flag and the other axis's flag must both
            // be false before listeners are told.
            scaleYRunning = false;
            if (isFinished()) {
                // notify only once, when both animations have ended
                if (!notified) {
                    notified = true;
                    notifyListeners();
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

}
