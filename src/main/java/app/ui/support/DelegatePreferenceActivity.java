package app.ui.support;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.e_2;
import androidx.appcompat.app.f_2;
import androidx.appcompat.widget.Toolbar;

import com.norlatra.mjasiriamali.R;

// Preference screen that routes its lifecycle and content calls through an appcompat delegate
public abstract class DelegatePreferenceActivity extends PreferenceActivity {

    /**
     * Created lazily by getDelegate(); every override below goes through that accessor, so one
     * instance serves the whole lifecycle.
     */
    public e_2 delegate;

    /**
     * Builds the delegate on first use and returns the same instance afterwards. There is no
     * locking, so callers stay on the main thread.
     */
    public final e_2 getDelegate() {
        if (delegate == null) {
            delegate = new f_2(this, null, null, this);
        }
        return delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Both delegate calls come before super.onCreate, so they run ahead of the framework's own
        // creation work; keep this order.
        getDelegate().j();
        getDelegate().m(savedInstanceState);
        super.onCreate(savedInstanceState);
        // This goes through the overridden setContentView, so the delegate installs the layout
        // rather than the framework window.
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // A layout without a toolbar id is tolerated; the delegate then gets no toolbar.
        if (toolbar != null) {
            getDelegate().y(toolbar);
        }
    }


    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().c(view, params);
    }


    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().h();
    }


    @Override
    public void invalidateOptionsMenu() {
        getDelegate().k();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The framework handles the change first and the delegate second.
        super.onConfigurationChanged(newConfig);
        getDelegate().l(newConfig);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getDelegate().n();
    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().o(savedInstanceState);
    }


    @Override
    public void onPostResume() {
        super.onPostResume();
        getDelegate().p();
    }


    @Override
    public void onStop() {
        super.onStop();
        getDelegate().s();
    }


    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().A(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().v(layoutResID);
    }


    @Override
    public void setContentView(View view) {
        getDelegate().w(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().x(view, params);
    }
}
