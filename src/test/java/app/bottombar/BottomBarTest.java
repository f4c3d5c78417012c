/*
 * Robolectric tests for helpers of a Material BottomAppBar, each built on a fresh bar themed with
 * R.style.AppTheme. ActionMenuTranslateTask is run once against a laid-out ActionMenuView and its
 * resulting translation is checked. The two listener tests share animate(), which runs a real
 * ValueAnimator on the paused main looper. Each listener is expected to raise
 * bar.animatingModeChangeDepth while the animation runs and restore it afterwards. At the end,
 * each listener is expected to null exactly one animator field.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.norlatra.mjasiriamali.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BottomBarTest {
    private final BottomAppBar bar = new BottomAppBar(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    @Test
    public void translateTaskMovesMenuWhereTheBarPutsIt() {
        ActionMenuView menu = new ActionMenuView(bar.getContext());
        // Left edge 30 and right edge 80, so the menu is 50 wide; the expected translation of 70
        // is 100 less this left edge.
        menu.layout(30, 0, 80, 20);
        new ActionMenuTranslateTask(bar, menu, 100, true).run();
        assertEquals(70f, menu.getTranslationX(), 0f);
    }

    /** Runs a real animation with the listener; returns the running count as seen while it ran. */
    private int animate(ValueAnimator animator, AnimatorListenerAdapter listener) {
        animator.setDuration(10);
        animator.addListener(listener);
        // A known starting depth of 2 lets the caller see the listener's change: 3 while running,
        // and 2 again after the end.
        bar.animatingModeChangeDepth = 2;
        animator.start();
        // Read straight after start(), before the looper is idled, so this is the count while the
        // animation is still running.
        int running = bar.animatingModeChangeDepth;
        // Idling the paused main looper plays the 10 ms animation to its end and fires the end
        // callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(animator.isRunning());
        assertEquals(2, bar.animatingModeChangeDepth);
        return running;
    }

    @Test
    public void animatorListenerCountsAndClearsModeAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        bar.modeAnimator = animator;
        assertEquals(3, animate(animator, new BottomBarAnimatorListener(bar)));
        assertNull(bar.modeAnimator);
    }

    @Test
    public void nullSafeListenerCountsAndClearsMenuAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        bar.menuAnimator = animator;
        // Both fields hold the same animator, so clearing the wrong field would show up as a
        // failed assertSame below.
        bar.modeAnimator = animator;
        assertEquals(3, animate(animator, new BottomBarNullSafeListener(bar)));
        assertNull(bar.menuAnimator);
        assertSame(animator, bar.modeAnimator);
    }
}
