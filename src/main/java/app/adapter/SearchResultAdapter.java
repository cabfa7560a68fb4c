/*
 * Shows search results, letting the platform's SimpleAdapter create or reuse each row and bind the
 * from/to columns. The adapter then loads a remote icon into the row and tags the row with its
 * service id.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lanmenix.qinghailigong.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.common.ImageLoader;

public class SearchResultAdapter extends SimpleAdapter {

    private ArrayList<HashMap<String, String>> items;
    private ImageLoader imageLoader;

    public SearchResultAdapter(Context context, ArrayList<HashMap<String, String>> items,
                               int resource, String[] from, int[] to) {
        super(context, items, resource, from, to);
        this.items = items;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // The row's tag is the service_info_id string, which click handlers can read back from the
        // view.
        v.setTag(items.get(position).get("service_info_id"));
        // The row layout must contain this id, since the view goes straight to the image loader.
        ImageView iv = v.findViewById(R.id.search_result_img);
        String appIconPath = items.get(position).get("app_icon_url");
        imageLoader.displayImage(appIconPath, iv);
        return v;
    }
}
