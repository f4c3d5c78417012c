/*
 * Lets a platform PreferenceActivity use appcompat widgets and a toolbar action bar by forwarding
 * content, menu, title and lifecycle calls to an AppCompatDelegate. The delegate is created lazily
 * and then reused, so every override talks to the same instance.
 */
package app.ui.support;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.norlatra.mjasiriamali.R;

// Preference screen that routes its lifecycle and content calls through an appcompat delegate
public abstract class DelegatePreferenceActivity extends PreferenceActivity {

    public AppCompatDelegate delegate;

    /**
     * Created on first use with no callback; later calls return the same delegate.
     */
    public final AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The view factory must be installed before the delegate's and the superclass's onCreate,
        // so that views inflated later are replaced by appcompat versions.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Routed through the delegate by the setContentView override below, so the toolbar lookup
        // that follows searches the delegate-managed content.
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // With no toolbar in the layout, no support action bar is set.
            getDelegate().setSupportActionBar(toolbar);
        }
    }


    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }


    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }


    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In these lifecycle forwards the platform callback runs first, and the delegate is told
        // afterwards.
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }


    @Override
    public void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }


    @Override
    public void onStop() {
        super.onStop();
        getDelegate().onStop();
    }


    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the appcompat toolbar title in step with the activity's title.
        getDelegate().setTitle(title);
    }

    /**
     * All three setContentView overloads replace the platform behaviour entirely, so content
     * always goes through the delegate.
     */
    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }


    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }
}
