/*
 * Lists the theme names from ThemeUtils.themeValues, in that order, in an AlertDialog; the click
 * listener receives each tap.
 */
package app.share;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norlatra.mjasiriamali.R;

import theme.ThemeUtils;

/** Lists ThemeUtils.themeValues() in order; a pick is stored under theme_app. */
public class ThemePickerDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] themes = ThemeUtils.themeValues();
        String[] names = new String[themes.length];
        // names[i] belongs to themes[i], so a clicked position indexes straight back into
        // themeValues.
        for (int i = 0; i < themes.length; i++) names[i] = ThemeUtils.themeName(themes[i]);
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new ShareDialogClickListener(this));
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.menu_theme).setView(list).create();
    }
}
