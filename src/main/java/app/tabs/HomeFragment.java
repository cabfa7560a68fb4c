/*
 * Builds the home tab: a grid of service icons, a rolling banner pager, a rolling news list, and a
 * title bar that fades in as the page scrolls, plus click handlers that open web pages, scanning
 * and search. onCreate makes the helper, loads stored news and fetches a news page as JSON for
 * showNews. onResume redraws services and banners from stored results and starts numbered
 * requests. doRequest sends them and onRequestSuccess redraws from the results, which client reads
 * back by endpoint path. refreshBanner and onPageShown share the banner lists, and rootView is
 * inflated once and reused.
 */
package app.tabs;

import app.adapter.HomeIconAdapter;
import app.adapter.RollBannerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import callback.PageShownListener;
import app.common.listener.RequestCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.lanmenix.easytong.AccountLogin;
import com.lanmenix.easytong.H5Activity;
import com.lanmenix.easytong.Scan;
import com.lanmenix.easytong.Search;
import com.lanmenix.qinghailigong.R;
import com.lanmenix.widget.AutoRollNews;
import com.lanmenix.widget.ObservableScrollView;
import com.jude.rollviewpager.RollPagerView;

import app.feedback.dialog.UpdateNoticeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.AppPrefs;
import app.common.StatusBarUtil;
import app.common.TextUtil;
import app.common.ServiceListPresenter;
import app.common.LoginHelper;
import app.common.LocationClient;
import app.common.PermissionRequester;
import app.common.RequestBuilder;
import app.common.JsonRequest;
import app.common.ImageLoader;
import app.common.NewsItem;
import app.common.ApiConstants;

import indicator.DotHintView;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener, RequestCallback, ObservableScrollView.ScrollViewListener, PageShownListener {

    /**
     * Captured in onCreate; the open, scan and scroll paths check it before use, and banner colors
     * and search intents are built from it.
     */
    private Activity activity;
    private ImageLoader imageLoader;
    private ServiceListPresenter serviceClickListener;
    /**
     * The adapter and serviceClickListener hold this same list object, so it is only cleared and
     * refilled in place, never reassigned.
     */
    private ArrayList<HashMap<String, String>> serviceList;
    private ArrayList<HashMap<String, String>> newsList;
    private LoginHelper client;
    /**
     * Recreated on every onResume; onClick uses it to log scan and search events.
     */
    private ServiceListPresenter tracker;
    private HomeIconAdapter serviceAdapter;
    private View rootView;
    private AutoRollNews newsRoller;
    private ObservableScrollView scrollView;
    private LinearLayout emptyLayout;
    private LinearLayout titleLayout;
    /**
     * Height of emptyLayout after the first layout pass; it stays 0 until then, which is why the
     * scroll listener is attached only once it is set.
     */
    private int titleHeight;
    private ImageView titleBg;
    private LocationClient poller;
    private ImageView scanButton;
    private TextView searchView;
    private ImageView sloganView;
    /**
     * The filtered banners last given to the pager adapter; refreshBanner compares new results
     * against it by content.
     */
    ArrayList<HashMap<String, String>> bannerList = new ArrayList<>();
    private String[] permissions = {"android.permission.CAMERA"};
    /**
     * Set by the first doRequest; onRequestSuccess ignores results until then.
     */
    private boolean requestStarted = false;
    /**
     * Banners filtered out of the pager in the last refreshBanner; onPageShown searches them for
     * title background images.
     */
    private ArrayList<HashMap<String, String>> hiddenBannerList = new ArrayList<>();

    /**
     * Rebuilds the grid from the stored service result, taking at most its first 11 entries. For
     * example, 15 stored entries give 11 icons plus the extra entry (12 cells), and none give the
     * extra entry alone.
     */
    private void loadServices() {
        serviceList.clear();
        ArrayList<HashMap<String, String>> tmpList = new ArrayList<HashMap<String, String>>();
        client.loadDataList("/eusp-terminal-management/syyysz/v2/getGrszsyyy", tmpList);
        if (tmpList.size() != 0) {
            for (int i = 0; i < 11; i++) {
                if (tmpList.size() > i)
                    serviceList.add(tmpList.get(i));
            }
        }

        // A fixed entry with id -1000 and the string resource for more always ends the list, so
        // the grid is never empty.
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("service_info_id", "-1000");
        item.put("service_name", getString(R.string.more));
        item.put("is_new", "1");
        serviceList.add(item);
        // The list was changed in place, so the adapter must be told to redraw.
        serviceAdapter.notifyDataSetChanged();
    }

    /**
     * For a non-null location, reads latitude and longitude when the error code is 0, otherwise
     * the error code and info; these values stay in local strings.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    double latitude = amapLocation.getLatitude(); // 获取纬度
                    double longitude = amapLocation.getLongitude(); // 获取经度
                    String message = "获取纬度:" + latitude + ", 获取经度:" + longitude;
                } else {
                    String errorMessage = "定位失败，错误码：" + amapLocation.getErrorCode() + "，错误信息：" + amapLocation.getErrorInfo();
                }
            }
        }
    };

    /**
     * Waits for a layout pass so emptyLayout has a real height. The listener removes itself, so
     * each call measures once. onCreateView calls this every time it returns the view.
     */
    private void listenLayoutHeight() {
        emptyLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                emptyLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                titleHeight = emptyLayout.getHeight();
                // Scroll events are only handled after titleHeight is known, so the fade in
                // onScrollChanged uses the measured height.
                scrollView.setScrollViewListener(HomeFragment.this);
            }
        });
    }

    /**
     * Opens the page in H5Activity under the extra key "url"; nothing happens when the activity is
     * gone, and an empty url only shows a toast.
     */
    private void openUrl(String url) {
        if (activity != null && !activity.isFinishing()) {
            if (TextUtils.isEmpty(url)) {
                client.showToast("链接无效，请稍后重试");
                return;
            }
            Intent homeIntent = new Intent(activity, H5Activity.class);
            homeIntent.putExtra("url", url);
            startActivity(homeIntent);
        }
    }

    /**
     * Chooses banner data, splits it into shown and hidden lists by extra_parm, and swaps the
     * pager adapter only when the shown list changed. Static banners from the indexStatic result
     * are used by default; for logged-in users they are replaced by resource-config entries.
     */
    private void refreshBanner() {
        if (rootView == null) {
            return;
        }
        RollPagerView rollPagerView = rootView.findViewById(R.id.roll_view_pager);
        // 10000 ms between pages and a 500 ms page animation.
        rollPagerView.setPlayDelay(10000);
        rollPagerView.setAnimationDurtion(500);
        ArrayList<HashMap<String, String>> tmpList = new ArrayList<HashMap<String, String>>();
        client.loadJsonArrayToList("/eusp-unify-terminal/static-resourcre/indexStatic", "static_banner", tmpList);
        if(client.isLoggedIn()) {
            // Logged-in users see only resource-config banners, even when that result is empty,
            // because the static ones are cleared first.
            tmpList.clear();
            ArrayList<HashMap<String, String>> bannerTmpList = new ArrayList<HashMap<String, String>>();
            client.loadDataList("/eusp-terminal-resource/resources-config/getByResourcesId", bannerTmpList);
            for (HashMap<String, String> tmpItem : bannerTmpList) {
                HashMap<String, String> bannerItem = new HashMap<String, String>();
                // Resource entries store the image under resources_url_str; copying it to "url"
                // gives both sources the same keys.
                bannerItem.put("url", tmpItem.get("resources_url_str"));
                bannerItem.put("is_jump", tmpItem.get("is_jump"));
                bannerItem.put("jump_url", tmpItem.get("jump_url"));
                bannerItem.put("need_cas_st", tmpItem.get("need_cas_st"));
                bannerItem.put("cas_service", tmpItem.get("cas_service"));
                bannerItem.put("extra_parm", tmpItem.get("extra_parm"));
                tmpList.add(bannerItem);
            }
        }
        ArrayList<HashMap<String, String>> validBannerList = new ArrayList<HashMap<String, String>>();
        // Cleared before refilling so onPageShown only sees hidden items from this pass.
        hiddenBannerList.clear();
        for (HashMap<String, String> item : tmpList) {
            String extraParm = item.get("extra_parm");
            // A banner is shown only when extra_parm contains '-' and the text after the first '-'
            // is exactly "1". "abcdef42-1" is shown; "abcdef42-2", "abc" and an empty value are
            // hidden; "a-b-1" is hidden because the suffix is "b-1".
            if (TextUtils.isEmpty(extraParm) || !extraParm.contains("-") || !"1".equals(extraParm.substring(extraParm.indexOf("-") + 1))) {
                hiddenBannerList.add(item);
                continue;
            }
            validBannerList.add(item);
        }

        int size = validBannerList.size();
        // HashMap equality compares contents, so a refresh that returns the same filtered banners
        // keeps the current adapter and pager position.
        if (!bannerList.equals(validBannerList)) {
            bannerList = validBannerList;
            RollBannerAdapter adapter = new RollBannerAdapter(getContext(), validBannerList);
            adapter.setPageShownListener(this);
            rollPagerView.setAdapter(adapter);
            // With exactly one banner the focused dot color is transparent; otherwise the
            // dot_focus color is used.
            int dotFocus = size == 1 ? activity.getResources().getColor(R.color.transparent) : activity.getResources().getColor(R.color.dot_focus);
            int dotNormal = activity.getResources().getColor(R.color.dot_normal);
            rollPagerView.setHintView(new DotHintView(activity, dotFocus, dotNormal));
            // Bottom padding of 8 dp, converted to pixels for the hint view.
            rollPagerView.setHintPadding(0, 0, 0, LoginHelper.dp2px(activity, 8.0F));
        }
    }

    /**
     * The click handler bounds-checks the index against the same list passed to the roller, and
     * passes "" when an item's url is null or empty.
     */
    private void showNews(final List<NewsItem> newsList) {
        newsRoller.setViews(newsList);
        newsRoller.setOnItemClickListener(new AutoRollNews.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                if (index >= 0 && index < newsList.size()) {
                    Intent homeIntent = new Intent(getContext(), H5Activity.class);
                    String url = newsList.get(index).getUrl();
                    homeIntent.putExtra("url", TextUtils.isEmpty(url) ? "" : url);
                    startActivity(homeIntent);
                }
            }
        });
    }

    /**
     * Called after camera permission is granted; skipped when the activity is missing or
     * finishing.
     */
    private void openScan() {
        if (activity != null && !activity.isFinishing()) {
            Intent scanIntent = new Intent(activity, Scan.class);
            startActivity(scanIntent);
        }
    }

    @Override
    public void onRequestSuccess(int requestId) {
        // Results are ignored until doRequest has been called at least once, because any
        // doRequest call sets this flag.
        if (!requestStarted) {
            return;
        }
        // Each case redraws from the stored result of the request with the same number in
        // doRequest. Requests 6 and 10 have no case, so nothing happens here when they succeed.
        switch (requestId) {
            case 5:
                // The slogan image is redrawn only when the result holds a non-empty
                // propagate_pic.
                String sloganUrl = client.getDataValue("/eusp-unify-terminal/static-resourcre/indexStatic", "propagate_pic");
                if (!TextUtil.isEmpty(sloganUrl)) {
                    imageLoader.displayImage(sloganUrl, sloganView);
                }
                refreshBanner();
                if (client.isLoggedIn()) {
                    // Request 7 reads banner_id from the indexStatic data loaded by request 5, so it
                    // is chained here for logged-in users.
                    client.startRequestThread(this, 7);
                }
                break;
            case 7:
                // onResume also starts request 7 for logged-in users, so it can finish twice per
                // resume; the content comparison in refreshBanner keeps an unchanged pager as it
                // is.
                refreshBanner();
                break;
            case 9:
                loadServices();
                break;
            case 8:
                // The update id "bh" is compared with the last one saved. A non-empty, different
                // id builds the notice dialog and saves the id, so the notice comes once per id.
                String updateId = client.getDataValue("/eusp-terminal-common-management/zdgxtx/getNewZdgxtx", "bh");
                if (!"".equals(updateId) && !updateId.equals(AppPrefs.getInstance().getNewUpdateId())) {
                    new UpdateNoticeDialog(getContext());
                    AppPrefs.getInstance().setNewUpdateId(updateId);
                }
                break;
        }
    }

    @Override
    public boolean doRequest(int requestId) {
        requestStarted = true;
        boolean result = false;
        switch (requestId) {
            case 5:
                result = client.postEncrypted("https://ecard.school.example/tpi/", "/eusp-unify-terminal/static-resourcre/indexStatic", "");
                break;
            case 6:
                // Key and page parameters: key "schoolNews", page "1".
                String requestData = RequestBuilder.buildKeyPage("schoolNews", "1");
                result = client.getEncrypted("https://ecard.school.example/tpi/", "/eusp-terminal-message/news/get", requestData);
                return result;
            case 7:
                String bannerId = client.getDataValue("/eusp-unify-terminal/static-resourcre/indexStatic", "banner_id");
                // With no banner_id, request 7 returns false without calling postEncrypted.
                if(TextUtils.isEmpty(bannerId)) {
                    return false;
                }
                String params = RequestBuilder.buildResourcesId(bannerId);
                result = client.postEncrypted("https://ecard.school.example/tpi/", "/eusp-terminal-resource/resources-config/getByResourcesId", params);
                return result;
            case 8:
                result = client.postEncrypted("https://ecard.school.example/tpi/", "/eusp-terminal-common-management/zdgxtx/getNewZdgxtx", "");
                return result;
            case 9:
                // Requests 9 and 10 read login_token from the stored login result and send it with
                // the terminal parameters.
                String parm = RequestBuilder.buildTerminalToken("1", client.getDataValue("/eusp-unify-terminal/app-user/login", "login_token"));
                result = client.postEncrypted("https://ecard.school.example/tpi/", "/eusp-terminal-management/syyysz/v2/getGrszsyyy", parm);
                return result;
            case 10:
                String loginToken = client.getDataValue("/eusp-unify-terminal/app-user/login", "login_token");
                parm = RequestBuilder.buildTerminalSession(ApiConstants.TERMINAL_TYPE, loginToken);
                result = client.postEncrypted("https://ecard.school.example/tpi/", "/eusp-terminal-management/api/v2/getServiceInfoDetailByTerminalRole", parm);
                return result;
        }
        return result;
    }

    @Override
    public void onPageShown(int position, String shownBannerId) {
        if(!TextUtils.isEmpty(shownBannerId) && !hiddenBannerList.isEmpty()) {
            for(HashMap<String, String> item : hiddenBannerList) {
                String extraParm = item.get("extra_parm");
                // Requiring the '-' at index 6 or later keeps substring(6, index) valid. A '-' at
                // exactly 6 gives an empty id, which never equals the non-empty shown id.
                if(!TextUtil.isEmpty(extraParm) && extraParm.indexOf("-") >= 6) {
                    // A six-character prefix comes before the id, and the '-' after it; other
                    // values are skipped. For example "abcdef42-2" gives id "42" and suffix "2".
                    String bannerId = extraParm.substring(6, extraParm.indexOf("-"));
                    if(shownBannerId.equals(bannerId)) {
                        if("2".equals(extraParm.substring(extraParm.indexOf("-") + 1))) {
                            String jumpUrl = item.get("url");
                            if(!TextUtils.isEmpty(jumpUrl)){
                                Glide.with(this).load(jumpUrl).into(titleBg);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
        if (activity == null) {
            return;
        }
        if (t <= 0) {
            StatusBarUtil.applyLightStatusBar(getActivity());
            titleLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
            searchView.setBackground(getResources().getDrawable(R.drawable.main_search));
            scanButton.setImageResource(R.drawable.scan);
        } else if (t > 0 && t <= titleHeight) {
            float scale = (float) t / titleHeight;
            int alpha = (int) (255 * scale);
            titleLayout.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
        } else {
            StatusBarUtil.applyDarkStatusBar(getActivity());
            titleLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
            searchView.setBackground(getResources().getDrawable(R.drawable.main_search_dark));
            scanButton.setImageResource(R.drawable.scan_dark);
        }
    }

    @Override
    public void onRequestFailure(int requestId) {
        client.dismissProgressDialog();
        String msg = "请求失败，code：" + requestId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hz_notice:
                openUrl("https://www.school.example/index/qlyw.htm");
                break;
            case R.id.main_iv_1:
                openUrl("https://www.school.example/index/tztg.htm");
                break;
            case R.id.main_iv_2:
                openUrl("https://ecard.school.example/app/campusPages/#/pages/xygk/index");
                break;
            case R.id.main_iv_3:
                openUrl("https://ecard.school.example/app/campusPages/#/pages/szll/index");
                break;
            case R.id.main_iv_4:
                openUrl("https://ecard.school.example/app/campusPages/#/pages/xydt/index");
                break;

            case R.id.RightArrow:
                openUrl("https://ecard.school.example/app/campusPages/#/pages/school-news/index");
                break;
           case R.id.main_iv_scan:
                // Repeated fast clicks are dropped before logging or asking for permission.
                if (client.isFastClick()) return;
                tracker.logEvent(ApiConstants.SCAN_KEY, ApiConstants.SCAN_VALUE);
                // Request code 1001; the result comes back through onRequestPermissionsResult,
                // which forwards it to PermissionRequester so the callback below runs.
                PermissionRequester.requestFragmentPermissions(
                        this,
                        1001,
                        PermissionRequester.CAMERA_PERMISSIONS,
                        new PermissionRequester.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                openScan();
                            }

                            @Override
                            public void onDenied() {
                                client.showToast(getString(R.string.permission_camera_denied));
                            }
                        });
                break;
            case R.id.main_et_search:
                // Logged-in users go to search; others are sent to the login screen.
                if (client.isLoggedIn()) {
                    tracker.logEvent(ApiConstants.SEARCH_KEY, ApiConstants.SEARCH_VALUE);
                    Intent searchIntent = new Intent(activity, Search.class);
                    startActivity(searchIntent);
                } else {
                    Intent loginIntent = new Intent(activity, AccountLogin.class);
                    activity.startActivity(loginIntent);
                }
                break;
            case R.id.main_iv_ad:
                Intent adIntent = new Intent(activity, H5Activity.class);
                // This passes the address under "AdURL", not the "url" key that openUrl uses.
                adIntent.putExtra("AdURL", "http://ad.university.example/");
                startActivity(adIntent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an activity, setup stops here and client, serviceList and the other helpers stay
        // null.
        activity = getActivity();
        if (activity == null) {
            return;
        }
        client = new LoginHelper(activity);
        imageLoader = new ImageLoader(getContext());
        serviceList = new ArrayList<HashMap<String, String>>();
        newsList = new ArrayList<HashMap<String, String>>();
        serviceClickListener = new ServiceListPresenter(activity, serviceList);
        // Loads the stored news result into the map list field, separate from the NewsItem list
        // built from the JSON request below.
        client.loadDataList("/eusp-terminal-message/news/get", newsList);

        // The first page with limit 10 from channel 29, sent as parameters of the JSON request.
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("limit", 10);
        params.put("channel", 29);


        JsonRequest.request(getContext(), "https://ecard.school.example/campusPagesapi/index/datalist", params, new JsonRequest.JsonCallback() {
            @Override
            public void onResult(int code, String msg, String data) {
                if (TextUtils.isEmpty(data)) {
                } else {
                }
                // This local list hides the newsList field; only this list reaches showNews.
                List<NewsItem> newsList = new ArrayList<>();

                try {
                    // Empty data or a code other than 1 returns before showNews, so the roller
                    // keeps its earlier items.
                    if (TextUtils.isEmpty(data)) {
                        return;
                    }

                    JSONObject root = new JSONObject(data);
                    // A missing key or bad JSON throws into the catch below, which still calls
                    // showNews with the items parsed so far, possibly none.
                    int respCode = root.getInt("code");
                    String respMsg = root.getString("msg");
                    long serverTime = root.getLong("time");

                    if (respCode != 1) {
                        return;
                    }

                    JSONObject dataObj = root.getJSONObject("data");
                    int total = dataObj.getInt("total");
                    String perPage = dataObj.getString("per_page");
                    int currentPage = dataObj.getInt("current_page");
                    int lastPage = dataObj.getInt("last_page");

                    JSONArray newsArray = dataObj.getJSONArray("data");
                    for (int i = 0; i < newsArray.length(); i++) {
                        JSONObject newsItem = newsArray.getJSONObject(i);

                        int id = newsItem.getInt("id");
                        String title = newsItem.getString("title");
                        String image = newsItem.getString("image");
                        String createTime = newsItem.getString("createtime");
                        // Each item's link is the detail page built from its id; the title and
                        // this link form the NewsItem.
                        String content="https://ecard.school.example/campusPages/#/pages/school-news/detail?id="+id;
                       newsList.add(new NewsItem(title, content));

                    }

                } catch (Exception e) {
                    String errorMessage = "解析返回数据失败：" + e.getMessage();
                    e.printStackTrace();
                }

                showNews(newsList);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.acc_main_fragment, container, false);
            GridView gridView = rootView.findViewById(R.id.main_fragment_grid);
            ImageView information = rootView.findViewById(R.id.main_iv_msg);
            ImageView ad = rootView.findViewById(R.id.main_iv_ad);
            View hzNotice = rootView.findViewById(R.id.hz_notice);
            ConstraintLayout yjtzTv = rootView.findViewById(R.id.main_iv_1);
            ConstraintLayout zs = rootView.findViewById(R.id.main_iv_2);
            ConstraintLayout jx = rootView.findViewById(R.id.main_iv_3);
            ConstraintLayout zgqc = rootView.findViewById(R.id.main_iv_4);
            ImageView rightArrow = rootView.findViewById(R.id.RightArrow);
            sloganView = rootView.findViewById(R.id.main_iv_slogan);
            newsRoller = rootView.findViewById(R.id.main_fg_rolling_news);
            scrollView = rootView.findViewById(R.id.sv_main);
            emptyLayout = rootView.findViewById(R.id.main_ll_empty);
            titleLayout = rootView.findViewById(R.id.main_ll_title);
            titleBg = rootView.findViewById(R.id.main_title_bg);

            rightArrow.setOnClickListener(this);
            ad.setOnClickListener(this);
            hzNotice.setOnClickListener(this);
            yjtzTv.setOnClickListener(this);
            zs.setOnClickListener(this);
            jx.setOnClickListener(this);
            zgqc.setOnClickListener(this);
            information.setOnClickListener(this);

            // Draws the slogan from the stored indexStatic result, before request 5 refreshes it.
            String url = client.getDataValue("/eusp-unify-terminal/static-resourcre/indexStatic", "propagate_pic");
            if (!TextUtil.isEmpty(url)) {
                imageLoader.displayImage(url, sloganView);
            }

            searchView = rootView.findViewById(R.id.main_et_search);
            searchView.setOnClickListener(this);
            scanButton = rootView.findViewById(R.id.main_iv_scan);
            scanButton.setOnClickListener(this);
            // The adapter binds the service_name and Icon keys to the name and icon views; clicks
            // go to serviceClickListener, which wraps the same serviceList.
            serviceAdapter = new HomeIconAdapter(activity, serviceList, R.layout.home_item, new String[]{"service_name", "Icon"}, new int[]{R.id.home_item_name, R.id.home_item_icon});
            gridView.setAdapter(serviceAdapter);
            gridView.setOnItemClickListener(serviceClickListener);
        }

        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        // Runs on every call, so titleHeight is measured again for each new layout.
        listenLayoutHeight();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(poller != null) {
            poller.stop();
            poller.destroy();
        }
        if(serviceList != null) {
            serviceList.clear();
        }
        if(newsList != null) {
            newsList.clear();
        }
        if(hiddenBannerList != null) {
            hiddenBannerList.clear();
        }
        if(bannerList != null) {
            bannerList.clear();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result so the callback registered with PermissionRequester in onClick can
        // run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequester.handleFragmentPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        // Shows stored services and banners at once, then starts requests whose successes redraw
        // them again. A new tracker is made on every resume.
        super.onResume();
        StatusBarUtil.applyLightStatusBar(getActivity());
        tracker = new ServiceListPresenter(getActivity());
        tracker.logEvent(ApiConstants.HOME_KEY, ApiConstants.HOME_VALUE);
        loadServices();
        refreshBanner();
        // These numbers select the branches in doRequest and onRequestSuccess. Requests 7 and 10 are
        // made only when logged in.
        client.startRequestThread(this, 9);
        client.startRequestThread(this, 5);
        client.startRequestThread(this, 6);
        client.startRequestThread(this, 8);
        if(client.isLoggedIn()) {
            client.startRequestThread(this, 7);
            client.startRequestThread(this, 10);
        }
    }
}
