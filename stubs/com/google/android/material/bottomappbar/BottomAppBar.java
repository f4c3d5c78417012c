// Stand-in for material's bottom app bar: only the members that app.bottombar reaches, which
// material keeps private (the mode and menu animators, the running-animation count, the
// end-of-animation dispatch and the menu's translation).
package com.google.android.material.bottomappbar;

import android.animation.Animator;
import android.content.Context;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class BottomAppBar extends Toolbar {
    public Animator modeAnimator;
    public Animator menuAnimator;
    public int animatingModeChangeDepth;

    public BottomAppBar(Context context) {
        super(context);
    }

    /** An animation ended: one fewer is running. */
    public static void dispatchAnimationEnd(BottomAppBar bar) {
        bar.animatingModeChangeDepth--;
    }

    /** The menu's translationX that puts its left edge at offset. */
    public float getActionMenuViewTranslationX(ActionMenuView menuView, int offset, boolean animated) {
        return offset - menuView.getLeft();
    }
}
