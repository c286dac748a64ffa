/*
 * Lists region codes with native name, English name and code, and marks the entry whose id equals
 * selectedId with the given icon. Rows are built through BaseViewHolder and filled in bindRegion.
 * Row clicks pass the RegionCode and its current position to an optional listener. setRegions
 * refills the backing list in place instead of swapping it.
 */
package com.sysabex.dssgate.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sysabex.dssgate.R;
import com.sysabex.dssgate.client.model.RegionCode;
import com.sysabex.dssgate.util.ThemeStyler;
import com.sysabex.dssgate.view.DGTextView;

import java.util.ArrayList;
import java.util.List;

public class RegionListAdapter extends RecyclerView.Adapter<RegionListAdapter.RegionViewHolder> {
    private OnAccountClickListener clickListener;
    private List<RegionCode> regions;
    /**
     * Drawable resource used for the selection mark, set on every row.
     */
    private int selectedIconRes;
    /**
     * Compared with RegionCode.getId(); if no id matches, no row is marked.
     */
    private int selectedId;

    public RegionListAdapter(List<RegionCode> regions, int selectedId, int selectedIconRes) {
        this.regions = regions;
        this.selectedId = selectedId;
        this.selectedIconRes = selectedIconRes;
    }

    public void setClickListener(OnAccountClickListener onAccountClickListener) {
        this.clickListener = onAccountClickListener;
    }

    @Override
    public void onBindViewHolder(final RegionViewHolder viewHolder, int position) {
        bindRegion(viewHolder,position);
    }

    public void bindRegion(final RegionViewHolder viewHolder, int i) {
        RegionCode regionCode = this.regions.get(i);
        // Every row gets the icon and only its visibility differs. With selectedId 90, the row
        // whose id is 90 shows it, and the others keep it INVISIBLE so their width stays the same.
        viewHolder.selectedImage.setImageResource(this.selectedIconRes);
        if (regionCode.getId() == this.selectedId) {
            viewHolder.selectedImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedImage.setVisibility(View.INVISIBLE);
        }
        viewHolder.countryNameView.setText(regionCode.getCountryName());
        viewHolder.countryEnglishNameView.setText(regionCode.getCountryNameEn());
        viewHolder.regionCodeView.setText(regionCode.getRegionCode());
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RegionListAdapter.this.clickListener != null) {
                    // Read at click time so the reported position follows changes made since
                    // binding.
                    int pos = viewHolder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    RegionListAdapter.this.clickListener.onItemClick(RegionListAdapter.this.regions.get(pos), pos);
                }
            }
        });
    }

    public RegionViewHolder createRegionViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dg_item_region, viewGroup, false);
        return new RegionViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the constructor needs a non-null list.
        return this.regions.size();
    }
    /**
     * Clears and refills the list instance from the constructor, so the caller's list changes too
     * and must be mutable; a null argument empties it. No notify call is made here, so the caller
     * must trigger the redraw.
     */
    public void setRegions(List<RegionCode> newRegions) {
        if (newRegions == null) {
            newRegions = new ArrayList<>();
        }
        this.regions.clear();
        this.regions.addAll(newRegions);
    }

    public static class RegionViewHolder extends BaseViewHolder {
        DGTextView countryEnglishNameView;
        DGTextView countryNameView;
        LinearLayout itemLayout;
        DGTextView regionCodeView;
        ImageView selectedImage;

        @Override
        public void bindViews(View view){
            countryNameView = view.findViewById(R.id.country_name);
            countryEnglishNameView = view.findViewById(R.id.country_english_name);
            regionCodeView = view.findViewById(R.id.country_region_code);
            selectedImage = view.findViewById(R.id.selectedImage);
            itemLayout = view.findViewById(R.id.item_region_linear_layout);
        }

        @Override
        public void applyTheme(ThemeStyler themeStyler){
            // The native name and the code are styled as titles, and the English name as a
            // description.
            themeStyler.styleTitleText(countryNameView);
            themeStyler.styleTitleText(regionCodeView);
            themeStyler.styleDescriptionText(countryEnglishNameView);
        }

        /**
         * Private, so within this file only createRegionViewHolder builds these holders.
         */
        private RegionViewHolder(View view) {
            super(view);
        }


    }

    @Override
    public RegionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createRegionViewHolder(viewGroup,i);
    }
}
