/*
 * Lists installed applications with label, package name, icon and a checkbox, and keeps two
 * records of the selection in step. checkList stores one Boolean per position, seeded from
 * ApplicationsActivity.Saved. The static checkedItems collects the package names ticked through
 * mListener. getView tags each checkbox with its position so the single shared listener can find
 * the matching entry.
 */
package com.example.david.drawtest.Adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.david.drawtest.ApplicationsActivity;
import com.example.david.drawtest.R;

import java.util.ArrayList;
import java.util.List;

public class appsAdapter extends ArrayAdapter<ApplicationInfo> {
    /**
     * Static, so it outlives this adapter and is reachable from other classes; it holds each
     * ticked package name at most once.
     */
    public static ArrayList<String> checkedItems = new ArrayList<String>();
    private Context context;
    private List<ApplicationInfo> appsList = null;
    private PackageManager packageManager;
    /**
     * Scratch reference reused by the constructor, getView and the listener; it only means
     * something inside the call that last set it.
     */
    ApplicationInfo data;
    private ArrayList<Boolean> checkList = new ArrayList<Boolean>();

    public appsAdapter(Context context, int textViewResourceId,
                       List<ApplicationInfo> appsList) {
        super(context, textViewResourceId, appsList);
        this.context = context;
        this.appsList = appsList;
        packageManager = context.getPackageManager();
        // Adds exactly one entry per app, so checkList indexes match appsList positions. A null
        // entry or a null Saved list gives false.
        for (int i = 0; i < appsList.size(); i++) {
            data = appsList.get(i);

            if((ApplicationsActivity.Saved!=null)&(data!=null)) {
                if (ApplicationsActivity.Saved.contains(data.packageName)) {
                    checkList.add(true);
                } else {
                    checkList.add(false);
                }
            }else {
                checkList.add(false);
            }
        }
    }

    @Override
    public int getCount() {
        return ((null != appsList) ? appsList.size() : 0);
    }

    @Override
    public ApplicationInfo getItem(int position) {
        return ((null != appsList) ? appsList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View row = view;
        if (null == row) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.application_list_row, null);
        }
        data = appsList.get(position);
        if (null != data) {
            TextView appName = (TextView) row.findViewById(R.id.app_name);
            TextView appPackage = (TextView) row.findViewById(R.id.app_paackage);
            ImageView iconview = (ImageView) row.findViewById(R.id.app_icon);
            CheckBox checkInfo = (CheckBox) row
                    .findViewById(R.id.checkBox5);
            // The tag must be set before setChecked. On a recycled row the listener is still
            // attached and setChecked fires it, so it has to update this position and not the one
            // the row showed before.
            checkInfo.setTag(position);
            checkInfo.setChecked(checkList.get(position));
            checkInfo.setOnCheckedChangeListener(mListener);

            appName.setText(data.loadLabel(packageManager));
            appPackage.setText(data.packageName);
            iconview.setImageDrawable(data.loadIcon(packageManager));

        }
        return row;
    }


    /**
     * Resets every per-row flag to false and leaves checkedItems as it is. Rows show the change
     * only when they are bound again.
     */
    public void ClearAllChecked(){
        checkList.clear();
        for (int i = 0; i < appsList.size(); i++) {
            checkList.add(false);
        }
    }

    CompoundButton.OnCheckedChangeListener mListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag is the position stored in getView.
            checkList.set((Integer) buttonView.getTag(), isChecked);
            int p = (Integer) buttonView.getTag();

            data = appsList.get(p);
            String  packageName = data.packageName;

            if(isChecked){
                if(!checkedItems.contains(packageName)){
                    checkedItems.add(packageName);
                }
            }
            else{
                // Because adds skip duplicates, removing the one index found clears the name
                // entirely.
                int indexToRemove = checkedItems.indexOf(packageName);
                if(checkedItems.contains(packageName)&(indexToRemove!=-1)){
                    checkedItems.remove(indexToRemove);
                }
            }

        }
    };

}
