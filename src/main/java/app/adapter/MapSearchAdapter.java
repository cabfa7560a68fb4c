/*
 * Lists LocationItem search results, inflating a new map_search_item row on each call and showing
 * each item's title and name.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import java.util.ArrayList;

import app.common.LocationItem;

public class MapSearchAdapter extends BaseAdapter {
  private ArrayList<LocationItem> addresses;
  private Context context;

  public MapSearchAdapter(Context context, ArrayList<LocationItem> addresses) {
    this.context = context;
    this.addresses = addresses;
  }

  @Override
  public int getCount() {
    return addresses.size();
  }

  @Override
  public Object getItem(int i) {
    return null;
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    // The passed-in view is never reused; every call builds a new row.
    view = View.inflate(context, R.layout.map_search_item, null);
    TextView title = view.findViewById(R.id.address);
    TextView name = view.findViewById(R.id.des);
    ImageView check = view.findViewById(R.id.check);
    // i must lie between 0 and getCount() - 1, the bounds of addresses.
    LocationItem item = addresses.get(i);
    title.setText(item.title);
    name.setText(item.name);
    return view;
  }
}
