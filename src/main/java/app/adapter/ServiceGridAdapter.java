/*
 * Drives a RecyclerView grid that mixes group headers and service tiles from one flat list of
 * string maps. Each map's "Type" value picks the view type: 0 builds a header row and any other
 * value builds a service tile. onAttachedToRecyclerView makes every type other than 1 span 4
 * columns, so headers fill a row while type 1 tiles take one column each. Tapping a tile's add
 * button hands that tile's map to the ServiceActionListener.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.qinghailigong.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.common.ImageLoader;
import app.common.ServiceListPresenter;
import app.listener.ServiceActionListener;

public class ServiceGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ServiceActionListener listener;
    private ArrayList<HashMap<String, String>> items;
    private Activity activity;
    private ServiceListPresenter navigator;
    private ImageLoader imageLoader;

    public ServiceGridAdapter(Activity activity, ArrayList<HashMap<String, String>> items, ServiceActionListener listener) {
        this.items = items;
        this.activity = activity;
        navigator = new ServiceListPresenter(activity, items);
        imageLoader = new ImageLoader(activity);
        this.listener = listener;
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        private GroupViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.all_item_group_name);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView iconView;
        private TextView nameView;
        private ImageView addView;

        private View getRootView() {
            return rootView;
        }

        private ItemViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            iconView = rootView.findViewById(R.id.item_service_all_icon);
            nameView = rootView.findViewById(R.id.item_service_all_name);
            addView = rootView.findViewById(R.id.item_service_all_add);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Parsed from the "Type" string on every call. A missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(items.get(position).get("Type"));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The RecyclerView must already have a GridLayoutManager when the adapter is attached; any
        // other manager type fails this cast.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 1 takes one span and every other type takes 4. On a 4-span grid, a header
                // followed by 6 tiles lays out as a header row, a full row of 4 and a row of 2.
                return getItemViewType(position) != 1 ? 4 : 1;
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HashMap<String, String> item = items.get(position);
        // Header positions only set the group name.
        if (getItemViewType(position) == 0) {
            String title = item.get("service_name");
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            // Header holders are marked not recyclable, so a bound header view is kept out of the
            // recycled pool.
            groupHolder.setIsRecyclable(false);
            groupHolder.titleView.setText(title);
        } else {
            String title = item.get("service_name");
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // The adapter position is stored on the tile's root view as its tag.
            itemHolder.getRootView().setTag(position);
            itemHolder.nameView.setText(title);
            String appIconPath = item.get("app_icon_url");
            imageLoader.displayImage(appIconPath, itemHolder.iconView);
            // The listener captures this binding's map, so a tap reports the tile as it was bound
            // even if the list has changed since then.
            itemHolder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddService(item);
                }
            });
            String isAdd = item.get("is_added");
            // The add button hides when is_added is "1" and shows otherwise. Both branches run
            // because tiles are recycled.
            if ("1".equals(isAdd)) {
                itemHolder.addView.setVisibility(View.GONE);
            } else {
                itemHolder.addView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // View type 0 gets the header layout; every other type gets the tile layout with the list
        // background.
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.all_item_group, parent, false);
            return new GroupViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_serviced_all, parent, false);
            v.setBackgroundResource(R.drawable.list);
            return new ItemViewHolder(v);
        }
    }
}
