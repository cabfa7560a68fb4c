/*
 * Shows the user's service orders as a paged list and handles the per-row actions. reloadList
 * resets the paging window and clears the rows, and request 1 fetches rows from pageStart to
 * pageEnd into orderList. onLoadMore moves that window forward until it passes the reported total.
 * A row button either completes an in-progress order (request 2, under a cancellable progress
 * dialog) or opens the comment screen, and tapping a row opens the detail screen. A finished
 * completion or evaluation reloads from the first page, and ignoreResult lets a key press on the
 * dialog drop the next callback.
 */
package com.lanmenix.feedback;

import app.adapter.ServiceOrderAdapter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.lanmenix.easytong.BaseActivity;
import com.lanmenix.qinghailigong.R;
import com.lanmenix.widget.LoadableListView;

import app.callback.LoadMoreListener;
import app.listener.OrderActionListener;
import app.common.listener.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;

import app.common.LoginHelper;
import app.common.RequestBuilder;

/**
 * 我的服务
 */
public class ServicesListActivity extends BaseActivity implements AdapterView.OnItemClickListener, RequestCallback, OrderActionListener, DialogInterface.OnKeyListener, LoadMoreListener {
    private LoginHelper helper;
    private ArrayList<HashMap<String, String>> orderList;
    private ServiceOrderAdapter listAdapter;
    private LoadableListView listView;
    /**
     * pageStart and pageEnd are sent as the requested range, and totalCount comes from the
     * AllRecSum value of the last query.
     */
    private int pageStart = 0;
    private int pageEnd = 0;
    private int totalCount = 0;
    private int pageSize = 20;
    private ProgressDialog progressDialog;
    private HashMap<String, String> selectedOrder;
    /**
     * Set by onKey; the next success or failure callback, for either request, is dropped and the
     * flag cleared.
     */
    private boolean ignoreResult = false;

    private void dismissProgress(){
        if(progressDialog !=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
    private void initList() {
        listView = findViewById(R.id.lv_services);
        listAdapter = new ServiceOrderAdapter(this, this.orderList);
        listAdapter.setListener(this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnLoadingListener(this);
    }
    /**
     * The first window becomes 0 to 20. The rows are cleared and the adapter notified before the
     * request, so old rows vanish while the new page loads.
     */
    private void reloadList(){
        pageStart = 0;
        pageEnd = pageSize + pageStart;
        totalCount = 0;
        orderList.clear();
        listAdapter.notifyDataSetChanged();
        helper.startRequestThread(this, 1);
    }

    private void showProgress(){
        // The dialog is created once, cancellable and with this activity as its key listener;
        // later calls only show it again.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, getString(R.string.service_complete), getString(R.string.wait_for_complete), true, true);
            progressDialog.setOnKeyListener(this);
        }else if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    @Override
    public void onRequestSuccess(int requestCode) {
        if(ignoreResult){
            ignoreResult = false;
            return;
        }
        if(requestCode==1) {
            // totalCount bounds onLoadMore. The empty check covers the whole list, so a later page
            // with no rows after earlier ones shows no toast; either way the list's loading state
            // is ended.
            totalCount = Integer.parseInt(helper.getRemoteValue("GetBusOrder", "AllRecSum"));
            helper.loadRequestList("GetBusOrder", orderList);
            if (orderList.size() == 0) {
                helper.showToast(getString(R.string.no_bus_order_data));
                listView.finishLoading();
            }else{
                listAdapter.notifyDataSetChanged();
                listView.finishLoading();
            }
        }else if(requestCode==2){
            // The order's status changed on the server, so the list is reloaded from the first
            // page.
            dismissProgress();
            reloadList();
        }
    }

    @Override
    public boolean doRequest(int requestCode) {
        boolean success = false;
        // The account number comes from the GetAccInfoByPercode response the helper holds and is
        // read for both request codes.
        String number = helper.getRemoteValue("GetAccInfoByPercode", "AccNum");
        if(requestCode==1) {
            String params = RequestBuilder.buildBusOrderQuery(number, "" + pageStart, "" + pageEnd);
            success = helper.postLegacyTo("http://feedback.example/tcxt_web_app/", "GetBusOrder", params);
        }else if(requestCode==2){
            String data = RequestBuilder.buildCompleteOrder(number,selectedOrder.get("OrderNum"));
            success = helper.postLegacyTo("http://feedback.example/tcxt_web_app/", "CompleteBusOrder", data);
        }
        return success;
    }

    @Override
    public void onRequestFailure(int requestCode) {
        if(ignoreResult){
            ignoreResult = false;
            return;
        }
        if(requestCode==1) {
            helper.showDefaultMessage();
            listView.finishLoading();
        }else if(requestCode==2){
            helper.showDefaultMessage();
            dismissProgress();
        }
    }

    @Override
    public void onItemButtonClick(int position) {
        // The two checks are independent: status "1" starts completion, and IsCanEvaluate "1"
        // opens the comment screen with request code 0, so one press can trigger both.
        selectedOrder = orderList.get(position);
        String state = selectedOrder.get("Status");
        if(state.equals("1")){
            showProgress();
            helper.startRequestThread(this,2);
        }
        if(selectedOrder.get("IsCanEvaluate").equals("1")){
            Intent intent = new Intent(ServicesListActivity.this, ServiceCommentActivity.class);
            intent.putExtra("serviceComment", selectedOrder);
            startActivityForResult(intent, 0);
        }
    }

    //interface AdapterView.OnItemClickListener implements begin
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // isFastClick drops a tap that follows another too quickly, so one row does not open the
        // detail screen twice.
        if(helper.isFastClick())
            return;
        Intent intent = new Intent(ServicesListActivity.this, ServiceDetailActivity.class);
        intent.putExtra("serviceDetail", orderList.get(position));
        startActivity(intent);
    }
    //interface AdapterView.OnItemClickListener implements end

    //interface LoadMoreListener implements begin
    @Override
    public void onLoadMore() {
        // With totalCount 45 after a reload (pageEnd 20): the first call asks for 21 to 40, the
        // next for 41 to 60 clipped to 45, and the third finds pageStart 46 past 45 and only ends
        // loading.
        pageStart = pageEnd + 1;
        if (pageStart> totalCount) {
            listView.finishLoading();
            return;
        }
        pageEnd+= pageSize;
        if (pageEnd> totalCount) {
            pageEnd= totalCount;
        }
        helper.startRequestThread(this, 1);
    }
    //interface LoadMoreListener implements end

    // 处理评价界面返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the comment screen, request code 0, returning RESULT_OK reloads the list; backing
        // out of it leaves the rows as they are.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                reloadList();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_list);
        helper = new LoginHelper(this);
        helper.setTitle("我的服务");
        orderList = new ArrayList<>();
        initList();
        reloadList();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Any key event on the dialog, including back, closes it and marks the pending result to
        // be ignored. Returning true consumes the key. The request itself keeps running, and only
        // its callback is skipped.
        ignoreResult = true;
        dismissProgress();
        return true;
    }
}
