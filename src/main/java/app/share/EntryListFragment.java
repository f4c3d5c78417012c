/*
 * Shows the article list: onCreateView builds the ListView and a fresh ListAdapterHolder, which a
 * parent such as FeedFragment later fills through the public adapter field. A tap opens the detail
 * screen with the row id, which the adapter takes from the article's id. A preference listener is
 * registered in onCreate and removed in onDestroy.
 */
package app.share;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norlatra.mjasiriamali.R;
import com.norlatra.mjasiriamali.ui.activities.EntryDetailActivity;

import adapters.ListAdapterHolder;
import app.ui.support.PreferenceChangeListener;

/** The article list; a tap opens the article. */
public class EntryListFragment extends Fragment {
    public ListView container;
    public ListAdapterHolder adapter;
    private PreferenceChangeListener preferenceListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceListener = new PreferenceChangeListener(this);
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = (ListView) inflater.inflate(R.layout.fragment_entry_list, parent, false);
        // The adapter starts empty and stays empty until someone calls setItems on it.
        adapter = new ListAdapterHolder(requireContext());
        container.setAdapter(adapter);
        container.setOnItemClickListener((list, view, position, id) ->
                startActivity(new Intent(getActivity(), EntryDetailActivity.class).putExtra("entry_id", (int) id)));
        return container;
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }
}
