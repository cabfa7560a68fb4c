/*
 * Editor for the service shortcuts. A drag grid at the top holds the selected services, at most
 * 11. The recycler below lists every service with an is_added flag marking those already selected.
 * Add and remove callbacks change selectedServices, flip the flag and refresh both adapters. A
 * long press starts a drag in DragGridView, whose position callbacks are passed on to the
 * enclosing ScrollViewForDrag. Confirm posts the selected ids as an encrypted body on a background
 * request and closes the screen on success.
 */
package com.lanmenix.easytong;

import app.adapter.SelectedServiceAdapter;
import app.adapter.ServiceGridAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.qinghailigong.R;
import com.lanmenix.widget.DragGridView;
import com.lanmenix.widget.ScrollViewForDrag;

import callback.DragCallback;
import app.common.listener.RequestCallback;
import app.listener.ServiceActionListener;

import java.util.ArrayList;
import java.util.HashMap;

import app.common.ToastUtil;
import app.common.LoginHelper;
import app.common.RequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesEdit extends BaseActivity implements
        ServiceActionListener, DragCallback,
		AdapterView.OnItemLongClickListener, RequestCallback {
	private DragGridView dragGrid;
	private SelectedServiceAdapter gridAdapter;
	private ArrayList<HashMap<String, String>> selectedServices;
	private ArrayList<HashMap<String, String>> allServices;
	private ServiceGridAdapter usedAdapter;
    private LoginHelper helper;
	private ScrollViewForDrag scrollView;
    private RecyclerView usedRecycler;

    /**
     * The lists are made here, before onCreate, so the adapters built there wrap these same
     * instances.
     */
    public ServicesEdit() {
        selectedServices = new ArrayList<>();
        allServices = new ArrayList<>();
    }

    /**
     * Reloads all services from stored data. is_added becomes "1" when the id matches any selected
     * service and "0" otherwise: with selected ids {A} and services A and B, A gets "1" and B gets
     * "0". It needs loadSelectedServices to have run first.
     */
    private void markAddedServices() {
        allServices.clear();
        helper.loadServiceList("/eusp-terminal-management/api/v2/getServiceInfoDetailByTerminalRole", allServices);
        for (HashMap<String, String> service : allServices) {
            service.put("is_added", "0");
            for (HashMap<String, String> selected : selectedServices) {
                String selectedId = selected.get("service_info_id");
                String serviceId = service.get("service_info_id");
                if (selectedId.equals(serviceId)) {
                    service.put("is_added", "1");
                }
            }
        }
    }

	private void loadSelectedServices() {
        selectedServices.clear();
		ArrayList<HashMap<String, String>> savedServices = new ArrayList<>();
        helper.loadDataList("/eusp-terminal-management/syyysz/v2/getGrszsyyy", savedServices);
        if (savedServices.size() != 0) {
            // Keeps at most the first 11 saved services, the same cap that onAddService
            // enforces.
            for (int i = 0; i < 11; i++){
                if (savedServices.size() > i){
                    selectedServices.add(savedServices.get(i));
                }
            }
        }
		gridAdapter.notifyDataSetChanged();
	}

    /**
     * Produces {"ids":[...],"terminalId":"1","login_token":...} with ids in the list's current
     * order. On a JSONException the body keeps whatever was put before the failure.
     */
    private String buildSaveBody(String loginToken) {
        JSONObject body = new JSONObject();
        JSONArray idArray = new JSONArray();
        try {
            for (HashMap<String, String> service : selectedServices) {
                idArray.put(service.get("service_info_id"));
            }
            body.put("ids", idArray);
            body.put("terminalId", "1");
            body.put("login_token", loginToken);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        return body.toString();
    }

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_edit_cancel:
			this.finish();
			break;
		// Confirm shows progress and saves as request 1; the screen stays open until that request
		// ends.
		case R.id.service_edit_confirm:
			helper.showProgressDialog();
			helper.startRequestThread(this, 1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.services_edit);
        helper = new LoginHelper(this);
		dragGrid = findViewById(R.id.service_edit_grid_select);
        scrollView = findViewById(R.id.service_edit_scroll);
		gridAdapter = new SelectedServiceAdapter(this, selectedServices, this);
		dragGrid.setAdapter(gridAdapter);
        dragGrid.setDragCallback(this);
        dragGrid.setOnItemLongClickListener(this);
		usedAdapter = new ServiceGridAdapter(this, allServices, this);
        usedRecycler = findViewById(R.id.service_edit_used);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        usedRecycler.setLayoutManager(layoutManager);
        usedRecycler.setNestedScrollingEnabled(false);
        usedRecycler.setAdapter(usedAdapter);
        // The selection is loaded before the flags are computed, because markAddedServices
        // compares against it.
        loadSelectedServices();
        markAddedServices();
		usedAdapter.notifyDataSetChanged();
	}

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        dragGrid.startDrag(position);
        // Returning false leaves the long click unconsumed after the drag has started.
        return false;
    }

    @Override
    public void onDragPosition(int y) {
        // The drag's y coordinate is forwarded so the scroll view can follow the drag.
        scrollView.onDragMove(y);
    }

    @Override
    public void onDragRelease(int dropPosition) {
        scrollView.onDragEnd(dropPosition);
    }

    @Override
    public void onAddService(HashMap<String, String> infoData) {
        // At 11 entries nothing changes and only a toast is shown.
        if (selectedServices.size() < 11) {
            selectedServices.add(infoData);
            gridAdapter.notifyDataSetChanged();
            updateAddedFlag(infoData, true);
            usedAdapter.notifyDataSetChanged();
        } else {
            helper.showToast("首页只显示11个应用，请调整");
        }
    }

    @Override
    public void onRemoveService(HashMap<String, String> infoData) {
        // HashMap equality compares keys and values, so the first entry with the same contents is
        // removed.
        selectedServices.remove(infoData);
        gridAdapter.notifyDataSetChanged();
        updateAddedFlag(infoData, false);
        usedAdapter.notifyDataSetChanged();
    }

    /**
     * Only entries whose Type is "1" are checked, and the flag changes on the one whose
     * service_info_id matches.
     */
    private void updateAddedFlag(HashMap<String, String> selectedService, boolean isAdded) {
        for (HashMap<String, String> service : allServices) {
            String appType = service.get("Type");
            if (appType.equals("1")) {
                if (service.get("service_info_id").equals(selectedService.get("service_info_id"))) {
                    service.put("is_added", isAdded ? "1" : "0");
                }
            }
        }
    }

    @Override
    public void onRequestSuccess(int requestCode) {
        // On success the progress dialog closes and the screen finishes without further feedback.
        switch (requestCode) {
            case 1:
                helper.dismissProgressDialog();
                finish();
                break;
        }
    }

    @Override
    public boolean doRequest(int requestCode) {
        boolean isSuccess = false;
        String loginToken;
        String reqBody;
        String reqMsg;
        switch (requestCode) {
            case 1:
                loginToken = helper.getDataValue("/eusp-unify-terminal/app-user/login", "login_token");
                reqBody = buildSaveBody(loginToken);
                // The JSON body is passed through RequestBuilder.encrypt before it is posted;
                // other request codes return false.
                reqMsg = RequestBuilder.encrypt(reqBody);
                isSuccess = helper.postJson("https://campus-card.example/tpi/", "/eusp-terminal-management/syyysz/v2/addgrsyyy", reqMsg);
                break;
        }
        return isSuccess;
    }

    @Override
    public void onRequestFailure(int requestCode) {
        switch (requestCode) {
            case 1:
                helper.dismissProgressDialog();
                // Shows the helper's stored message for the save endpoint as a toast.
                ToastUtil.showToast(helper.getMessage("/eusp-terminal-management/syyysz/v2/addgrsyyy"));
                break;
        }
    }
}
