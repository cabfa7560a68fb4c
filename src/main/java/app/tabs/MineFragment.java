/*
 * Shows the user's name and card number and the services added to the home page, and opens
 * MyCenter from the header. onCreateView builds the view and shares one services list between the
 * adapter and ServiceListPresenter. onResume refills that list from LoginHelper each time the tab
 * comes back, copies two fields into the keys the adapter reads, and hides the section title when
 * the list is empty.
 */
package app.tabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanmenix.easytong.MyCenter;
import com.lanmenix.qinghailigong.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.MineServiceAdapter;
import app.common.LoginHelper;
import app.common.ServiceListPresenter;

/**
 * Main 的第三个标签“我的”：头部显示姓名和校园卡号，点击进入个人中心（MyCenter）；
 * 下方列出首页已添加的服务（登录时取得的 getGrszsyyy），点击打开服务。
 */
public class MineFragment extends Fragment implements View.OnClickListener {
    private static final String USER_INFO = "/eusp-unify-terminal/app-user/userInfo";

    private LoginHelper helper;
    /**
     * The adapter and the click presenter both hold this list, so it must be refilled in place and
     * never replaced.
     */
    private ArrayList<HashMap<String, String>> services = new ArrayList<HashMap<String, String>>();
    private MineServiceAdapter serviceAdapter;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        helper = new LoginHelper(activity);
        // Both views use this fragment's onClick, which opens MyCenter for either one.
        rootView.findViewById(R.id.mine_user).setOnClickListener(this);
        rootView.findViewById(R.id.mine_center).setOnClickListener(this);
        ListView serviceView = rootView.findViewById(R.id.mine_service_list);
        serviceAdapter = new MineServiceAdapter(activity, services);
        serviceView.setAdapter(serviceAdapter);
        serviceView.setOnItemClickListener(new ServiceListPresenter(activity, services));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 每次回到本页都从缓存刷新，个人中心或服务编辑改动后即可看到
        ((TextView) rootView.findViewById(R.id.mine_name)).setText(helper.getDataValue(USER_INFO, "xm"));
        ((TextView) rootView.findViewById(R.id.mine_card)).setText(helper.getDataValue(USER_INFO, "xykh"));
        // The list is handed to loadDataList to fill, so it is emptied first; otherwise each
        // resume would keep the rows from the last one.
        services.clear();
        helper.loadDataList("/eusp-terminal-management/syyysz/v2/getGrszsyyy", services);
        // MineServiceAdapter shows a row's fwmc and loads its fwtb_str
        for (HashMap<String, String> service : services) {
            // A row without service_name or app_icon_url gets null under the copied key.
            service.put("fwmc", service.get("service_name"));
            service.put("fwtb_str", service.get("app_icon_url"));
        }
        // Must follow the refill, because the adapter reads the shared list directly.
        serviceAdapter.notifyDataSetChanged();
        // The title is hidden when no service was loaded, so an empty list shows no heading.
        rootView.findViewById(R.id.mine_service_title)
                .setVisibility(services.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(getActivity(), MyCenter.class));
    }
}
