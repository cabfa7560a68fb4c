/*
 * Fills login_record_item rows from login history maps, one map per row, showing the login_type,
 * login_time, login_device and login_ip values as text.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登录历史记录的适配器
 */
public class LoginRecordAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> records;
    private LayoutInflater inflater;

    public LoginRecordAdapter(Context context, ArrayList<HashMap<String, String>> records) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay tied to a record if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in. Its four text views are found
        // once and stored in a ViewHolder tag, which later calls read back instead of searching
        // again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.login_record_item, parent, false);
            holder = new ViewHolder();
            holder.typeView = convertView.findViewById(R.id.login_rec_type);
            holder.timeView = convertView.findViewById(R.id.login_rec_time);
            holder.deviceView = convertView.findViewById(R.id.login_rec_device);
            holder.ipView = convertView.findViewById(R.id.login_rec_ip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All four values are set on every bind, which overwrites whatever the recycled row
        // showed; a missing key yields null, which a TextView shows as empty text.
        holder.typeView.setText(records.get(position).get("login_type"));
        holder.timeView.setText(records.get(position).get("login_time"));
        holder.deviceView.setText(records.get(position).get("login_device"));
        holder.ipView.setText(records.get(position).get("login_ip"));
        return convertView;
    }

    private class ViewHolder {
        TextView typeView;
        TextView timeView;
        TextView deviceView;
        TextView ipView;
    }

}
