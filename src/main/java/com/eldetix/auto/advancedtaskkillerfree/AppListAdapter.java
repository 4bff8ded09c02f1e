/*
 * Binds a list of AppInfo entries to RecyclerView rows that show each app's name and icon, and
 * passes row taps, kill-button taps and manage-button taps to a listener together with that row's
 * AppInfo. A Filter switches appListFiltered between the full list and a subset whose names match
 * the search. Binding, item count and all three click handlers read from appListFiltered, so the
 * rows and their click targets stay in step after each search.
 */
package com.eldetix.auto.advancedtaskkillerfree;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetix.auto.advancedtaskkillerfree.util.AppInfo;
import com.eldetix.auto.advancedtaskkillerfree.util.TaskKillUtil;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.MyViewHolder> implements Filterable {
    private final Context context;
    // The activity's own list: it refills this instance, so an empty search shows it directly.
    private final List<AppInfo> appList;
    /**
     * Starts as the same instance as appList. After filtering it is either appList again or a new
     * ArrayList, so the adapter never adds to or removes from the activity's list.
     */
    private List<AppInfo> appListFiltered;
    private final AppDataInfoAdapterListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_icon);
            name = view.findViewById(R.id.app_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not when the row is bound,
                    // because a recycled holder can be rebound to a different row.
                    listener.onAppSelected(appListFiltered.get(getAdapterPosition()));
                }
            });
            view.findViewById(R.id.btn_kill).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAppKillSelected(appListFiltered.get(getAdapterPosition()));
                }
            });
            view.findViewById(R.id.btn_manage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAppManageSelected(appListFiltered.get(getAdapterPosition()));
                }
            });
        }
    }

    public AppListAdapter(Context context, List<AppInfo> appList, AppDataInfoAdapterListener listener) {
        this.context = context;
        this.appList = appList;
        this.appListFiltered = appList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the row's layout params from app_list_item apply.
        View itemView = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AppInfo info = appListFiltered.get(position);
        holder.name.setText(info.appName);
        // The icon is loaded from PackageManager again on each bind; nothing here caches it.
        Drawable icon = info.appInfo.loadIcon(context.getPackageManager());
        // On API 26 and later the drawable is passed through TaskKillUtil.getResizedAppIcon at the
        // app_icon_size dimension, in pixels. Earlier versions show the drawable as loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            icon = TaskKillUtil.getResizedAppIcon(context,
                    icon, context.getResources().getDimension(R.dimen.app_icon_size));
        }
        holder.icon.setImageDrawable(icon);
    }

    @Override
    public int getItemCount() {
        return appListFiltered.size();
    }

    /** The rows shown now: all apps, or those that match the search. */
    public List<AppInfo> getFilteredList() {
        return appListFiltered;
    }

    /** Keeps the apps whose name contains the text, ignoring case; an empty text keeps all. */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both sides are lowercased in the default locale. For the query "BE" this gives
                // "be": "beta" contains it, so Beta is kept, while Alpha and Gamma are dropped.
                String query = constraint.toString().toLowerCase();
                // An empty query returns appList itself, not a copy, so later refills of that list
                // appear without another filter pass.
                List<AppInfo> filtered = appList;
                if (!query.isEmpty()) {
                    filtered = new ArrayList<>();
                    for (AppInfo info : appList) {
                        if (info.appName.toLowerCase().contains(query)) {
                            filtered.add(info);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter calls this on the main thread. Assigning the list before
                // notifyDataSetChanged means the count and the bindings both read the new list.
                appListFiltered = (List<AppInfo>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Each callback receives the AppInfo at the row's current position in the filtered list, not
     * in the full list.
     */
    public interface AppDataInfoAdapterListener {
        void onAppSelected(AppInfo appInfo);

        void onAppKillSelected(AppInfo appInfo);

        void onAppManageSelected(AppInfo appInfo);
    }
}
