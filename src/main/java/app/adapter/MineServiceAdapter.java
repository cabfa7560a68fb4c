/*
 * Shows the user's services as a list in which each row has a name, an optional icon and a
 * divider. Rows come from string maps keyed by "fwmc" for the name and "fwtb_str" for the icon
 * URL. Recycled row views keep their child views in a holder stored as the tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.common.ImageLoader;

public class MineServiceAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> items;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public MineServiceAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        MineServiceHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mine_service, parent, false);
            holder = new MineServiceHolder();
            holder.nameView = convertView.findViewById(R.id.item_mine_service_name);
            holder.iconView = convertView.findViewById(R.id.item_mine_service_icon);
            holder.splitView = convertView.findViewById(R.id.item_mine_service_split);
            convertView.setTag(holder);
        } else {
            holder = (MineServiceHolder) convertView.getTag();
        }

        holder.nameView.setText(items.get(pos).get("fwmc"));

        // An empty icon URL removes the icon. Any other value, including a missing key, is passed
        // to the image loader.
        if ("".equals(items.get(pos).get("fwtb_str"))) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            String appIconPath = items.get(pos).get("fwtb_str");
            imageLoader.displayImage(appIconPath, holder.iconView);
        }
        // The divider is hidden only on the last row: with 3 items, positions 0 and 1 show it and
        // position 2 does not. Both branches set it because rows are recycled.
        if (pos == items.size() - 1) {
            holder.splitView.setVisibility(View.GONE);
        } else {
            holder.splitView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the child views, found once per inflated row.
     */
    private class MineServiceHolder {
        TextView nameView;
        ImageView iconView;
        View splitView;
    }

}
