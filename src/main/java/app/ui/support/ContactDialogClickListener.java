/*
 * Handles clicks on contact dialogs in three ways, chosen by a type code set at construction.
 * Types 0 and 1 use the clicked position to index a string array of choices: type 0 opens the
 * dialer with the chosen number, and type 1 opens a mail composer to the chosen address. Type 2
 * ignores the position and starts a ContactSyncTask on a new thread for the given model and text
 * view.
 */
package app.ui.support;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.widget.AppCompatTextView;

import com.norlatra.mjasiriamali.ui.activities.MainActivity;

import tasks.ContactSyncTask;

import model.ContactsModel;

import java.util.Objects;

public final class ContactDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Either a MainActivity or a ContactsModel, depending on the constructor used; onClick casts
     * it back according to type.
     */
    public final Object target;
    /**
     * A String[] of choices for types 0 and 1, or the AppCompatTextView for type 2.
     */
    public final Object data;
    public final int type;

    /**
     * The type given here picks the branch, so callers pass 0 or 1.
     */
    public ContactDialogClickListener(MainActivity mainActivity, String[] items, int type) {
        this.type = type;
        this.target = mainActivity;
        this.data = items;
    }

    public ContactDialogClickListener(ContactsModel model, AppCompatTextView widget) {
        this.type = 2;
        this.target = model;
        this.data = widget;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                String[] strArr = (String[]) this.data;
                Objects.requireNonNull(mainActivity);

                // The dialog position must be a valid index into the array. Known carrier suffixes
                // are stripped from the label, so an item "N - suffix" dials "tel:N".
                String phone = String.format("tel:%s", strArr[i].replace(" - TTCL", "")
                        .replace(" - Airtel", "").replace(" - Halotel", "").replace(" - Tigo", ""));
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
                mainActivity.startActivity(intent);
                return;
            case 1:
                MainActivity activity = (MainActivity) this.target;
                String[] addresses = (String[]) this.data;
                Objects.requireNonNull(activity);
                String mailto = String.format("mailto:%s", addresses[i]);
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle that
                // scheme.
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse(mailto));
                activity.startActivity(mailIntent);
                return;
            default:
                ContactsModel model = (ContactsModel) this.target;
                AppCompatTextView widget = (AppCompatTextView) this.data;
                // The sync runs on a plain new thread, so the task itself decides how it touches
                // the widget on the UI thread.
                new Thread(new ContactSyncTask(model, widget)).start();
                return;
        }
    }
}
