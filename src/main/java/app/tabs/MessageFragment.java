package app.tabs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanmenix.easytong.AccountLogin;
import com.lanmenix.qinghailigong.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.MessagePagerAdapter;
import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.ToastUtil;
import app.common.listener.RequestCallback;
import callback.PageShownListener;

/**
 * Main's second tab: a pager with one page of message categories per message type (1 notices,
 * 2 my appeals), each category with its unread count. The categories are asked for again every
 * time the tab comes to the front, so counts lowered by reading show at once.
 */
public class MessageFragment extends Fragment implements View.OnClickListener, RequestCallback, PageShownListener {

    private static final String TYPE_LIST = "/eusp-terminal-message/message-collect/getMessageTypeList";

    private LoginHelper client;
    private View rootView;
    private ViewPager pager;
    private TextView[] tabViews;
    private MessagePagerAdapter pagerAdapter;
    private ArrayList<ArrayList<HashMap<String, String>>> pages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = new LoginHelper(getActivity());
        pages = new ArrayList<>();
        pages.add(new ArrayList<HashMap<String, String>>());
        pages.add(new ArrayList<HashMap<String, String>>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.message_tab, container, false);
            tabViews = new TextView[]{rootView.findViewById(R.id.message_tab_notice), rootView.findViewById(R.id.message_tab_appeal)};
            for (TextView tab : tabViews) {
                tab.setOnClickListener(this);
            }
            pager = rootView.findViewById(R.id.message_pager);
            pagerAdapter = new MessagePagerAdapter(getActivity(), pages);
            // The adapter tells this tab which page is in front as soon as the pager lays out.
            pagerAdapter.setListener(this);
            pager.setAdapter(pagerAdapter);
        }
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        client.startRequestThread(this, 1);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViews.length; i++) {
            if (v == tabViews[i]) {
                pager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onPageShown(int position, String extra) {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(i == position ? Color.rgb(173, 72, 126) : Color.GRAY);
        }
    }

    /** Request 1 asks for the notice categories, request 2 for the appeal categories. */
    @Override
    public boolean doRequest(int requestId) {
        String params = RequestBuilder.messageTypeParams(String.valueOf(requestId));
        return client.postEncrypted("https://ecard.campus.example/tpi/", TYPE_LIST, params);
    }

    @Override
    public void onRequestSuccess(int requestId) {
        if (!isAdded()) {
            return;
        }
        ArrayList<HashMap<String, String>> page = pages.get(requestId - 1);
        page.clear();
        client.loadDataList(TYPE_LIST, page);
        if (requestId == 1) {
            // One request at a time: both answers are kept under the same path.
            client.startRequestThread(this, 2);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestFailure(int requestId) {
        if (!isAdded()) {
            return;
        }
        if ("100041".equals(client.getCode(TYPE_LIST))) {
            startActivity(new Intent(getActivity(), AccountLogin.class));
        } else {
            ToastUtil.showToast(client.getMessage(TYPE_LIST));
        }
    }
}
