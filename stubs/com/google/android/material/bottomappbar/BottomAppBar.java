// Stand-in for material's bottom app bar: only the members that app.bottombar reaches, which
// material keeps private (animators W and a0, the running-animation count e0_3, x and A).
package com.google.android.material.bottomappbar;

import android.animation.Animator;
import android.content.Context;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class BottomAppBar extends Toolbar {
    public Animator W;
    public Animator a0;
    public int e0_3;

    public BottomAppBar(Context context) {
        super(context);
    }

    /** An animation ended: one fewer is running. */
    public static void x(BottomAppBar bar) {
        bar.e0_3--;
    }

    /** The menu's translationX that puts its left edge at offset. */
    public float A(ActionMenuView menuView, int offset, boolean animated) {
        return offset - menuView.getLeft();
    }
}
