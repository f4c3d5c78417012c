package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Each start increments the bar's e0_3. Each end calls x first and only then clears W, so W is
 * still set while x runs.
 */
public class BottomBarAnimatorListener extends AnimatorListenerAdapter {

    public final BottomAppBar bottomAppBar;

    public BottomBarAnimatorListener(BottomAppBar bottomAppBar) {
        this.bottomAppBar = bottomAppBar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        BottomAppBar.x(bottomAppBar);
        bottomAppBar.W = null;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        bottomAppBar.e0_3++;
    }
}
