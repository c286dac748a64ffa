/*
 * Base for list row holders that finds and themes their views once, while the holder is being
 * constructed.
 */
package com.sysabex.dssgate.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sysabex.dssgate.util.ThemeStyler;

abstract public class BaseViewHolder extends RecyclerView.ViewHolder{
    public BaseViewHolder(View view) {
        super(view);
        // This runs before subclass field initializers, so subclass view fields must have none, or
        // they would overwrite what bindViews set.
        bindViews(view);
        applyTheme(new ThemeStyler(view.getContext()));
    }
    abstract public void bindViews(View view);
    abstract public void applyTheme(ThemeStyler themeStyler);

}
