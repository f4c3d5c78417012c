package app.share;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.norlatra.mjasiriamali.R;

import app.ui.support.PreferenceChangeListener;

/** Keeps the home screen's toolbar up to date; a tap on the toolbar (toolbar_clicked) refreshes it. */
public class ToolbarFragment extends Fragment {
    private PreferenceChangeListener preferenceListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceListener = new PreferenceChangeListener(this);
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /** The subtitle tells how many articles the list holds; animate fades the toolbar in. */
    public void refreshToolbar(boolean animate) {
        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        ListView list = requireActivity().findViewById(R.id.entry_list);
        int count = list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
        toolbar.setSubtitle(getResources().getQuantityString(R.plurals.articles_count, count, count));
        if (animate) {
            toolbar.setAlpha(0f);
            toolbar.animate().alpha(1f);
        }
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }
}
