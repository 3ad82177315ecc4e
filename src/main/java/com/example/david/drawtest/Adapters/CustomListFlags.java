/*
 * Turns an array of labels into list rows that show each label with a drawable chosen from the
 * text after its last hyphen. When no drawable has that name, the row falls back to the
 * globe-style language icon.
 */
package com.example.david.drawtest.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.david.drawtest.R;

public class CustomListFlags extends ArrayAdapter<String> {


    private Activity context;
    private String[] names;

    public CustomListFlags(Activity context, String[] names) {
        super(context, R.layout.list_layout, names);
        this.context = context;
        this.names = names;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        convertView = inflater.inflate(R.layout.list_layout, null, true);
        TextView textViewName = (TextView) convertView.findViewById(R.id.textViewName);
        ImageView img = (ImageView) convertView.findViewById(R.id.imageView22);
        textViewName.setText(names[position]);
        // The part after the last "-" names the icon: "English-GB" gives "GB", which becomes "gb"
        // below. With no hyphen, lastIndexOf returns -1, so the whole label is used.
        String flag = names[position].substring(names[position].lastIndexOf("-") + 1, names[position].length());
        int drawableResourceId = context.getResources().getIdentifier(flag.toLowerCase(), "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable in this package matches the name.
        if(drawableResourceId==0){
            img.setImageResource(R.drawable.ic_language_black_24dp);
        }else {
            img.setImageResource(drawableResourceId);
        }
        return convertView;
    }
}
