package com.sysabex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.model.NameValue;

import java.util.ArrayList;
import java.util.List;

public class CanbusAdapter extends RecyclerView.Adapter<CanbusAdapter.MyViewHolder> {
    /**
     * The dataset is static, so every CanbusAdapter instance shares one list; updating one adapter
     * changes what the others display.
     */
    public static List<NameValue> dataset = new ArrayList<>();
    /**
     * Held per adapter instance, so each adapter keeps only its own context.
     */
    private Context context;
    private String startDate, endDate;
    public CanbusAdapter instance;

    public CanbusAdapter(Context c) {
        context = c;
        instance = this;
    }

    /**
     * Unlike the other adapters, data must not be null, because addAll throws NullPointerException
     * on a null list.
     */
    public void UpdateData(List<NameValue> data) {
        dataset.clear();
        dataset.addAll(data);
        notifyDataSetChanged();
    }


    // Provide a reference to the views for each data item
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView value;

        public MyViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.txt_name);
            value = (TextView) v.findViewById(R.id.txt_value);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = x1.b(parent, R.layout.cell_canbus_telemetry, parent, false);
        return new MyViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NameValue nameValue = dataset.get(position);
        // Null entries are skipped, and the holder keeps whatever text it last showed.
        if(nameValue != null) {
            holder.name.setText(nameValue.getName());
            holder.value.setText(nameValue.getValue());
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }


}
