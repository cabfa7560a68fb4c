/*
 * Extends SimpleAdapter's from/to column binding for service cells. Each cell is tagged with its
 * service_info_id, gets an icon loaded from app_icon_url through ImageLoader, and has a new-item
 * badge toggled.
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

/**
 * 服务图标项的适配器
 */
public class HomeIconAdapter extends SimpleAdapter {

  ArrayList<HashMap<String, String>> services;
  private ImageLoader imageLoader;

  public HomeIconAdapter(Context context,
                         ArrayList<HashMap<String, String>> services, int resource,
                         String[] from, int[] to) {
    super(context, services, resource, from, to);
    this.services = services;
    imageLoader = new ImageLoader(context);
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // super.getView fills the mapped text columns and handles recycling; the code below only adds
    // the icon, the tag and the badge to its result.
    View view = super.getView(position, convertView, parent);
    String serviceId = services.get(position).get("service_info_id");
    // The cell's tag holds the service id, not its position.
    view.setTag(serviceId);
    // request icon by url
    String iconUrl = services.get(position).get("app_icon_url");
    ImageView iconView = view.findViewById(R.id.home_item_icon);
    // The id "-1000" marks an entry that shows a bundled drawable, so its URL is not loaded.
    if ("-1000".equals(serviceId)) {
      iconView.setImageResource(R.drawable.more_function);
    } else {
      imageLoader.displayImage(iconUrl, iconView);
    }
    // set new flag
    ImageView newFlagView = view.findViewById(R.id.home_item_is_new);
    String isNew = services.get(position).get("is_new");
    // The badge shows only when is_new is exactly "0"; a missing key gives null and hides it.
    if ("0".equals(isNew)) {
      newFlagView.setVisibility(View.VISIBLE);
    } else {
      newFlagView.setVisibility(View.GONE);
    }

    return view;
  }

}
