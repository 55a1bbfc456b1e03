/*
 * Feeds a popup list from entries it keeps by reference, building each row as a plain TextView.
 */
package app.shared.ui.dvr.media.menu;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of a media popup menu; each row's item id is its entry's id.
 */
public class MenuAdapter extends BaseAdapter {
    public final List<MenuEntry> entries;

    public MenuAdapter(List<MenuEntry> entries) {
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public MenuEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returning the entry id means the id an AdapterView passes to its click listener is the
        // entry's id, not the position.
        return entries.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is a TextView, else makes a new one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        // 12 dp in pixels: at density 2.0 this is 24, cast down to an int.
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(Color.DKGRAY);
        view.setText(getItem(position).text);
        return view;
    }
}
