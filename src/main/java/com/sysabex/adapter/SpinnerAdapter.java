/*
 * Spinner adapter whose closed view and dropdown rows both show a text and an image, taken from
 * two parallel arrays by position.
 */
package com.sysabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysabex.R;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private String[] contentArray;
    private Integer[] imageArray;
    private Context context;

    /**
     * objects and images are read at the same position, so images needs at least as many entries
     * as objects.
     */
    public SpinnerAdapter(Context context, int resource, String[] objects, Integer[] images) {
        super(context, R.layout.spinner_cell, R.id.tv, objects);
        this.context = context;
        contentArray = objects;
        imageArray = images;
    }

    /**
     * Inflates a new spinner_cell row on each call instead of reusing convertView. It fills the
     * row's text and image from the two arrays at the given position.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = layoutInflater.inflate(R.layout.spinner_cell, parent, false);
        TextView textCategory = (TextView) row.findViewById(R.id.tv);
        textCategory.setText(contentArray[position]);

        ImageView imageViewFlag = (ImageView) row.findViewById(R.id.imageView13);
        imageViewFlag.setImageResource(imageArray[position]);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

}
