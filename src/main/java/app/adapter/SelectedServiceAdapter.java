/*
 * Backs a list of services the user has selected. Each row shows an icon loaded by ImageLoader, a
 * name and a delete button, and taps on the delete button go to a ServiceActionListener. Through
 * ItemMoveListener, an entry can be moved to a new position, which reorders the shared list in
 * place and refreshes the views.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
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
import app.listener.ItemMoveListener;
import app.listener.ServiceActionListener;
import app.logging.Logger;

public class SelectedServiceAdapter extends BaseAdapter implements ItemMoveListener {

    private Context context;
    private ArrayList<HashMap<String, String>> items;
    private ImageLoader imageLoader;
    private ServiceActionListener listener;

    public SelectedServiceAdapter(Context context, ArrayList<HashMap<String, String>> items, ServiceActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public void onItemMove(int fromPos, int toPos) {
        if (toPos < items.size()) {
            HashMap<String, String> item = items.remove(fromPos);
            items.add(toPos, item);
            notifyDataSetChanged();
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HashMap<String, String> item = items.get(position);
        MyServiceHolder holder;
        if (convertView == null) {
            holder = new MyServiceHolder();
            // Inflated without a parent, so the layout params on the row's XML root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_service, null);
            holder.deleteView = convertView.findViewById(R.id.my_service_item_delete);
            holder.iconView = convertView.findViewById(R.id.my_service_item_icon);
            holder.nameView = convertView.findViewById(R.id.my_service_item_name);
            holder.containerView = convertView.findViewById(R.id.my_service_item_container);
            convertView.setTag(holder);
        } else {
            holder = (MyServiceHolder) convertView.getTag();
        }
        // A new listener is set on every bind and replaces the one from the row's earlier
        // position. It reads items at the bound position when tapped, so it reports whatever the
        // list holds at that index at tap time.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.log("Service " + items.get(position).get("service_name"));
                listener.onRemoveService(items.get(position));
            }
        });

        //服务图标
        String appIconPath = item.get("app_icon_url");
        imageLoader.displayImage(appIconPath, holder.iconView);

        holder.nameView.setText(item.get("service_name"));
        // The background is reset to white on every bind, which replaces any color the recycled
        // row was given elsewhere.
        holder.containerView.setBackgroundColor(Color.WHITE);

        return convertView;
    }

    /**
     * Child views, cached once per inflated row.
     */
    class MyServiceHolder {
        ImageView deleteView;
        ImageView iconView;
        TextView nameView;
        View containerView;
    }

}
