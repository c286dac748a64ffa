/*
 * Lists name and value pairs, one per row, from a list that every instance shares through a static
 * field. UpdateData clears that list, copies in the new pairs and redraws this adapter only.
 * onBindViewHolder reads the shared list by position.
 */
package com.sysabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysabex.R;
import com.sysabex.model.NameValue;

import java.util.ArrayList;
import java.util.List;

public class TelemetryAdapter extends RecyclerView.Adapter<TelemetryAdapter.MyViewHolder> {
    /**
     * The dataset is static, so every instance shares one list. Changing it through one
     * adapter changes the rows shown by any other.
     */
    private Context context;
    /**
     * Set to this adapter in the constructor.
     */
    public TelemetryAdapter instance;
    public static List<NameValue> dataset = new ArrayList<>();
    private String startDate, endDate;

    public TelemetryAdapter(Context context) {
        this.context = context;
        this.instance = this;
    }

    /**
     * nameValueList must not be null, since addAll is called on it without a check. Only this
     * adapter is told about the change, though every instance shares the list.
     */
    public void UpdateData(List<NameValue> nameValueList) {
        dataset.clear();
        dataset.addAll(nameValueList);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (dataset != null)
            return dataset.size();
        else
            return 0;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name, value;

        public MyViewHolder(View cell) {
            super(cell);

            name = cell.findViewById(R.id.txt_name);
            value = cell.findViewById(R.id.txt_value);
        }

        /**
         * Static helpers through which the outer adapter reads the holder's private views.
         */
        private static TextView getNameView(MyViewHolder myViewHolder) {
            return myViewHolder.name;
        }

        private static TextView getValueView(MyViewHolder myViewHolder) {
            return myViewHolder.value;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_canbus_telemetry, parent, false);

        MyViewHolder myViewHolder = new MyViewHolder(cell);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int pos) {
        NameValue model = dataset.get(pos);
        // A null entry is skipped, and no text is set on its row.
        if (model != null) {
            MyViewHolder.getNameView(holder).setText(model.getName());
            MyViewHolder.getValueView(holder).setText(model.getValue());
        }

    }
}
