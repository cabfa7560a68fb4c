/*
 * Turns a list of pages, each a list of message-category rows, into swipeable pages, each with its
 * own list view and MessageCategoryAdapter. notifyDataSetChanged and getItemPosition work together
 * so the pager rebuilds every page after the data changes. Tapping a category row starts the
 * MessageExpanded screen for that category. Whenever a page is set as the primary item, the
 * registered PageShownListener receives its position.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.lanmenix.easytong.MessageExpanded;
import com.lanmenix.qinghailigong.R;

import java.util.ArrayList;
import java.util.HashMap;

import callback.PageShownListener;

public class MessagePagerAdapter extends PagerAdapter {

    /**
     * Number of getItemPosition calls still to answer with POSITION_NONE; notifyDataSetChanged
     * sets it.
     */
    private int pendingReloads = 0;
    private ArrayList<ArrayList<HashMap<String, String>>> pages;
    private Context context;
    /**
     * These two fields hold only the most recently instantiated page's adapter and list. Each page
     * keeps its own through its ListView and click listener.
     */
    private MessageCategoryAdapter categoryAdapter;
    private ArrayList<HashMap<String, String>> currentItems;
    private PageShownListener listener;

    public MessagePagerAdapter(Context context, ArrayList<ArrayList<HashMap<String, String>>> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((View) object));
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // After a refresh the pager asks this for each page it holds, and POSITION_NONE makes it
        // destroy and re-instantiate that page. With 3 pages, notifyDataSetChanged sets the
        // counter to 3, so the next 3 calls return POSITION_NONE and later calls fall back to the
        // default answer.
        if (pendingReloads > 0) {
            pendingReloads--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh view is inflated for every page, so nothing from a destroyed page carries over.
        View view = LayoutInflater.from(context).inflate(R.layout.messages_fragment, container, false);
        ListView listView = view.findViewById(R.id.messages_lv);
        LinearLayout llBlank = view.findViewById(R.id.message_ll_blank);
        currentItems = pages.get(position);
        // An empty page hides the list and shows the blank layout instead; the adapter is still
        // attached.
        if (currentItems.size() == 0) {
            listView.setVisibility(View.GONE);
            llBlank.setVisibility(View.VISIBLE);
        }
        categoryAdapter = new MessageCategoryAdapter(context, currentItems);
        listView.setAdapter(categoryAdapter);
        // The listener captures this page's own row list, so clicks read the right page even after
        // other pages are instantiated.
        listView.setOnItemClickListener(new MessageItemClickListener(currentItems));
        view.setTag(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        // This must run before the superclass call, which triggers the getItemPosition queries
        // that use up this count.
        pendingReloads = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The listener is called without a null check, so setListener must be called before the
        // pager lays out its pages. The pager may call this more than once for the same page.
        listener.onPageShown(position, "");
    }

    public void setListener(PageShownListener listener) {
        this.listener = listener;
    }

    private class MessageItemClickListener implements AdapterView.OnItemClickListener {
        private ArrayList<HashMap<String, String>> items;

        private MessageItemClickListener(ArrayList<HashMap<String, String>> items) {
            this.items = items;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The category name becomes the screen title and the row's message_type value is sent
            // as appId. The separate messageType extra comes from the row's messageType key.
            String categoryName = items.get(position).get("message_type_name");
            String categoryId = items.get(position).get("message_type");
            Intent intent = new Intent(context, MessageExpanded.class);
            intent.putExtra("Title", categoryName);
            intent.putExtra("messageType", items.get(position).get("messageType"));
            intent.putExtra("appId", categoryId);
            context.startActivity(intent);
        }
    }
}
