/*
 * Feeds a list of message categories, one string map per row, into a list view. getView inflates
 * the category row only for a new view and caches its child views in a holder stored as the view
 * tag. It then fills the title, latest message text, time, icon and an unread badge from map keys.
 * Each visibility is set on both branches because rows are recycled and must not keep the previous
 * row's state. Icons load through an ImageLoader created with the adapter.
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
import com.lanmenix.widget.DotText;

import java.util.ArrayList;
import java.util.HashMap;

import app.common.ImageLoader;
import app.common.TextUtil;

public class MessageCategoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Read directly by getCount and getView, so the caller's list is the live data behind the
     * rows.
     */
    private ArrayList<HashMap<String, String>> items;
    private ImageLoader imageLoader;

    public MessageCategoryAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageCategoryHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.messages_category, parent, false);
            holder = new MessageCategoryHolder();
            holder.titleView = convertView.findViewById(R.id.messages_category_title);
            holder.contentView = convertView.findViewById(R.id.messages_category_content);
            holder.timeView = convertView.findViewById(R.id.messages_category_time);
            holder.picView = convertView.findViewById(R.id.messages_category_pic);
            holder.unreadView = convertView.findViewById(R.id.messages_category_unread);
            convertView.setTag(holder);
        } else {
            holder = (MessageCategoryHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position).get("message_type_name"));
        holder.contentView.setText(items.get(position).get("first_title"));
        String dateStr = items.get(position).get("firstpush_time");
        holder.timeView.setText(TextUtil.extractTimes(dateStr));
        //"firstpush_time"字段为字符串"null"时隐藏时间
        if ("null".equals(items.get(position).get("firstpush_time"))) {
            // INVISIBLE rather than GONE keeps the time view's space in the row.
            holder.timeView.setVisibility(View.INVISIBLE);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
        }
        // An empty latest title removes the content line with GONE so the row shrinks. A missing
        // key gives null, which does not match, so the line stays visible.
        if ("".equals(items.get(position).get("first_title"))) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
        }
        // An empty icon URL hides the picture; any other value goes to the loader, which fills the
        // recycled ImageView.
        if ("".equals(items.get(position).get("message_type_img_url"))) {
            holder.picView.setVisibility(View.GONE);
        } else {
            holder.picView.setVisibility(View.VISIBLE);
            String appIconPath = items.get(position).get("message_type_img_url");
            imageLoader.displayImage(appIconPath, holder.picView);
        }
        // The badge shows only for a non-empty count other than "0". Counts above 99 are capped in
        // the text, so "150" becomes "99+" while "7" stays "7". A non-numeric count reaches
        // Integer.parseInt and throws NumberFormatException.
        String unreadCountStr = items.get(position).get("red_count");
        if (!TextUtil.isEmpty(unreadCountStr) && !"0".equals(unreadCountStr)) {
            holder.unreadView.setVisibility(View.VISIBLE);
            if (Integer.parseInt(unreadCountStr) > 99) {
                unreadCountStr = "99+";
            }
            holder.unreadView.setDotNum(unreadCountStr);
        } else {
            holder.unreadView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated.
     */
    private class MessageCategoryHolder {
        TextView titleView;
        TextView contentView;
        TextView timeView;
        ImageView picView;
        DotText unreadView;
    }

}
