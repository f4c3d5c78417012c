/*
 * Lists every ShareTarget constant in enum order, so a position is an index into values() and also
 * serves as the item id. Each row is a centred TextView showing the constant's label resource.
 */
package adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import enums.ShareTarget;

/** Every ShareTarget, in enum order, by its label. */
public class ShareTargetAdapter extends BaseAdapter {
    private final Context context;

    public ShareTargetAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return ShareTarget.values().length;
    }

    @Override
    public Object getItem(int position) {
        return ShareTarget.values()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view that is not a TextView is dropped and a new TextView is built.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(ShareTarget.values()[position].labelRes);
        return view;
    }
}
