/*
 * Binds ListItem rows into a caller-given layout that has textTitle, textContent and imageIcon
 * views, showing the key as title and the value as content. A ViewHolder stored in each row's tag
 * keeps the three view lookups, so recycled rows skip findViewById. Icons are drawn only after
 * setShowIcons(true).
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends ArrayAdapter<ListItem> {
    /**
     * The same list handed to ArrayAdapter, so getView's positions match the count the base class
     * reports.
     */
    private List<ListItem> items;
    private int layoutId;
    private Context context;
    private boolean showIcons = false;
    public class ViewHolder {
        TextView title;
        TextView content;
        ImageView icon;
    }
    public ItemAdapter(Context context, int layoutId, ArrayList<ListItem> items) {
        super(context, layoutId, items);
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // convertView is null the first time a row slot is built; after that the list passes a
        // recycled row whose tag already holds its holder.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutId, parent, false);
            holder.title = convertView.findViewById(R.id.textTitle);
            holder.content = convertView.findViewById(R.id.textContent);
            holder.icon = convertView.findViewById(R.id.imageIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every row uses the same background color
        convertView.setBackgroundResource(R.color.colorTabItemView01);

        ListItem item = items.get(position);
        holder.content.setText(item.getValue());
        holder.title.setText(item.getKey());

        // With showIcons false the icon view is left as the layout or an earlier binding set it.
        if (showIcons) {
            holder.icon.setImageDrawable(item.getIcon());
            holder.icon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
