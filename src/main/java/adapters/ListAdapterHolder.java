/*
 * Backs the article ListView: setItems swaps in a new article list and row style, then notifies
 * the registered observers so the list redraws its rows. Observers are split between the observer
 * field, which takes the first registration, and the observable, which takes the rest.
 * Registering, unregistering and the notify in setItems all hold the object lock while touching
 * that field. getView reuses or inflates an item_entry row, sizes the title from a preference and
 * hides the summary in compact mode.
 */
package adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norlatra.mjasiriamali.R;

import java.util.ArrayList;
import java.util.List;

import model.Article;

/**
 * The article list's adapter. The first observer sits in observer, any others in observable, so a
 * change reaches each once. Titles follow entry_detail_font_size; compact rows hide the summary.
 */
public class ListAdapterHolder implements ListAdapter {
    public final DataSetObservable observable = new DataSetObservable();
    public DataSetObserver observer;
    private List<Article> items = new ArrayList<>();
    private boolean compact;
    private final Context context;

    public ListAdapterHolder(Context context) {
        this.context = context;
    }

    /** Shows new items and tells the observers. */
    public void setItems(List<Article> items, boolean compact) {
        // The list is stored as passed, not copied, so getCount, getItem and getView read the
        // caller's list from here on.
        this.items = items;
        this.compact = compact;
        // Holding the same lock as register and unregister keeps the field observer from being
        // cleared or replaced while it is being notified.
        synchronized (this) {
            if (observer != null) observer.onChanged();
        }
        observable.notifyChanged();
    }

    @Override
    public synchronized void registerDataSetObserver(DataSetObserver dataSetObserver) {
        // A second or later observer goes to the observable, so notifying both the field and the
        // observable reaches each registered observer once.
        if (observer == null) observer = dataSetObserver;
        else observable.registerObserver(dataSetObserver);
    }

    @Override
    public synchronized void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        if (observer == dataSetObserver) observer = null;
        else observable.unregisterObserver(dataSetObserver);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Article ids double as row ids, which is what lets hasStableIds return true and lets a
        // click handler turn the row id back into an article id.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_entry, parent, false);
        Article article = items.get(position);
        // The preference stores an index as a string, default "2", into the font_sizes array; a
        // non-numeric value or an index past the array's end throws here.
        int sizeIndex = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("entry_detail_font_size", "2"));
        TextView title = view.findViewById(R.id.entry_title);
        title.setText(article.title);
        title.setTextSize(context.getResources().getIntArray(R.array.font_sizes)[sizeIndex]);
        TextView summary = view.findViewById(R.id.entry_summary);
        summary.setText(article.parent);
        // GONE rather than INVISIBLE, so compact rows also give up the summary's space.
        summary.setVisibility(compact ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
