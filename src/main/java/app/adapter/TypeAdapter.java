/*
 * Binds each category map into a RecyclerView cell whose layout and check box id the caller
 * supplies. The check box is looked up once per cell in onCreateViewHolder and kept by TypeHolder.
 * Each bind then sets its text, its tag and the shared click listener. A listener set later
 * reaches only cells bound after that.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The feedback categories as a grid of check boxes: each box shows MessageCategoryName and
 * carries MessageCategoryID as its tag. Clicks go to the item click listener.
 */
public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.TypeHolder> {
    private final LayoutInflater inflater;
    private final ArrayList<HashMap<String, String>> types;
    private final int layoutId;
    /**
     * Only the first id is read, and it must name a CheckBox inside layoutId.
     */
    private final int[] viewIds;
    private View.OnClickListener itemClickListener;

    public TypeAdapter(Context context, ArrayList<HashMap<String, String>> types, int layoutId, int[] viewIds) {
        this.inflater = LayoutInflater.from(context);
        this.types = types;
        this.layoutId = layoutId;
        this.viewIds = viewIds;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, because RecyclerView adds the view itself.
        View view = inflater.inflate(layoutId, parent, false);
        return new TypeHolder(view, view.findViewById(viewIds[0]));
    }

    @Override
    public void onBindViewHolder(@NonNull TypeHolder holder, int position) {
        HashMap<String, String> type = types.get(position);
        holder.checkBox.setText(type.get("MessageCategoryName"));
        // The id travels as the tag, so the click listener can tell from the clicked view which
        // category was tapped.
        holder.checkBox.setTag(type.get("MessageCategoryID"));
        holder.checkBox.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    static class TypeHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        TypeHolder(View itemView, CheckBox checkBox) {
            super(itemView);
            this.checkBox = checkBox;
        }
    }
}
