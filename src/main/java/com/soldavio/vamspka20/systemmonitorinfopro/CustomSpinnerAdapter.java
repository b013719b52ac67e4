/*
 * Builds spinner rows from parallel arrays of icon resource ids and titles, each row inflated from
 * the spinner_custom layout with one image and one text. Row 0 takes its image from the drawable
 * given to setFirstIcon instead of the resource array.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomSpinnerAdapter extends BaseAdapter {
    Context context;
    int [] icons;
    String [] titles;
    LayoutInflater inflater;
    Drawable firstIcon;

    CustomSpinnerAdapter(Context context, int [] icons, String [] titles) {
        this.context = context;
        this.icons = icons;
        this.titles = titles;
        this.inflater = LayoutInflater.from(context);
    }

    public void setFirstIcon(Drawable icon) {
        firstIcon = icon;
    }
    @Override
    public int getCount() {
        // The row count follows icons, so titles must have at least as many entries.
        return icons.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on each call; the view passed in is not reused.
        view = inflater.inflate(R.layout.spinner_custom, null);
        ImageView icon = view.findViewById(R.id.imageSpinner);
        TextView title = view.findViewById(R.id.titleSpinner);

        if ( i==0) {
            icon.setImageDrawable(firstIcon);
        } else
        icon.setImageResource(icons[i]);
            // The title is set for every row, row 0 included; only the image source differs.
            title.setText(titles[i]);
        return view;
    }
}
