/*
 * Shows a grouped service list in a RecyclerView grid, where each map's Type value picks either a
 * header row (0) or a service cell. Service cells carry their adapter position as a tag. On a
 * click, that position goes to a ServiceListPresenter that was given the same list, so both must
 * see the same entries in the same order.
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

/**
 * 分组服务列表的数据适配器
 */
public class HomeServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
  private ArrayList<HashMap<String, String>> services;
  private Activity activity;
  private ImageLoader imageLoader;
  private ServiceListPresenter navigator;

  public HomeServiceAdapter(Activity activity, ArrayList<HashMap<String, String>> services) {
    this.services = services;
    this.activity = activity;
    navigator = new ServiceListPresenter(activity, services);
    imageLoader = new ImageLoader(activity);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(activity);
    // View type 0 builds a group header; any other type builds a service cell that uses this
    // adapter as its click listener.
    if (viewType == 0) {
      View groupRoot = inflater.inflate(R.layout.all_item_group, parent, false);
      return new GroupViewHolder(groupRoot);
    } else {
      View itemRoot = inflater.inflate(R.layout.home_item, parent, false);
      itemRoot.setOnClickListener(this);
        itemRoot.setBackgroundResource(R.drawable.list);
        return new ItemViewHolder(itemRoot);
    }
  }

  @Override
  public int getItemCount() {
    return services.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Type must hold an integer string; a missing or non-numeric value makes parseInt throw
    // NumberFormatException.
    return Integer.parseInt(services.get(position).get("Type"));
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        return HomeServiceAdapter.this.getItemViewType(position) == 1 ? 1 : 4;
      }
    });
  }

  @Override
  public void onClick(View v) {
    // The tag is the Integer position stored in onBindViewHolder; unboxed, it is the index handed
    // to the presenter.
    int position = (int) v.getTag();
    navigator.onServiceSelected(position);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (getItemViewType(position) == 0) {
      String serviceName = services.get(position).get("service_name");
      GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
      // Header holders are marked non-recyclable, so they are not returned to the pool to be
      // reused for other header positions.
      groupViewHolder.setIsRecyclable(false);
      groupViewHolder.titleView.setText(serviceName);

      // Only the header at position 0 is hidden; because its holder is not recycled, the GONE
      // state does not spread to other headers.
      if (position == 0) {
        groupViewHolder.titleView.setVisibility(View.GONE);
      }

    } else {
      String serviceName = services.get(position).get("service_name");
      String isNew = services.get(position).get("is_new");

      ItemViewHolder itemViewHolder = ((ItemViewHolder) holder);
      // The position is stored on every bind, which keeps the tag correct when a holder is reused
      // for another row.
      itemViewHolder.getItemView().setTag(position);
      itemViewHolder.nameView.setText(serviceName);

      String icon = services.get(position).get("app_icon_url");
      imageLoader.displayImage(icon, itemViewHolder.iconView);
      if ("0".equals(isNew)) {
        itemViewHolder.newBadge.setVisibility(View.VISIBLE);
      } else {
        itemViewHolder.newBadge.setVisibility(View.GONE);
      }
    }
  }

  private class ItemViewHolder extends RecyclerView.ViewHolder {

    private ImageView iconView;
    private TextView nameView;
    private ImageView newBadge;
    private View itemView;

    private View getItemView() {
      return itemView;
    }

    private ItemViewHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      iconView = itemView.findViewById(R.id.home_item_icon);
      nameView = itemView.findViewById(R.id.home_item_name);
      newBadge = itemView.findViewById(R.id.home_item_is_new);
    }
  }

  private class GroupViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;

    private GroupViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(
          R.id.all_item_group_name);
    }
  }
}
