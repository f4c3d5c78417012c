package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Each start increments the bar's animatingModeChangeDepth. Each end calls dispatchAnimationEnd first
 * and only then clears modeAnimator, so modeAnimator is still set while dispatchAnimationEnd runs.
 */
public class BottomBarAnimatorListener extends AnimatorListenerAdapter {

    public final BottomAppBar bottomAppBar;

    public BottomBarAnimatorListener(BottomAppBar bottomAppBar) {
        this.bottomAppBar = bottomAppBar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        BottomAppBar.dispatchAnimationEnd(bottomAppBar);
        bottomAppBar.modeAnimator = null;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        bottomAppBar.animatingModeChangeDepth++;
    }
}
