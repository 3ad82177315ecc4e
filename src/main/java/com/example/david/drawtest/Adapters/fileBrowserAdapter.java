/*
 * Shows a list of file names with an icon chosen from each name. Names without a dot get a folder
 * icon; otherwise the text after the last dot selects a text, PDF, audio or generic file icon.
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

import java.util.List;

public class fileBrowserAdapter extends ArrayAdapter<String> {

    private Activity context;
    private List<String> names;

    public fileBrowserAdapter(Activity context, List<String> names) {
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
        textViewName.setText(names.get(position));

        // Any dot counts, so ".config" is treated as a file with extension "config" and gets the
        // generic icon.
        if(!names.get(position).contains(".")){
            img.setImageResource(R.drawable.ic_folder_black_24dp);
        }else{
            // "report.final.pdf" gives "pdf". The comparisons are case-sensitive, so "NOTES.TXT"
            // gives "TXT" and falls through to the generic icon. A name ending in a dot has an
            // empty extension and also gets the generic icon.
            String extension = names.get(position).substring(names.get(position).lastIndexOf('.')+1);
            if(extension.equals("txt")){
                img.setImageResource(R.drawable.ic_txt_file);
            }else if(extension.equals("pdf")){
                img.setImageResource(R.drawable.ic_pdf_file);

            }else if(extension.equals("wav")){
                img.setImageResource(R.drawable.ic_audiotrack_black_24dp);
            }else {
                img.setImageResource(R.drawable.ic_empty_file);
            }
        }
        return convertView;
    }
}
