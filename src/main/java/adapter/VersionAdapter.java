/*
 * Feeds a list widget one row per map in the caller's versions list, which is held by reference,
 * so the caller's later changes show once the widget refreshes. Each new row inflates version_item
 * and keeps its two text views in a ViewHolder stored as the row's tag, so recycled rows skip
 * findViewById.
 */
package adapter;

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
 * 版本列表的适配器：每行显示版本号（versionCode）和发布日期（fbsj）。
 */
public class VersionAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> versions;
    private LayoutInflater inflater;

    public VersionAdapter(Context context, ArrayList<HashMap<String, String>> versions) {
        this.inflater = LayoutInflater.from(context);
        this.versions = versions;
    }

    @Override
    public int getCount() {
        return versions.size();
    }

    @Override
    public Object getItem(int position) {
        return versions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids follow position rather than the version itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle: inflate against parent without
        // attaching it, so the row keeps its layout params. Otherwise reuse the holder saved by
        // setTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.version_item, parent, false);
            holder = new ViewHolder();
            holder.codeView = convertView.findViewById(R.id.version_item_code);
            holder.dateView = convertView.findViewById(R.id.version_item_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each bind overwrites both views, so no text from a recycled row survives.
        holder.codeView.setText("版本 " + versions.get(position).get("versionCode"));
        holder.dateView.setText(versions.get(position).get("fbsj"));
        return convertView;
    }

    private class ViewHolder {
        TextView codeView;
        TextView dateView;
    }
}
