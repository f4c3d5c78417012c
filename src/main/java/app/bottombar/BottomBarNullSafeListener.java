package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Each start increments the bar's e0_3. Each end calls x first and only then clears a0, so a0 is
 * still set while x runs.
 */
public class BottomBarNullSafeListener extends AnimatorListenerAdapter {

    public final BottomAppBar bottomAppBar;

    public BottomBarNullSafeListener(BottomAppBar bottomAppBar) {
        this.bottomAppBar = bottomAppBar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        BottomAppBar.x(bottomAppBar);
        bottomAppBar.a0 = null;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        bottomAppBar.e0_3++;
    }
}
