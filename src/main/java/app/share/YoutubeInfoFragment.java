/*
 * Shows the stored YouTube entries and a terms notice, and offers a single-choice dialog for
 * picking one entry. refresh loads the entry names on the application executor and swaps them into
 * names on the UI thread, and then rebuilds the list. It also hides the notice once
 * youtube_terms_and_privacy is true. The choose button opens the dialog on the current names, with
 * youtube_selection checked, and a ChoiceDialogClickListener handles the pick.
 */
package app.share;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.norlatra.mjasiriamali.MyApplication;
import com.norlatra.mjasiriamali.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.support.ChoiceDialogClickListener;
import app.ui.support.PreferenceChangeListener;
import model.YoutubeChannel;

/** The stored YouTube entries, the terms notice until youtube_terms_and_privacy is accepted, and the entry choice. */
public class YoutubeInfoFragment extends Fragment {
    /**
     * This list is only changed on the UI thread, and both the ListView and the choice dialog read
     * from it.
     */
    public final List<String> names = new ArrayList<>();
    private PreferenceChangeListener preferenceListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceListener = new PreferenceChangeListener(this);
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youtube, container, false);
        view.findViewById(R.id.choose_button).setOnClickListener(v -> {
            // The stored index is read on each tap, so the dialog checks the most recent saved
            // choice.
            int checked = selection();
            showChoices(checked, new ChoiceDialogClickListener(this, checked));
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refresh();
    }

    /** Re-reads the entries and the terms setting. */
    public void refresh() {
        boolean accepted = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("youtube_terms_and_privacy", false);
        MyApplication application = (MyApplication) requireActivity().getApplication();
        application.executor.execute(() -> {
            // The list is built on the executor thread and only copied into names on the UI
            // thread, so readers of names never see it half filled.
            List<String> loaded = new ArrayList<>();
            for (YoutubeChannel channel : application.getContactsModel().database.feedSourceDao().getYoutubeChannels()) {
                loaded.add(channel.name);
            }
            View view = getView();
            // If the view is gone when loading ends, names keeps its old contents.
            if (view != null) view.post(() -> {
                names.clear();
                names.addAll(loaded);
                ListView list = view.findViewById(R.id.youtube_list);
                list.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, names));
                view.findViewById(R.id.terms_notice).setVisibility(accepted ? View.GONE : View.VISIBLE);
            });
        });
    }

    /** The stored choice's index. */
    public int selection() {
        // The preference holds the index as a string, default "0"; a non-numeric value makes
        // parseInt throw.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("youtube_selection", "0"));
    }

    public void showChoices(int checked, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(requireContext()).setTitle(R.string.menu_select_channel)
                .setSingleChoiceItems(names.toArray(new String[0]), checked, listener).show();
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }
}
