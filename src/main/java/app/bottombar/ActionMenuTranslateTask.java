package app.bottombar;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Sets the menu view's translationX to whatever getActionMenuViewTranslationX returns on the
 * bar. The constructor's menuOffset is passed to it unchanged, together with the animated flag.
 */
public class ActionMenuTranslateTask implements Runnable {

    public final ActionMenuView actionMenuView;

    public final int menuOffset;

    public final boolean animated;

    public final BottomAppBar bottomBar;

    public ActionMenuTranslateTask(BottomAppBar bottomBar,
                            ActionMenuView actionMenuView,
                            int menuOffset,
                            boolean animated) {
        this.bottomBar = bottomBar;
        this.actionMenuView = actionMenuView;
        this.menuOffset = menuOffset;
        this.animated = animated;
    }

    @Override
    public void run() {
        actionMenuView.setTranslationX(bottomBar.getActionMenuViewTranslationX(actionMenuView, menuOffset, animated));

    }
}
