/*
 * Service search screen. Typing a keyword posts an app-search request on a background request
 * thread and shows the server result in a ListView. Tapping a recommended or history chip instead
 * filters the locally stored service list by name. History lives in the SQLite table searchHis,
 * column HisSearch: it is read into historyList, written on each result tap without duplicates,
 * and emptied by the clear button. searchResults is one list shared by the ListView adapter and
 * the service presenter, so every path clears and refills it in place and then notifies the
 * adapter.
 */
package com.lanmenix.easytong;

import app.adapter.SearchResultAdapter;
import app.adapter.TextListAdapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.GridSpacingDecoration;

import com.lanmenix.qinghailigong.R;

import app.common.listener.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import app.common.ApiConstants;
import app.common.DatabaseHelper;
import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.TextUtil;
import app.common.ToastUtil;
import app.common.ServiceListPresenter;

public class Search extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextWatcher,
        RequestCallback {
    private ListView resultList;
    private LinearLayout noResultView;
    private SearchResultAdapter resultAdapter;
    /**
     * Shared by resultAdapter and by the ServiceListPresenter built on each tap, so it is changed
     * in place and never reassigned.
     */
    private ArrayList<HashMap<String, String>> searchResults;
    private ArrayList<HashMap<String, String>> historyList;
    private ArrayList<HashMap<String, Object>> extraList;
    private ArrayList<HashMap<String, String>> commonList;
    private TextListAdapter historyAdapter;
    private TextListAdapter commonAdapter;
    private EditText searchInput;
    /**
     * Trimmed input text, set by afterTextChanged and read by doRequest when it builds the search
     * request.
     */
    private String keyword;
    private LoginHelper helper;
    private ServiceListPresenter serviceOpener;
    private LinearLayout clearButton;

    /**
     * Deletes every row of searchHis, then reloads the now empty list and refreshes the history
     * grid.
     */
    private void clearHistory() {
        SQLiteDatabase database = openDatabase(this, false);
        database.delete("searchHis", null, null);
        database.close();
        loadHistory();
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new DatabaseHelper on every call; the caller closes the database it returns.
     */
    private SQLiteDatabase openDatabase(Context context, boolean isWrite) {
        SQLiteOpenHelper sqLiteOpenHelper = new DatabaseHelper(context);
        if (isWrite) {
            return sqLiteOpenHelper.getWritableDatabase();
        } else {
            return sqLiteOpenHelper.getReadableDatabase();
        }
    }

    /**
     * Clears and refills the same historyList instance that historyAdapter holds. On no rows, or
     * on an exception, the list stays empty. The cursor and the database are closed on every path.
     */
    private void loadHistory() {
        historyList.clear();
        SQLiteDatabase database = openDatabase(this, false);
        Cursor cursor = null;
        try {
            cursor = database.query("searchHis", new String[]{"HisSearch"},
                    null, null, null, null, null);
            // This early return closes both handles itself, so the shared close at the end is not
            // reached.
            if (cursor.getCount() == 0) {
                cursor.close();
                database.close();
                return;
            }
            HashMap<String, String> map;
            int columnCount = cursor.getColumnCount();
            if (cursor.moveToFirst()) {
                do {
                    map = new HashMap<>();
                    for (int i = 0; i < columnCount; i++) {
                        // Only HisSearch is selected, so the inner loop runs once and each map
                        // holds a single HisSearch entry.
                        map.put(cursor.getColumnName(i), cursor.getString(cursor.getColumnIndex("HisSearch")));
                    }
                    historyList.add(map);
                }
                while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
        }
        database.close();
    }

    /**
     * Inserts searchWord only when no row matches it exactly. Saving the same service name twice
     * therefore leaves one row.
     */
    private void saveHistory(String searchWord) {
        SQLiteDatabase database = openDatabase(this, true);
        Cursor cursor = database.query("searchHis",
                new String[]{"HisSearch"}, "HisSearch=?",
                new String[]{searchWord}, null, null, null, null);
        if (cursor.getCount() != 0) {
            cursor.close();
            database.close();
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("HisSearch", searchWord);
        database.insert("searchHis", null, contentValues);
        cursor.close();
        database.close();
    }

    /**
     * Local filter used by the chip taps. An empty word hides the list. Otherwise an entry is kept
     * when its service_name contains the word and its Type parses to 1. Example: the word "card"
     * keeps {service_name "Campus card", Type "1"} but drops the same name with Type "2" or with
     * an empty Type.
     */
    private void searchServices(String searchWord) {
        if ("".equals(searchWord)) {
            resultList.setVisibility(View.GONE);
            return;
        }
        searchResults.clear();
        ArrayList<HashMap<String, String>> allApps = new ArrayList<>();
        helper.loadServiceList("/eusp-terminal-management/api/v2/getServiceInfoDetailByTerminalRole", allApps);
        for (HashMap<String, String> serviceInfo : allApps) {
            String serviceName = serviceInfo.get("service_name");
            String appType = serviceInfo.get("Type");
            if (serviceName.contains(searchWord)) {
                if (!TextUtil.isEmpty(appType)) {
                    if (Integer.parseInt(appType) == 1) {
                        searchResults.add(serviceInfo);
                    }
                }
            }
        }
        // With no match the list is hidden rather than shown empty.
        if (searchResults.size() > 0){
            resultList.setVisibility(View.VISIBLE);
            resultAdapter.notifyDataSetChanged();
        } else {
            resultList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestSuccess(int requestCode) {
        // Request 1 replaces the results with the stored selectFroAppSearch data list; other codes
        // do nothing.
        switch (requestCode) {
            case 1:
                searchResults.clear();
                helper.loadDataList("/eusp-terminal-management/api/v2/selectFroAppSearch", searchResults);
                if (searchResults.size() > 0){
                    resultList.setVisibility(View.VISIBLE);
                    resultAdapter.notifyDataSetChanged();
                } else {
                    resultList.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Request 1 reads login_token from the stored login response and posts the keyword with
     * ApiConstants.SEARCH_PARAM. The returned flag is false for any other code.
     */
    @Override
    public boolean doRequest(int requestCode) {
        boolean isSuccess = false;
        String loginToken;
        String reqMsg;
        switch (requestCode) {
            case 1:
                loginToken = helper.getDataValue("/eusp-unify-terminal/app-user/login", "login_token");
                reqMsg = RequestBuilder.buildAppSearchRequest(keyword, ApiConstants.SEARCH_PARAM, loginToken);
                isSuccess = helper.postJson("https://campus-card.example/tpi/", "/eusp-terminal-management/api/v2/selectFroAppSearch", reqMsg);
                break;
        }
        return isSuccess;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit that leaves non-blank text starts a new request, so typing "ab" runs two.
        // Text made only of spaces trims to empty; that empties the results but keeps the list
        // visible.
        keyword = searchInput.getText().toString().trim();
        if ("".equals(keyword)) {
            searchResults.clear();
            resultList.setVisibility(View.VISIBLE);
            resultAdapter.notifyDataSetChanged();
            return;
        }
        helper.startRequestThread(this, 1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Shows the helper's stored message for the search endpoint as a toast.
     */
    @Override
    public void onRequestFailure(int requestCode) {
        switch (requestCode) {
            case 1:
                ToastUtil.showToast(helper.getMessage("/eusp-terminal-management/api/v2/selectFroAppSearch"));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The back title closes the screen, and the clear area deletes the search history.
        switch (v.getId()) {
            case R.id.title_back:
                this.finish();
                break;
            case R.id.search_ll_clear:
                clearHistory();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        helper = new LoginHelper(this);
        searchResults = new ArrayList<>();
        extraList = new ArrayList<>();
        commonList = new ArrayList<>();
        historyList = new ArrayList<>();
        TextView closeView = findViewById(R.id.title_back);
        clearButton = findViewById(R.id.search_ll_clear);
        clearButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        searchInput = findViewById(R.id.search_et);
        searchInput.addTextChangedListener(this);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        resultList = findViewById(R.id.search_lv);
        resultList.setOnItemClickListener(this);
        noResultView = findViewById(R.id.search_ll_none);
        RecyclerView commonRecycler = findViewById(R.id.search_rv_common);
        RecyclerView historyRecycler = findViewById(R.id.search_rv_his);
        // Recommended services come from stored getRecommendService data. Both lists are filled
        // before the adapters are built around them.
        helper.loadDataList("/eusp-terminal-management/api/getRecommendService", commonList);
        loadHistory();
        commonAdapter = new TextListAdapter(this, commonList,
                R.layout.search_common_item,
                new String[]{"service_name"},
                new int[]{R.id.search_tv_common_item});
        historyAdapter = new TextListAdapter(this, historyList,
                R.layout.search_his_item, new String[]{"HisSearch"},
                new int[]{R.id.search_tv_his_item});
        commonRecycler.setAdapter(commonAdapter);
        historyRecycler.setAdapter(historyAdapter);
        // Both chip grids use 4 columns with 4 dp spacing.
        GridLayoutManager commonLayoutManager = new GridLayoutManager(this, 4);
        GridLayoutManager historyLayoutManager = new GridLayoutManager(this, 4);
        commonRecycler.setLayoutManager(commonLayoutManager);
        commonRecycler.addItemDecoration(new GridSpacingDecoration(4, LoginHelper.dp2px(this, 4.0F), LoginHelper.dp2px(this, 4.0F)));
        historyRecycler.setLayoutManager(historyLayoutManager);
        historyRecycler.addItemDecoration(new GridSpacingDecoration(4, LoginHelper.dp2px(this, 4.0F), LoginHelper.dp2px(this, 4.0F)));
        // The chip listeners read the position from the clicked view's tag, which must hold an
        // Integer.
        View.OnClickListener commonClickListener = new CommonClickListener();
        commonAdapter.setClickListener(commonClickListener);
        View.OnClickListener historyClickListener = new HistoryClickListener();
        historyAdapter.setClickListener(historyClickListener);
        resultAdapter = new SearchResultAdapter(this, searchResults,
                R.layout.search_item, new String[]{"app_icon_url", "service_name"},
                new int[]{R.id.search_result_img, R.id.search_result_name});
        resultList.setAdapter(resultAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The presenter gets the same list as the ListView, so position indexes the entry that was
        // tapped.
        saveHistory(searchResults.get(position).get("service_name"));
        // A new presenter is built for every tap over the current results.
        serviceOpener = new ServiceListPresenter(this, searchResults);
        serviceOpener.onServiceSelected(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchInput.requestFocus();
        // A new Timer runs every resume. It shows the keyboard 500 ms after focus is requested,
        // then ends its thread.
        final Timer timer = new Timer();
        // The Timer thread calls helper.showKeyboard, then cancels itself.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                helper.showKeyboard(searchInput);
                timer.cancel();
            }
        }, 500);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * A history chip searches its stored word with the local filter, not through the server
     * request.
     */
    private class HistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            String searchWord = historyList.get(position).get("HisSearch");
            searchServices(searchWord);
        }
    }

    /**
     * A recommended chip uses its service_name as the local search word.
     */
    private class CommonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            String searchWord = commonList.get(position).get("service_name");
            searchServices(searchWord);
        }
    }
}
