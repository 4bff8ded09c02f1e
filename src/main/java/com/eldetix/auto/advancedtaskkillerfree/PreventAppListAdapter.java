/*
 * Adapter for a checkable list of apps; each row shows the name, a second text taken from
 * isSystem, the icon and a checkbox. Data arrives through setData, which only swaps the reference,
 * so the caller must notify the adapter afterwards. Tapping a row flips its checkbox, stores the
 * new state on the AppInfo and passes the position and state to the optional OnItemClickListener.
 */
package com.eldetix.auto.advancedtaskkillerfree;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetix.auto.advancedtaskkillerfree.util.AppInfo;

import java.util.List;

public class PreventAppListAdapter extends RecyclerView.Adapter<PreventAppListAdapter.ViewHolder> {

    private OnItemClickListener onItemClickListener;
    List<AppInfo> appList;
    Context context;

    /**
     * Holds the row's views, looked up once, so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout parentLayout;
        public ImageView ivAppIcon;
        public TextView tvAppName;
        public TextView tvAppInfo;
        public CheckBox cbSelected;

        public ViewHolder(View v) {
            super(v);
            parentLayout = v.findViewById(R.id.parent);
            ivAppIcon = v.findViewById(R.id.app_icon);
            tvAppName = v.findViewById(R.id.app_name);
            tvAppInfo = v.findViewById(R.id.app_info);
            cbSelected = v.findViewById(R.id.app_selection);
        }
    }

    public PreventAppListAdapter(Context context, OnItemClickListener itemClickListener) {
        super();
        Log.d("TaskKiller", "PreventAppListAdapter");
        this.context = context;
        onItemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View itemLayoutView;
        LayoutInflater inflater = LayoutInflater.from(context);
        itemLayoutView = inflater.inflate(R.layout.prevent_list_item_layout, parent, false);
        // create ViewHolder
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData
        final AppInfo appInfo = appList.get(position);
        viewHolder.tvAppName.setText(appInfo.appName);
        viewHolder.tvAppInfo.setText(appInfo.isSystem);
        viewHolder.ivAppIcon.setImageDrawable(appInfo.icon);
        viewHolder.cbSelected.setChecked(appInfo.isSelected);
        // The AppInfo rides on the row as its tag, so the click handler reads the entry currently
        // bound to this view.
        viewHolder.parentLayout.setTag(appInfo);
        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AppInfo info = (AppInfo) v.getTag();
                // The checkbox is flipped first and its new state then copied to the entry, so the
                // view and the data agree; the position reported is the one captured at the last
                // bind.
                CheckBox cb = v.findViewById(R.id.app_selection);
                cb.setChecked(!cb.isChecked());
                info.setSelected(cb.isChecked());
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(position, cb.isChecked());
            }
        });
    }

    // Return the size of your itemsData (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setData is called.
        return appList == null ? 0 : appList.size();
    }

    /**
     * Replaces the reference without notifying; call notifyDataSetChanged afterwards to redraw.
     */
    public void setData(List<AppInfo> list) {
        appList = list;
    }

    public AppInfo getItemObj(int position) {
        return appList.get(position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, boolean isChecked);
    }

}
