/*
 * Supplies company-type names as plain TextViews, in a text colour the caller toggles between gray
 * and black with setTextColor. BaseAdapter's getDropDownView delegates to getView, so drop-down
 * rows look the same as the selected row.
 */
package com.GardeLia.Adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.GardeLia.R;
import com.GardeLia.entitys.CompanyTypeEntity;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter {

    private Context mContext;
    private List<CompanyTypeEntity> spData;
    /**
     * false, the default, draws gray text; true draws black.
     */
    private boolean changeText;

    public SpinnerAdapter(Context mContext, List<CompanyTypeEntity> spData) {
        this.mContext = mContext;
        this.spData = spData;

    }

    public void onNotifyDataChange(List<CompanyTypeEntity> spData) {
        this.spData = spData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return spData.size();
    }

    @Override
    public Object getItem(int position) {
        return spData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompanyTypeEntity entity = (CompanyTypeEntity) getItem(position);
        // A new TextView is built on every call and convertView is ignored, so no view is
        // recycled. Height and padding are in raw pixels, and the text size of 14 is in sp.
        TextView text = new TextView(mContext);
        text.setHeight(100);
        text.setTextSize(14);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setPadding(10, 0, 0, 0);
        text.setText(entity.getName());
        if (changeText) {
            text.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            text.setTextColor(mContext.getResources().getColor(R.color.gray));
        }
        return text;
    }

    /**
     * Redraws every row so that the new colour applies at once.
     */
    public void setTextColor(boolean changeText) {
        this.changeText = changeText;
        notifyDataSetChanged();
    }

}
