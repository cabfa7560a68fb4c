/*
 * Shows the user's services as icon cells in a RecyclerView grid, loading each icon from
 * app_icon_url through ImageLoader. The position of a clicked cell goes to a ServiceListPresenter
 * that was built over the same list, so both must index the same entries.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.qinghailigong.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.common.ImageLoader;
import app.common.ServiceListPresenter;

public class MyServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
  private ArrayList<HashMap<String, String>> services;
  private Activity activity;
  private ImageLoader imageLoader;
  private ServiceListPresenter navigator;

  public MyServiceAdapter(Activity activity, ArrayList<HashMap<String, String>> services) {
    this.services = services;
    this.activity = activity;
    navigator = new ServiceListPresenter(activity, services);
    imageLoader = new ImageLoader(activity);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // There is only one view type, so every holder is an ItemViewHolder, which is what
    // onBindViewHolder casts to.
    LayoutInflater inflater = LayoutInflater.from(activity);
    View itemRoot = inflater.inflate(R.layout.item_all_my_service, parent, false);
    return new ItemViewHolder(itemRoot);
  }

  @Override
  public int getItemCount() {
    return services.size();
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        return 5;
      }
    });
  }

  @Override
  public void onClick(View v) {
    // This works only on views whose Integer tag was set in onBindViewHolder.
    int position = (int) v.getTag();
    navigator.onServiceSelected(position);
  }


  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    ItemViewHolder itemViewHolder = ((ItemViewHolder) holder);

    String icon = services.get(position).get("app_icon_url");
    // Each row shows just the image from "app_icon_url"; its tag holds the position that onClick
    // passes on.
    imageLoader.displayImage(icon, itemViewHolder.iconView);
    itemViewHolder.itemView.setTag(position);
    // The listener is attached on every bind rather than when the holder is created; it is the
    // same adapter instance each time.
    itemViewHolder.itemView.setOnClickListener(this);

  }

  private class ItemViewHolder extends RecyclerView.ViewHolder {
    private ImageView iconView;

    private ItemViewHolder(View itemView) {
      super(itemView);
      iconView = itemView.findViewById(R.id.item_all_my_service_icon);
    }
  }
}
