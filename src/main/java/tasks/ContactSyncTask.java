package tasks;

import androidx.appcompat.widget.AppCompatTextView;

import com.norlatra.mjasiriamali.R;

import model.ContactsModel;

/** Reads how many sources and unread articles are stored, and shows it in the widget. */
public class ContactSyncTask implements Runnable {
    public final ContactsModel model;
    public final AppCompatTextView widget;

    public ContactSyncTask(ContactsModel model, AppCompatTextView widget) {
        this.model = model;
        this.widget = widget;
    }

    @Override
    public void run() {
        int sources = model.getFeedSources().size();
        int unread = model.database.articleDao().getList("unread", false).size();
        widget.post(() -> widget.setText(widget.getContext().getString(R.string.sync_result, sources, unread)));
    }
}
