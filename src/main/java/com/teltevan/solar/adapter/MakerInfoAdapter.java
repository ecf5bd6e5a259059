/*
 * Shows manufacturer info (tech provider, maker, service phone, date made, warranty) as label and
 * value rows in a RecyclerView that loops. getItemCount reports Integer.MAX_VALUE whenever there
 * is data, and onBindViewHolder wraps each position by the number of entries, so the rows repeat
 * as the list scrolls. Each SparseArray slot holds a map from a localized label to its value, and
 * the setters create or update slots 0 to 4. The caller's array is stored as given, so changes by
 * either side are shared.
 */
package com.teltevan.solar.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevan.solar.AppContext;
import com.teltevan.solar.R;

import java.util.HashMap;
import java.util.Map;

/**
 * RecyclerView实现无限滚动
 */

public class MakerInfoAdapter extends RecyclerView.Adapter<MakerInfoAdapter.ViewHolder> {
    /**
     * Looked up by key as position modulo size, so the keys must run 0 to size-1 with no gaps; a
     * missing key makes get return null in onBindViewHolder.
     */
    private SparseArray<Map<String, String>> mDatas;
    private static final String TAG = "colin";
    /**
     * Application context used only to load the localized labels that become the map keys.
     */
    private Context context = AppContext.getInstance();

    public MakerInfoAdapter(SparseArray<Map<String, String>> mDatas) {
        this.mDatas = mDatas;
    }

    /**
     * Slot 0 gets a new one-entry map keyed by its label if it is absent; otherwise the value of
     * every existing entry is replaced and the labels are kept. No notify call is made, so the
     * caller refreshes the list to show the change.
     */
    public void setTechProvider(String value) {
        Map<String, String> map = mDatas.get(0);
        if (map == null) {
            mDatas.put(0, new HashMap<String, String>() {
                {
                    put(context.getString(R.string.f_tech_provider), value);
                }
            });
        } else {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                entry.setValue(value);
            }
        }
    }

    /**
     * Same create-or-overwrite rule as setTechProvider, for slot 1 with the maker label.
     */
    public void setMaker(String value) {
        Map<String, String> map = mDatas.get(1);
        if (map == null) {
            mDatas.put(1, new HashMap<String, String>() {
                {
                    put(context.getString(R.string.f_maker), value);
                }
            });
        } else {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                entry.setValue(value);
            }
        }
    }

    /**
     * Same create-or-overwrite rule, for slot 2 with the service phone label.
     */
    public void setServicePhone(String value) {
        Map<String, String> map = mDatas.get(2);
        if (map == null) {
            mDatas.put(2, new HashMap<String, String>() {
                {
                    put(context.getString(R.string.f_service_phone), value);
                }
            });
        } else {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                entry.setValue(value);
            }
        }
    }

    /**
     * Same create-or-overwrite rule, for slot 3 with the date-made label.
     */
    public void setMakerDate(String value) {
        Map<String, String> map = mDatas.get(3);
        if (map == null) {
            mDatas.put(3, new HashMap<String, String>() {
                {
                    put(context.getString(R.string.f_made_date), value);
                }
            });
        } else {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                entry.setValue(value);
            }
        }
    }

    /**
     * Same create-or-overwrite rule, for slot 4 with the warranty period label.
     */
    public void setWarrantyPeriod(String value) {
        Map<String, String> map = mDatas.get(4);
        if (map == null) {
            mDatas.put(4, new HashMap<String, String>() {
                {
                    put(context.getString(R.string.f_warranty_period), value);
                }
            });
        } else {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                entry.setValue(value);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_key;
        private TextView tv_value;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_key = itemView.findViewById(R.id.tv_key);
            tv_value = itemView.findViewById(R.id.tv_value);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflated against the parent without attaching, so the layout params come from the
        // RecyclerView.
        return new ViewHolder(layoutInflater.inflate(R.layout.item_makder_info, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Wraps the virtual position onto the data, e.g. with 5 entries, position 12 gives 12 % 5
        // = 2, the service phone row.
        final int itemPos = position % mDatas.size();
        // Every entry of the slot is written to the same two views, so with one entry per map the
        // row shows that label and value.
        for (Map.Entry<String, String> entry : mDatas.get(itemPos).entrySet()) {
            holder.tv_key.setText(entry.getKey());
            holder.tv_value.setText(entry.getValue());
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Map.Entry<String, String> entry : mDatas.get(itemPos).entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                }
            }
        };
        holder.tv_key.setOnClickListener(onClickListener);
        holder.tv_value.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        // 无数据时不滚动，避免取模除以零
        return mDatas.size() == 0 ? 0 : Integer.MAX_VALUE;
    }
}
