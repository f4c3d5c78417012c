/*
 * Forwards every click, whatever the view, to handleClick on the main activity's controller.
 */
package app.ui.support;

import android.view.View;

import com.norlatra.mjasiriamali.ui.activities.MainActivity;

public class MainActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        activity.controller.handleClick();
    }
}
