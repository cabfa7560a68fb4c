/*
 * Binds LocationItem entries to address_item rows, showing each title and name and a check mark
 * for items whose selected flag is set.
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

public class AddressListAdapter extends BaseAdapter {
  private ArrayList<LocationItem> addresses;
  private Context context;

  public AddressListAdapter(Context context, ArrayList<LocationItem> addresses) {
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
    // The view passed in is replaced on every call, so each row is inflated new and carries no
    // state from a recycled row.
    view = View.inflate(context, R.layout.address_item, null);
    TextView title = view.findViewById(R.id.address);
    TextView name = view.findViewById(R.id.des);
    ImageView check = view.findViewById(R.id.check);
    LocationItem item = addresses.get(i);
    // Row 0 shows only its title; every later row also shows item.name in the des view.
    if(i == 0){
      name.setVisibility(View.GONE);
    }else{
      name.setVisibility(View.VISIBLE);
    }
    // INVISIBLE rather than GONE keeps the check mark's space, so titles stay aligned whether or
    // not a row is selected.
    if(item.selected)
      check.setVisibility(View.VISIBLE);
    else
      check.setVisibility(View.INVISIBLE);
    title.setText(item.title);
    name.setText(item.name);
    return view;
  }
}
