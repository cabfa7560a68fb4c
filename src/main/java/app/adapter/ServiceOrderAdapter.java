/*
 * Lists service orders: each row's status code becomes a label and a color, its message is
 * rendered as HTML, its time is reformatted and at most one action button is shown. The adapter
 * itself is the click listener for every row's button. getView stores the row position on the
 * button under a tag key, and onClick reads it back and passes it to the OrderActionListener given
 * to setListener.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.listener.OrderActionListener;

public class ServiceOrderAdapter extends BaseAdapter implements View.OnClickListener {

    private ArrayList<HashMap<String, String>> items;
    private LayoutInflater inflater;
    private Context context;

    public ServiceOrderAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    //格式化时间
    private String formatTime(String time) {
        // Parses the full date-time pattern and rewrites it as month, day, hour and minute,
        // dropping the year and seconds. If parsing fails, the input string is returned unchanged.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        DateFormat outputFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
        try {
            time = outputFormat.format(inputFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Optional; onClick ignores taps while it is null.
     */
    private OrderActionListener listener;

    public void setListener(OrderActionListener listener) {
        this.listener = listener;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, String> item = items.get(position);
        ServiceOrderHolder holder;
        final String orderState;
        // Status codes 1 to 4 map to in progress, completed, rated and cancelled, and any other
        // code gives an empty label. A missing Status key makes the string switch throw
        // NullPointerException.
        switch (item.get("Status")) {
            case "1":
                orderState = "进行中";
                break;
            case "2":
                orderState = "已完成";
                break;
            case "3":
                orderState = "已评价";
                break;
            case "4":
                orderState = "已取消";
                break;
            default:
                orderState = "";
                break;
        }
        if (convertView == null) {
            holder = new ServiceOrderHolder();
            convertView = inflater.inflate(R.layout.item_services, parent, false);
            holder.nameView = convertView.findViewById(R.id.tv_service_name);
            holder.stateView = convertView.findViewById(R.id.tv_service_state);
            holder.messageView = convertView.findViewById(R.id.tv_service_message);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            holder.actionButton = convertView.findViewById(R.id.btn_item);
            convertView.setTag(holder);
        } else {
            holder = (ServiceOrderHolder) convertView.getTag();
        }
        holder.nameView.setText(item.get("OrderName"));
        holder.stateView.setText(orderState);
        // Only status "2" (completed) gets the blue color; every other status, unknown ones
        // included, is grey.
        if (item.get("Status").equals("2")) {
            holder.stateView.setTextColor(context.getResources().getColor(R.color.service_state_blue));
        } else {
            holder.stateView.setTextColor(context.getResources().getColor(R.color.service_state_grey));
        }
        String messageStr = item.get("ServiceMessage");
        // The message is treated as HTML, so its markup is rendered rather than shown as text.
        holder.messageView.setText(Html.fromHtml(messageStr));
        String time = formatTime(item.get("Time"));
        holder.timeView.setText(time);
        // The position is stored under a resource-id key so it does not clash with the holder kept
        // as the row view's plain tag.
        holder.actionButton.setTag(R.id.service_item_btn, position);
        holder.actionButton.setOnClickListener(this);
        // The button starts hidden on each bind, and either flag below can show it. When both
        // IsCanEvaluate and IsShowCompleteBtn are "1", the second check runs last, so the button
        // reads "完成" (complete) rather than "评价" (evaluate). Both keys must be present, because
        // equals is called on their values.
        holder.actionButton.setVisibility(View.GONE);
        if (item.get("IsCanEvaluate").equals("1")) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText("评价");
        }
        if (item.get("IsShowCompleteBtn").equals("1")) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText("完成");
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only clicks from the row's action button are handled. Its tag holds the position set in
        // getView, so the listener receives the row index.
        int id = v.getId();
        if (id == R.id.btn_item) {
            int orderIndex = (int) v.getTag(R.id.service_item_btn);
            if (listener != null) {
                listener.onItemButtonClick(orderIndex);
            }
        }
    }

    private class ServiceOrderHolder {
        TextView nameView;
        TextView stateView;
        TextView messageView;
        TextView timeView;
        Button actionButton;
    }

}
