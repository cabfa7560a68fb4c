/*
 * Binds message maps to message_expanded_item rows through a cached ViewHolder. Every row gets
 * time, title, body and department text. The status icon is then chosen by message_type: read
 * state drives ordinary messages and handle status drives request messages.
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

import java.util.ArrayList;
import java.util.HashMap;

public class MessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<HashMap<String, String>> messages;

	public MessageAdapter(Context context,
			ArrayList<HashMap<String, String>> messages) {
		this.context = context;
		this.messages = messages;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are found once per inflated row and kept in its tag so that recycled rows
		// can reuse them.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_expanded_item,
					parent, false);
			holder = new ViewHolder();
			holder.titleView = convertView
					.findViewById(R.id.message_expanded_item_title);
			holder.contentView = convertView
					.findViewById(R.id.message_expanded_item_content);
			holder.authorView = convertView
					.findViewById(R.id.message_expanded_item_author);
			holder.timeView = convertView
					.findViewById(R.id.message_expanded_item_time);
			holder.statusIcon = convertView
					.findViewById(R.id.message_expanded_read_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Values are read by key from the map at this position; absent keys show as empty text.
		holder.timeView.setText(messages.get(position).get("create_time"));
		holder.titleView.setText(messages.get(position).get("message_title"));
		holder.contentView.setText(messages.get(position).get("message_info"));
		holder.authorView.setText(messages.get(position).get("dept_name")); // 发布者名字

		// 设置信息状态指示图标
		String msgType = messages.get(position).get("message_type");
		// 信息类型 1-消息 2-我的诉求
		if ("1".equals(msgType)) { // 普通消息类型

			// 信息状态 2-未读 其它-已读
			if ("2".equals(messages.get(position).get("is_read"))) {
				// Visibility is set in both branches because a recycled row may come from a
				// message in the other state.
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusIcon
						.setImageResource(R.drawable.message_status_unread);
			} else {
				holder.statusIcon.setVisibility(View.GONE);
				holder.statusIcon
						.setImageResource(R.drawable.message_status_readed);
			}

		} else if ("2".equals(msgType)) { // 我的诉求类型
			// 信息状态 1-未办理 其它-已办理
			holder.statusIcon.setVisibility(View.VISIBLE);
			// Request messages always show the icon: "1" picks the unhandled image, and any other
			// value, including a missing key, picks the handled one.
			if ("1".equals(messages.get(position).get("handle_status"))) {
				holder.statusIcon
						.setImageResource(R.drawable.message_status_unhandle);
			} else {
				holder.statusIcon
						.setImageResource(R.drawable.message_status_handle);
			}

		}

		// When message_type is neither "1" nor "2", the icon keeps whatever state the recycled row
		// had.
		return convertView;
	}

	private class ViewHolder {
		ImageView statusIcon;
		TextView timeView;
		TextView titleView;
		TextView contentView;
		TextView authorView;
	}

}
