/*
 * Smoke run of the app's start screen, with no assertions. It resolves the launcher activity from
 * the package manager, starts it through Robolectric, and lets queued background and main-thread
 * work settle. It then prints the toolbar title, the number of feed sources and the titles in the
 * entry list.
 */
package com.norlatra.mjasiriamali;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import model.Article;

import static org.robolectric.Shadows.shadowOf;

/** The README's start: the manifest's launcher activity in Robolectric, and what its main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent's component names the activity class, which is loaded reflectively;
        // setup() drives it through create, start, resume and visible.
        ActivityController<?> controller = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup();
        // get() on an empty task returns once app.executor has reached it, so startup work queued
        // before it has been taken up; the looper idle then delivers its results to the UI.
        app.executor.submit(() -> { }).get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
        ListAdapter list = ((ListView) controller.get().findViewById(R.id.entry_list)).getAdapter();
        System.out.println("== " + controller.get().getClass().getSimpleName() + ": " + toolbar.getTitle());
        // Queried on app.executor and awaited, keeping the database read off the main thread, as
        // the other tests do.
        System.out.println("feed sources: " + app.executor.submit(() -> app.getContactsModel().getFeedSources().size()).get());
        System.out.println("list: " + list.getCount() + " articles");
        for (int i = 0; i < list.getCount(); i++) System.out.println("  - " + ((Article) list.getItem(i)).title);
    }
}
