/*
 * Shows every service in a four-column vertical grid split into sections, a five-slot main page
 * row and a recently used grid, with a horizontal strip of radio tabs kept in step with the
 * section grid. Entries in serviceList whose Type is "0" are section headers, and each becomes a
 * tab tagged with its index in that list. Checking a tab scrolls the grid so that header reaches
 * the top, and scrolling the grid selects the tab of the section at the top. On every resume two
 * requests refresh the recently used and main page lists, and their ids 1 and 2 tie doRequest to
 * the two result callbacks.
 */
package com.lanmenix.easytong;

import app.adapter.HomeServiceAdapter;
import app.adapter.MyServiceAdapter;
import app.adapter.HomeIconAdapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.qinghailigong.R;

import app.common.listener.RequestCallback;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.common.ApiConstants;
import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.ServiceListPresenter;
import app.common.ToastUtil;

public class AllItem extends BaseActivity implements RequestCallback {

    private RecyclerView gridList, mainPageList;

    private LoginHelper helper;

    private GridLayoutManager gridLayoutManager;

    private HomeIconAdapter usedAdapter;

    private MyServiceAdapter mainPageAdapter;

    private RadioGroup tabGroup;

    private HorizontalScrollView tabScroll;

    /**
     * Tab names in the same order as the RadioButtons in tabGroup, so an index here is also a
     * child index there; selectTab relies on this.
     */
    private List<String> tabNames = new ArrayList<>();

    /**
     * Name of the selected tab; the check listener and selectTab compare against it so a tab that
     * is already current is not acted on again.
     */
    private String currentTab;

    /**
     * Cached average tab width in pixels; 0 means it has not been measured yet.
     */
    private int tabWidth = 0;

    private int pendingScrollPosition = 0;

    /**
     * Set when a smooth scroll to a header starts; the scroll listener finishes the alignment once
     * scrolling stops.
     */
    private boolean pendingScroll = false;

    /**
     * True while the grid is dragging or settling; only then does onScrolled move the tab
     * selection.
     */
    private boolean userScrolling = false;

    /**
     * serviceList holds headers and services in grid order; usedServices is shared with
     * usedAdapter and statsLogger, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<HashMap<String, String>> serviceList = new ArrayList<>(), usedServices = new ArrayList<>();

    private ArrayList<HashMap<String, String>> mainPageServices = new ArrayList<>();

    private ServiceListPresenter statsLogger;

    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.all_item_back:
                finish();
                break;
            // 搜索框
            case R.id.all_item_search:
                if (helper.isLoggedIn()) {
                    // The search event is logged only for logged-in users; the search screen opens
                    // either way.
                    statsLogger.logEvent(ApiConstants.ALL_SEARCH_KEY, ApiConstants.ALL_SEARCH_VALUE);
                }
                startActivity(new Intent(this, Search.class));
                break;
            // 编辑
            case R.id.all_item_edit:
                startActivity(new Intent(this, ServicesEdit.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_item);
        helper = new LoginHelper(this);
        helper.setTitle("全部应用");

        // statsLogger gets the same usedServices list the used grid shows, and below it also
        // handles that grid's item clicks.
        statsLogger = new ServiceListPresenter(this, usedServices);

        gridList = findViewById(R.id.all_item_grid);
        mainPageList = findViewById(R.id.all_item_main_page_app);

        gridLayoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        gridList.setLayoutManager(gridLayoutManager);

        // Fills serviceList through the helper for this path; the grid adapter and buildTabs below
        // read that same list.
        helper.loadServiceList("/eusp-terminal-management/api/v2/getServiceInfoDetailByTerminalRole", serviceList);

        //set up main page adapter
        GridLayoutManager mainPageLayoutManager = new GridLayoutManager(this, 5, GridLayoutManager.HORIZONTAL, false);
        // Five rows laid out horizontally, matching the cap of five entries in
        // loadMainPageServices.
        mainPageList.setLayoutManager(mainPageLayoutManager);
        mainPageAdapter = new MyServiceAdapter(this, mainPageServices);
        mainPageList.setAdapter(mainPageAdapter);
        loadMainPageServices();

        HomeServiceAdapter adapter = new HomeServiceAdapter(this, serviceList);
        gridList.setAdapter(adapter);
        // Keeps the tab strip in step with the grid and completes smooth scrolls started from a
        // tab.
        gridList.addOnScrollListener(scrollListener);

        GridView used = findViewById(R.id.all_item_used);
        usedAdapter = new HomeIconAdapter(this, usedServices, R.layout.home_item,
                new String[]{"service_name", "Icon"}, new int[]{R.id.home_item_name, R.id.home_item_icon});
        used.setAdapter(usedAdapter);
        used.setOnItemClickListener(statsLogger);

        tabScroll = findViewById(R.id.all_item_scroll_tab);
        tabGroup = findViewById(R.id.all_item_rg_tab);
        // Runs after tabGroup is found and serviceList is filled, since it adds one tab per header
        // entry.
        buildTabs();
    }

    /**
     * 构建tab
     */
    private void buildTabs() {
        try {
            if (serviceList != null && serviceList.size() > 0) {
                int padding = LoginHelper.dp2px(this, 10);
                int size = serviceList.size();
                for (int i = 0; i < size; i++) {
                    HashMap<String, String> map = serviceList.get(i);
                    // Each header entry gets a tab whose tag is the entry's index in serviceList,
                    // which is also its adapter position in gridList.
                    if (map.get("Type").equals("0")) {
                        currentTab = map.get("service_name");
                        tabNames.add(currentTab);
                        RadioButton tab = new RadioButton(this);
                        tab.setPadding(padding, 0, padding, 0);
                        // The radio circle and default background are removed; the selected look
                        // comes from the bg_block_text color states and the bg_block_tab drawable
                        // under the text.
                        tab.setButtonDrawable(null);
                        tab.setBackground(null);
                        tab.setGravity(Gravity.CENTER);
                        tab.setText(currentTab);
                        tab.setTag(i);
                        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        try {
                        tab.setTextColor(getResources().getColorStateList(R.color.bg_block_text));
                        } catch(Exception e) {
                        	e.printStackTrace();
                        }
                        Drawable drawable = getResources().getDrawable(R.drawable.bg_block_tab);
                        tab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                        tab.setCompoundDrawablePadding(15);

                        tab.setOnCheckedChangeListener(tabCheckListener);
                        tabGroup.addView(tab);
                    }
                }
                // The loop leaves currentTab at the last header's name, so checking the first tab
                // here passes the listener's currentTab != title test whenever there are two or
                // more tabs.
                RadioButton check = (RadioButton) tabGroup.getChildAt(0);
                check.setChecked(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getTabWidth() {
        // Assumes equal-width tabs: a strip 1200 px wide with 6 tabs gives 200 px per step. Before
        // layout the width is 0, so nothing is cached and the next call measures again; an empty
        // group yields 0.
        if (tabWidth == 0) {
            if (tabGroup == null || tabGroup.getChildCount() == 0) {
                return tabWidth;
            }
            tabWidth = tabGroup.getWidth() / tabGroup.getChildCount();
        }
        return tabWidth;
    }

    private CompoundButton.OnCheckedChangeListener tabCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                int position = (int)buttonView.getTag();
                String title = buttonView.getText().toString();
                // RadioGroup also reports the tab being unchecked; only a newly checked tab that
                // differs from currentTab scrolls the grid to the header index stored in its tag.
                if (!currentTab.equals(title) && isChecked) {
                    currentTab = title;
                    scrollToTabIndex(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void scrollToTabIndex(int position) {

        int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
        int lastPosition = gridLayoutManager.findLastVisibleItemPosition();
        Logger.log("checked position:" + position);
        // Before the grid has laid out any item both positions are -1 and nothing scrolls.
        if (firstPosition != -1 && lastPosition != -1) {
            // Header at or above the first visible item: scrollToPosition jumps so it sits at the
            // top.
            if (position <= firstPosition) {
                Logger.log("scroll to first");
                gridLayoutManager.scrollToPosition(position);

            } else if (position >= lastPosition) {
                Logger.log("scroll to end");
                // Header at or below the last visible item: a smooth scroll stops once the item
                // just comes into view, so the target is remembered and the scroll listener lifts
                // it to the top when scrolling goes idle.
                pendingScroll = true;
                pendingScrollPosition = position;
                gridLayoutManager.smoothScrollToPosition(gridList, null, position);

            } else {
                // The header is already on screen, so scrolling by its top offset brings it to the
                // top; with items 0 to 11 visible and header 5 at 300 px, the grid scrolls down
                // 300 px.
                Logger.log("scroll to middle");
                int top = position - gridLayoutManager.findFirstVisibleItemPosition();
                if (top > 0 && top < serviceList.size()) {
                    View child = gridLayoutManager.findViewByPosition(position);
                    int scrollTop = child.getTop();
                    gridList.scrollBy(0, scrollTop);

                }
            }
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            try {
                // When the smooth scroll from scrollToTabIndex ends, the target header is moved up
                // by its remaining offset; if it is not laid out, nothing more happens.
                if (pendingScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pendingScroll = false;
                    View child = gridLayoutManager.findViewByPosition(pendingScrollPosition);
                    if (null != child) {
                        int top = child.getTop();
                        recyclerView.scrollBy(0, top);
                    }
                }
                // SETTLING is reported after a fling and also during the smooth scroll started by
                // scrollToTabIndex, so tab syncing runs in both cases.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    userScrolling = true;
                } else {
                    userScrolling = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (userScrolling) {
                // The section of the top item is the last header at or before it: with headers at
                // 0, 5 and 12 and item 7 on top, the loop over 0 to 7 ends on header 5. While item
                // 0 is on top no tab change is made.
                int position = gridLayoutManager.findFirstVisibleItemPosition();
                Logger.log("scroll position:" + position);
                if (position > 0) {
                    String title = "";
                    for (int i = 0; i < position + 1; i++) {
                        String type = serviceList.get(i).get("Type").toString();
                        Logger.log("type:" + type);
                        if (type.equals("0")) {
                            title = serviceList.get(i).get("service_name").toString();
                            Logger.log("newTab:" + title);
                        }
                    }
                    selectTab(title);
                }
            }
        }
    };

    private void selectTab(String newTab) {
        try {
            Logger.log("currentTab:" + currentTab);
            // Index lookups in tabNames double as child indexes in tabGroup.
            int currentPosition = tabNames.indexOf(currentTab);
            Logger.log("currentPosition:" + currentPosition);
            int targetPosition = tabNames.indexOf(newTab);
            Logger.log("targetPosition:" + targetPosition);
            currentTab = newTab;
            if (targetPosition != -1) {
                // The strip moves by the change in index times the tab width: from tab 1 to tab 3
                // with 200 px tabs it scrolls 400 px right, and moving back gives a negative
                // offset.
                int offset = (targetPosition - currentPosition) * getTabWidth();
                Logger.log("scroll x:" + offset);
                RadioButton rb = (RadioButton) tabGroup.getChildAt(targetPosition);
                // Detaching the listener keeps this programmatic check from calling
                // scrollToTabIndex and moving the grid the user is scrolling.
                rb.setOnCheckedChangeListener(null);
                rb.setChecked(true);
                rb.setOnCheckedChangeListener(tabCheckListener);
                tabScroll.scrollBy(offset, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request ids: 1 is "recently used" and 2 is main-page services. They must match the branches
     * in doRequest and onRequestFailure.
     */
    @Override
    public void onRequestSuccess(int method) {
        if (method == 1) {
            // 刷新“近期常用”
            usedServices.clear();
            helper.loadDataList("/eusp-terminal-management/fwjl/v2/grjqfwfwjl", usedServices);
            usedAdapter.notifyDataSetChanged();

        } else if (method == 2) {
            loadMainPageServices();
        }
    }

    private void loadMainPageServices(){
        // Cleared first so each refresh replaces the row instead of appending to it.
        mainPageServices.clear();
        ArrayList <HashMap <String , String>> savedServices = new ArrayList<>();
        helper.loadDataList("/eusp-terminal-management/syyysz/v2/getGrszsyyy",savedServices);
        if(savedServices.size() != 0) {
            // Copies at most the first five saved entries: 8 saved gives 5, 3 gives 3, and none
            // leaves the row empty.
            for(int i = 0;i < 5;i++) {
                if(savedServices.size() > i){
                    mainPageServices.add(savedServices.get(i));
                }
            }
        }
        mainPageAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean doRequest(int method) {
        String url, json;
        boolean result = false;
        if (method == 1) {
            // 获取近期常用
            url = "/eusp-terminal-management/fwjl/v2/grjqfwfwjl";
            // Both requests send the same body built from the login_token value of the login
            // response; they differ only in path, the same path their success and failure branches
            // read back.
            String token = helper.getDataValue("/eusp-unify-terminal/app-user/login", "login_token");
            json = RequestBuilder.buildTerminalToken(ApiConstants.TERMINAL_TYPE,token);
            result = helper.postEncrypted("https://card.campus.example/tpi/", url, json);
        }else if(method == 2){
            String token = helper.getDataValue("/eusp-unify-terminal/app-user/login", "login_token");
            json = RequestBuilder.buildTerminalToken(ApiConstants.TERMINAL_TYPE ,token);
            result = helper.postEncrypted("https://card.campus.example/tpi/","/eusp-terminal-management/syyysz/v2/getGrszsyyy",json);
        }
        return result;
    }

    @Override
    public void onRequestFailure(int method) {
        if (method == 1) {
            // 获取近期常用失败
            ToastUtil.showToast(helper.getMessage("/eusp-terminal-management/fwjl/v2/grjqfwfwjl"));
        } else if (method == 2) {
            ToastUtil.showToast(helper.getMessage("/eusp-terminal-management/syyysz/v2/getGrszsyyy"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, including returns from Search or ServicesEdit, so both lists are
        // refreshed then: request 1 for recently used, request 2 for the main page row.
        helper.startRequestThread(this, 1);
        helper.startRequestThread(this,2);
    }
}
