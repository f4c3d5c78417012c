package app.bottombar;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Sets the menu view's translationX to whatever A returns on the bar. The constructor's
 * targetMenuId is stored as menuOffset and passed to A unchanged, together with the animated flag.
 */
public class ActionMenuTranslateTask implements Runnable {

    public final ActionMenuView actionMenuView;

    public final int menuOffset;

    public final boolean animated;

    public final BottomAppBar bottomBar;

    public ActionMenuTranslateTask(BottomAppBar bottomBar,
                            ActionMenuView actionMenuView,
                            int targetMenuId,
                            boolean animated) {
        this.bottomBar = bottomBar;
        this.actionMenuView = actionMenuView;
        this.menuOffset = targetMenuId;
        this.animated = animated;
    }

    @Override
    public void run() {
        actionMenuView.setTranslationX(bottomBar.A(actionMenuView, menuOffset, animated));

    }
}
