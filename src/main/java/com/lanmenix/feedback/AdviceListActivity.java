/*
 * Lists the user's feedback messages with paging, pull-to-refresh and keyword search. Type "1" or
 * "2" lists messages they posted, and Type "3" lists messages pending their handling. Every
 * request shares the page window pageStart..pageEnd and the total pages: reloadList and
 * performSearch reset them, onLoadMore advances them, and doRequest sends them. Request steps 1, 2
 * and 5 fetch own messages, pending messages and search results, and onRequestSuccess fills
 * adviceList through the helper before refreshing the adapter. Opening an item starts a detail
 * screen, and the list reloads when that screen returns a non-null Mark.
 */
package com.lanmenix.feedback;

import app.adapter.HandleRecordAdapter;
import app.common.LoginHelper;
import app.common.RequestBuilder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.lanmenix.easytong.BaseActivity;
import com.lanmenix.qinghailigong.R;
import com.lanmenix.widget.LoadableListView;

import app.callback.LoadMoreListener;
import app.common.listener.RequestCallback;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class AdviceListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        RequestCallback, LoadMoreListener, TextView.OnEditorActionListener, View.OnClickListener,
        TextWatcher, SearchView.OnQueryTextListener, PtrHandler {
    private String messageType, accountNo;
    private ArrayList<HashMap<String, String>> adviceList;
    private LoadableListView listView;
    private HandleRecordAdapter listAdapter;
    /**
     * pages holds the AllRecSum value of the last reply, and paging stops once pageStart passes
     * it. pageEnd is inclusive and capped at pages.
     */
    private int pageStart = 0, pageEnd = 0, pages = 0;
    private int pageSize = 20;
    private PtrClassicFrameLayout refreshLayout;
    private LinearLayout searchLayout;
    private EditText searchEdit;
    private TextView searchButton;
    private Button clearButton;
    /**
     * True once a search reply has arrived. It routes onLoadMore to step 5 and makes closing the
     * search bar reload the normal list.
     */
    private boolean searchActive = false;
    private LoginHelper helper;

    private void initViews() {
        listView = findViewById(R.id.lv_advice);
        adviceList = new ArrayList<>();
        listAdapter = new HandleRecordAdapter(this, adviceList);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnLoadingListener(this);
        searchLayout = findViewById(R.id.search_layout);
        searchEdit = findViewById(R.id.et_search);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(this);
        clearButton = findViewById(R.id.bt_clear);
        searchButton = findViewById(R.id.bt_search);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        refreshLayout = this.findViewById(R.id.advice_list_refresh_layout);
        refreshLayout.setPtrHandler(this);

        switch (messageType) {
            case "1":
                helper.setTitle(getString(R.string.my_advice));
                break;
            case "2":
                helper.setTitle(getString(R.string.my_complain));
                break;
            case "3":
                helper.setTitle(getString(R.string.my_handle));
                break;
            default:
                break;
        }
    }

    /**
     * Resets the window to records 0..20 and clears the list at once, so old rows vanish before
     * the reply arrives. Types "1" and "2" share step 1 because doRequest passes messageType
     * inside the request, "3" uses step 2, and any other type loads nothing.
     */
    private void reloadList() {
        pageStart = 0;
        pageEnd = pageStart + pageSize;
        pages = 0;
        searchActive = false;
        adviceList.clear();
        listAdapter.notifyDataSetChanged();
        switch (messageType) {
            case "1":
                helper.startRequestThread(this, 1);
                break;
            case "2":
                helper.startRequestThread(this, 1);
                break;
            case "3":
                helper.startRequestThread(this, 2);
                break;
            default:
                break;
        }
    }

    private void toggleSearch() {
        // Opening the bar clears the previous query and focuses the field. Closing it reloads only
        // if search results had replaced the list.
        if (searchLayout.getVisibility() == View.GONE) {
            searchActive = false;
            searchLayout.setVisibility(View.VISIBLE);
            searchEdit.setText("");
            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.requestFocus();
            searchButton.setText(getString(R.string.cancel));
            // Asks the input method to toggle the soft keyboard so it appears for the newly
            // focused search field.
            InputMethodManager inputMethodManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(
                        0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            searchButton.setText(getString(R.string.search));
            searchLayout.setVisibility(View.GONE);
            if (searchActive) {
                searchActive = false;
                reloadList();
            }
        }
    }

    /**
     * A blank or whitespace-only query shows a hint and sends nothing. Otherwise the window resets
     * to the first page, and step 5 clears the old rows when its reply arrives because pageStart
     * is 0.
     */
    private void performSearch() {
        helper.hideKeyboard(searchEdit);
        if (!searchEdit.getText().toString().trim().isEmpty()) {
            pageStart = 0;
            pageEnd = pageStart + pageSize;
            pages = 0;
            helper.showProgressDialog();
            helper.startRequestThread(this, 5);
        } else {
            helper.showToast(getString(R.string.et_hint_content));
        }
    }

    @Override
    public void onRequestSuccess(int step) {
        // While pull-to-refresh is running, the reply replaces the list contents instead of adding
        // to them.
        if (refreshLayout.isRefreshing()) {
            adviceList.clear();
        }
        switch (step) {
            case 1:
                // The total record count comes from AllRecSum and drives the paging bounds checked
                // in onLoadMore.
                pages = Integer.parseInt(helper.getRemoteValue(
                        "GetSpitMessages", "AllRecSum"));
                helper.loadRequestList("GetSpitMessages", adviceList);
                // The toast shows only when the list is still empty after loading, that is, when
                // the account has no records at all.
                if (adviceList.size() == 0) {
                    helper.showToast(getString(R.string.no_advice_data));
                    listView.finishLoading();
                    break;
                }
                break;
            case 2:
                pages = Integer.parseInt(helper.getRemoteValue("GetPendingSpitMessages",
                        "AllRecSum"));
                helper.loadRequestList("GetPendingSpitMessages", adviceList);
                if (adviceList.size() == 0) {
                    helper.showToast(getString(R.string.no_handle_data));
                    listView.finishLoading();
                    break;
                }
                break;
            case 5:
                helper.dismissProgressDialog();
                // The first search page replaces the list, while later pages requested by
                // onLoadMore have pageStart above 0 and are added to it.
                if (pageStart == 0) {
                    adviceList.clear();
                }
                pages = Integer.parseInt(helper.getRemoteValue(
                        "querySpitMessageByCondition", "AllRecSum"));
                if (pages == 0) {
                    helper.showToast(getString(R.string.no_search_data));
                    searchActive = false;
                }
                searchActive = true;
                helper.loadRequestList("querySpitMessageByCondition",
                        adviceList);
                break;
            default:
                break;
        }
        // Runs for every step, so the adapter updates and both the refresh header and the
        // load-more footer stop.
        listAdapter.notifyDataSetChanged();
        refreshLayout.refreshComplete();
        listView.finishLoading();
    }

    @Override
    public boolean doRequest(int step) {
        boolean success = false;
        String params;
        switch (step) {
            case 1:
                // The window bounds and the last known total are sent as strings with the list
                // type and account.
                params = RequestBuilder.getSpitMessages(messageType, accountNo,
                        pageStart + "", pageEnd + "", pages + "");
                success = helper.postLegacyTo("http://feedback.example/web_app/",
                        "GetSpitMessages", params);
                break;
            case 2:
                params = RequestBuilder.getPendingSpitMessages(accountNo, pageStart + "",
                        pageEnd + "", pages + "");
                success = helper.postLegacyTo("http://feedback.example/web_app/",
                        "GetPendingSpitMessages", params);
                break;
            case 5:
                // The query is read again and trimmed at request time, so it matches what
                // performSearch validated.
                String searchContent = searchEdit.getText().toString().trim();
                params = RequestBuilder.querySpitMessageByCondition(accountNo, searchContent,
                        pageStart + "", pageEnd + "", pages + "");
                success = helper.postLegacyTo("http://feedback.example/web_app/",
                        "querySpitMessageByCondition", params);
                break;
            default:
                break;
        }
        return success;
    }

    @Override
    public void onRequestFailure(int step) {
        // Only step 5 also closes a progress dialog, since only performSearch opened one. Every
        // failure still ends the refresh and loading indicators below.
        switch (step) {
            case 1:
                helper.showDefaultMessage();
                break;
            case 2:
                helper.showDefaultMessage();
                break;
            case 5:
                helper.showDefaultMessage();
                helper.dismissProgressDialog();
                break;
            default:
                break;
        }
        refreshLayout.refreshComplete();
        listView.finishLoading();
    }

    @Override
    public void onLoadMore() {
        // next page window, capped at the total record count
        pageStart = pageEnd + 1;
        // With pages 35 and a page size of 20: the first load covers 0..20, the next sets
        // pageStart 21 and pageEnd 40, which is capped to 35. The third call gets pageStart 36,
        // which is above 35, so it stops without a request.
        if (pageStart > pages) {
            listView.finishLoading();
            return;
        }
        pageEnd += pageSize;
        if (pageEnd > pages)
            pageEnd = pages;
        // In search mode the next page continues the same query through step 5 instead of the
        // normal list.
        if (searchActive) {
            helper.startRequestThread(this, 5);
            return;
        }
        switch (messageType) {
            case "1":
                helper.setTitle(getString(R.string.my_advice));
                helper.startRequestThread(this, 1);
                break;
            case "2":
                helper.setTitle(getString(R.string.my_complain));
                helper.startRequestThread(this, 1);
                break;
            case "3":
                helper.setTitle(getString(R.string.my_handle));
                helper.startRequestThread(this, 2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 3 and 4 match the startActivityForResult calls in onItemClick. The list reloads
        // from the first page only when the returned intent carries a non-null Mark.
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    if (data == null)
                        return;
                    String flag = data.getStringExtra("Mark");
                    if (flag == null)
                        return;
                    reloadList();
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    if (data == null)
                        return;
                    String flag = data.getStringExtra("Mark");
                    if (flag == null)
                        return;
                    reloadList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Ignores rapid repeated taps so one row does not open two detail screens.
        if (helper.isFastClick())
            return;
        // The MessageNum of the tapped row identifies the message to whichever detail screen
        // opens.
        String messageNum = adviceList.get(position).get("MessageNum");
        switch (messageType) {
            case "1":
            case "2":
                Intent intent = new Intent(AdviceListActivity.this,
                        AdviceDetailActivity.class);
                intent.putExtra("Type", messageType);
                intent.putExtra("MessageNum", messageNum);
                startActivityForResult(intent, 3);
                break;
            case "3":
                Intent it = new Intent(AdviceListActivity.this,
                        HandleDetailActivity.class);
                it.putExtra("MessageNum", messageNum);
                startActivityForResult(it, 4);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's search action runs the same search as submitting the query, and other
        // editor actions keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button is shown only while the field holds non-blank text.
        if (searchEdit.getText().toString().trim().isEmpty()) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The search button both opens and closes the bar, and its label alternates between search
        // and cancel.
        switch (v.getId()) {
            case R.id.bt_search:
                this.toggleSearch();
                break;
            case R.id.bt_clear:
                searchEdit.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_list);
        helper = new LoginHelper(this);
        accountNo = helper.getDataValue("/eusp-unify-terminal/app-user/userInfo", "etong_acc_no");
        Intent intent = getIntent();
        // messageType must be set before initViews and reloadList, since both switch on it.
        messageType = intent.getStringExtra("Type");
        initViews();
        reloadList();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh starts only when the list content is scrolled to the top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A refresh is a full reload from the first page, which also drops search mode.
        reloadList();
    }
}
