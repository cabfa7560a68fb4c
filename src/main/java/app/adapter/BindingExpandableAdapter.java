/*
 * Binds the child rows of an expandable list with its own loop instead of the base class binding:
 * each child map's values are written by key into the views whose ids are listed in childTo. Group
 * rows are still created and bound by the platform's simple expandable-list adapter. The
 * constructor keeps its own references to the child data and the from/to arrays because
 * getChildView reads them on every call.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class BindingExpandableAdapter extends SimpleExpandableListAdapter {

    private List<? extends List<? extends Map<String, ?>>> childItems;
    private String[] childFrom;
    private int[] childTo;

    public BindingExpandableAdapter(Context context,
                                    List<? extends Map<String, ?>> groupData, int groupLayout,
                                    String[] groupFrom, int[] groupTo,
                                    List<? extends List<? extends Map<String, ?>>> childItems,
                                    int childLayout, String[] childFrom, int[] childTo) {
        super(context, groupData, groupLayout, groupFrom, groupTo, childItems, childLayout,
                childFrom, childTo);
        this.childItems = childItems;
        this.childFrom = childFrom;
        this.childTo = childTo;
    }

    /**
     * Walks the to array and reads the value under the matching from key, so from must be at least
     * as long as to. Text views get the value as a string. Image views get it parsed as a decimal
     * resource id, so a non-numeric value throws NumberFormatException. Ids not found in the row,
     * and views of other types, are skipped.
     */
    private void bindView(View view, Map<String, ?> data, String[] from, int[] to) {
        int len = to.length;
        for (int i = 0; i < len; i++) {
            View v = view.findViewById(to[i]);
            if (v != null) {
                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    tv.setText((String) data.get(from[i]));
                } else if (v instanceof ImageView) {
                    ImageView img = (ImageView) v;
                    String path = (String) data.get(from[i]);
                    img.setImageResource(Integer.parseInt(path));
                }
            }
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; otherwise the base class builds a new child
        // row.
        if (convertView == null) {
            convertView = newChildView(isLastChild, parent);
        }
        // Every call rebinds all mapped views, so a recycled row never keeps a previous child's
        // values for the mapped ids.
        bindView(convertView, childItems.get(groupPosition).get(childPosition),
                childFrom, childTo);
        return convertView;
    }
}
