/*
 * Supplies list rows for an array of labels by inflating list_layout_lang for every position and
 * putting the label at that index into its textViewName view. convertView is never reused, so each
 * call returns a fresh row.
 */
package com.example.david.drawtest.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.david.drawtest.R;

public class CustomListLang extends ArrayAdapter<String> {

    private Activity context;
    private String[] names;

    public CustomListLang(Activity context, String[] names ) {
        super(context, R.layout.list_layout_lang, names);
        this.context = context;
        this.names = names;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // With a null root, the layout's own root view is returned unattached, so the attach flag
        // has no effect.
        convertView = inflater.inflate(R.layout.list_layout_lang, null,true);
        TextView textViewName = (TextView) convertView.findViewById(R.id.textViewName);
        textViewName.setText(names[position]);
        return convertView;
    }
}
