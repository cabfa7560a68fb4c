/*
 * Lists security questions, showing each question's text from the "mbwt" key. A row's content
 * block is hidden when its "isAdded" value is "1" and shown otherwise. Views are recycled through
 * a holder kept in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PasswordQuestionAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> items;
    private LayoutInflater inflater;
    private Context context;

    public PasswordQuestionAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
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
    public View getView(int pos, View convertView, ViewGroup parent) {
        PasswordQuestionHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.password_question_item, parent, false);
            holder = new PasswordQuestionHolder();
            holder.titleView = convertView.findViewById(R.id.pwd_question_item_name);
            holder.contentView = convertView.findViewById(R.id.pwd_question_item_content);
            convertView.setTag(holder);
        } else {
            holder = (PasswordQuestionHolder) convertView.getTag();
        }

        // Only the exact string "1" hides the content; null, "0" or any other value leaves it
        // visible. Both branches set visibility so a recycled row does not keep an earlier row's
        // state.
        if ("1".equals(items.get(pos).get("isAdded"))) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(items.get(pos).get("mbwt"));

        return convertView;
    }

    /**
     * Child views, found once when the row is inflated.
     */
    private class PasswordQuestionHolder {
        TextView titleView;
        LinearLayout contentView;
    }

}
