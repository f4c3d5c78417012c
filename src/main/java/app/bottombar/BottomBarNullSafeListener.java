package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Each start increments the bar's animatingModeChangeDepth. Each end calls dispatchAnimationEnd first
 * and only then clears menuAnimator, so menuAnimator is still set while dispatchAnimationEnd runs.
 */
public class BottomBarNullSafeListener extends AnimatorListenerAdapter {

    public final BottomAppBar bottomAppBar;

    public BottomBarNullSafeListener(BottomAppBar bottomAppBar) {
        this.bottomAppBar = bottomAppBar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        BottomAppBar.dispatchAnimationEnd(bottomAppBar);
        bottomAppBar.menuAnimator = null;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        bottomAppBar.animatingModeChangeDepth++;
    }
}
