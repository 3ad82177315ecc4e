/*
 * Builds list rows that pair each label with the icon at the same index. It inflates list_layout
 * for every position and sets the icon to an 80 by 80 bounds box before handing it to the row's
 * ImageView.
 */
package com.example.david.drawtest.Adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.david.drawtest.R;

/**
 * Pairs each label in realNames with the drawable at the same index in icons. Both arrays must be
 * at least as long as the list.
 */
public class Engine_Adapter extends ArrayAdapter<String> {

    private Activity context;
    private Drawable[] icons;
    private String[] realNames;

    public Engine_Adapter(Activity context, Drawable[] icons, String[] realNames) {
        super(context, R.layout.list_layout, realNames);
        this.context = context;
        this.icons = icons;
        this.realNames = realNames;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        convertView = inflater.inflate(R.layout.list_layout, null, true);
        TextView textViewName = (TextView) convertView.findViewById(R.id.textViewName);
        ImageView img = (ImageView) convertView.findViewById(R.id.imageView22);
        textViewName.setText(realNames[position]);
        // The bounds are set on the Drawable object held in the array, so every row drawn for this
        // position uses that same instance.
        icons[position].setBounds(0, 0, 80, 80);
        img.setImageDrawable(icons[position]);
        return convertView;
    }
}
