/*
 * Renders a list of Data records as rows that show date, title, body and reading progress. The
 * progress text is the bookmark over the text length, and the horizontal bar gets the same ratio
 * as a whole percentage.
 */
package com.example.david.drawtest.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.david.drawtest.Data;
import com.example.david.drawtest.R;

import java.util.ArrayList;

public class DataBase_List_Adapter extends ArrayAdapter<Data> {
    /**
     * Holds only the bar of the row most recently built by getView.
     */
    ProgressBar pb;
    private Activity context;
    private ArrayList<Data> names;

    public DataBase_List_Adapter(Activity context, ArrayList<Data> names) {
        super(context, R.layout.db_row_layout, names);
        this.context = context;
        this.names = names;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        convertView = inflater.inflate(R.layout.db_row_layout, null, true);

        TextView txtBody = (TextView) convertView.findViewById(R.id.body);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        TextView txtprogress = (TextView) convertView.findViewById(R.id.textViewProg);
        TextView txtdate = (TextView) convertView.findViewById(R.id.textViewDate);

        txtdate.setText(names.get(position).getDate());
        txtBody.setText( names.get(position).getText());
        txtTitle.setText( names.get(position).getTitle());
        // Shows the raw pair, for example "37/200" for bookmark 37 in a 200-character text.
        txtprogress.setText( names.get(position).getBookmark()+"/"+names.get(position).getText().length());

        pb = (ProgressBar) convertView.findViewById(R.id.horizontal_progress_bar);


        double p;

        // Empty text counts as complete, so the division below never divides by zero.
        if(names.get(position).getText().length()<=0){
            p=100.0;
        }else {
            // The division runs on ints before widening: 37 * 100 / 200 gives 18, not 18.5, and
            // the cast below keeps 18.
            p = (Integer.valueOf(names.get(position).getBookmark()) * 100) / names.get(position).getText().length();
        }
        pb.setProgress( (int) p);

        return convertView;
    }
}
