/*
 * Shows a RecyclerView list of single text rows built from string maps, with the layout, the key
 * and the text view id supplied by the caller. Only the first entry of from and of to is used.
 * Every row's text view carries its position as a tag and shares one click listener, so the
 * listener finds the tapped row by reading that tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class TextListAdapter extends RecyclerView.Adapter {

    private class TextHolder extends RecyclerView.ViewHolder {
        /**
         * Set in onCreateViewHolder, not in the constructor.
         */
        TextView textView;

        private TextHolder(View view) {
            super(view);
        }
    }

    private ArrayList<HashMap<String, String>> items;
    private LayoutInflater inflater;
    private int layoutRes;
    private String[] from;
    private int[] to;
    private View.OnClickListener clickListener;

    public TextListAdapter(Context context, ArrayList<HashMap<String, String>> items, int resource, String[] from, int[] to) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        layoutRes = resource;
        this.from = from;
        this.to = to;
    }

    /**
     * Applied when rows are bound, so rows already bound keep the previous listener until they are
     * bound again. With a null listener, rows get no click handler.
     */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextHolder textHolder = (TextHolder) holder;
        TextView tv = textHolder.textView;
        tv.setText(items.get(position).get(from[0]));
        tv.setTag(position);
        tv.setOnClickListener(clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(layoutRes, parent, false);
        TextHolder holder = new TextHolder(v);
        // The layout must contain the view with id to[0], because onBindViewHolder uses it without
        // a check.
        holder.textView = v.findViewById(to[0]);
        return holder;
    }

}
