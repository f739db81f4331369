package unnamed;

import android.view.View;

/**
 * Handed the animated view once a ViewScaleAnimator has finished both axes.
 */
public interface ViewAnimationListener {
    void applyTo(View view);
}
