/*
 * Helps one Activity run background requests, read cached server responses, drive its title bar
 * and dialogs, and keep login state. startRequestThread stores the callback and starts a
 * RequestThread, which calls doRequest off the main thread and posts the result to ResultHandler;
 * that handler calls onRequestSuccess or onRequestFailure on the thread that built this helper and
 * hides the title progress bar. A back press on the progress dialog changes threadId and
 * cancelCount, so a result still in flight is dropped. The read methods parse JSON that
 * UserSession has saved under an operation code, so the matching request must have stored its
 * response first. Account name, password and login flags live in the "AutoLogin" preferences, and
 * failed-password lockout is counted through UserSession.
 */
package app.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.amap.api.services.core.AMapException;
import com.lanmenix.easytong.SuccessActivity;
import com.lanmenix.qinghailigong.R;

import app.common.listener.BackListener;
import app.common.listener.PasswordCallback;
import app.common.listener.RequestCallback;
import app.feedback.dialog.PasswordInputDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the progress dialog's key listener and as the click listener for the title back and
 * close views, so one instance belongs to one Activity and keeps per-screen state: click timing,
 * the pending request and the dialogs.
 */
public class LoginHelper implements DialogInterface.OnKeyListener, View.OnClickListener {
    /**
     * Must match the whole string: for "a.b@c-d.com", "a" plus ".b" form the local part, "c" plus
     * "-d" the domain, and ".com" the required dot suffix; a string with no dot after the @ fails.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");

    /**
     * Covers the CJK Unified Ideographs range U+4E00 to U+9FA5; characters outside it, such as CJK
     * punctuation, do not count.
     */
    private static final Pattern CHINESE_PATTERN = Pattern.compile("[\\u4e00-\\u9fa5]");

    /** 登录失败次数 */
    private int failCount;

    /** 快速点击判定间隔（毫秒） */
    private final int clickIntervalMs;

    /** 上次点击时间 */
    private long lastClickTime;

    /**
     * Context for every preference, UserSession, system-service and view lookup here; the
     * title-bar methods search only this Activity's layout.
     */
    private Activity activity;

    private PasswordInputDialog passwordDialog;
    private AppCompatDialog progressDialog;

    /**
     * Created in the constructor, so it delivers request results on the constructing thread's
     * Looper.
     */
    private ResultHandler handler;
    private BackListener titleListener;
    private RequestCallback requestCallback;

    /**
     * Id of the thread started last, or -1 after a back-key cancel; RequestThread posts nothing
     * while it is -1.
     */
    private volatile long threadId = -1;

    /** 取消次数（每次按返回键取消请求时加一） */
    private volatile int cancelCount;

    /**
     * Uses the no-argument Handler constructor, so the helper must be built on a thread that has a
     * Looper, normally the main thread, and both request callbacks run there.
     */
    @SuppressLint("HandlerLeak")
    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 发起该请求的回调
            RequestCallback callback = (RequestCallback) msg.obj;
            // 判断请求结果
            if (msg.what != -1) {
                // 请求成功
                callback.onRequestSuccess(msg.arg1);
            } else {
                // 请求失败
                callback.onRequestFailure(msg.arg1);
            }
            // 关闭"正在请求数据..."的动画
            hideTitleProgress();
        }
    }

    /**
     * Field initializers run while the thread object is built inside startRequestThread, after
     * requestCallback has been assigned, so each thread keeps the callback and cancel count in
     * force at that moment even if another request starts later.
     */
    private class RequestThread extends Thread {
        private int requestType;
        private final RequestCallback callback = requestCallback;
        private final int cancelCountAtStart = cancelCount;

        RequestThread(int type) {
            this.requestType = type;
        }

        @Override
        public void run() {
            // doRequest runs on this background thread and must not touch views. Its result is
            // posted only if threadId is not -1 and cancelCount still equals the snapshot; a back
            // press in between raises cancelCount, so the stale result is dropped even when a
            // newer request has set threadId again.
            super.run();
            // 执行请求业务
            boolean result = callback.doRequest(requestType);
            // 判断请求是否已被取消（启动后未按过返回键）
            if (threadId != -1 && cancelCount == cancelCountAtStart) {
                // 发送请求结果
                Message msg = handler.obtainMessage();
                // arg1 carries the request type back so one callback can tell which of its
                // requests finished, and obj carries the callback captured at start.
                msg.arg1 = requestType;
                msg.obj = callback;
                // The boolean from doRequest becomes 1 or -1, which ResultHandler maps to
                // onRequestSuccess or onRequestFailure.
                if (result) {
                    msg.what = 1;
                } else {
                    msg.what = -1;
                }
                msg.sendToTarget();
            }
        }
    }

    /**
     * Must run on a Looper thread because ResultHandler binds to it here; the click interval is
     * fixed at 2000 ms and the failure count starts at zero until checkPasswordAttempts loads it.
     */
    public LoginHelper(Activity activity) {
        // 实例化数据
        this.failCount = 0;
        this.clickIntervalMs = 2000;
        this.lastClickTime = 0;

        // 加载数据
        this.activity = activity;
        // 实例化请求结果处理器
        handler = new ResultHandler();
    }

    /**
     * Rounds half up for positive values: 10 sp at scaledDensity 1.5 gives 15.0 + 0.5 = 15.5,
     * truncated to 15.
     */
    public static int sp2px(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * Returns a list with at most one map holding "action" and "callBack"; if either key is
     * missing or the text is not a JSON object, the exception is printed and the list comes back
     * empty.
     */
    public static ArrayList<HashMap<String, String>> parseCallbackActions(String callbackStr) {
        ArrayList<HashMap<String, String>> hashMaps = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(callbackStr);
            String action = jsonObject.getString("action");
            String callBack = jsonObject.getString("callBack");
            HashMap<String, String> item = new HashMap<>();
            item.put("action", action);
            item.put("callBack", callBack);
            hashMaps.add(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMaps;
    }

    /**
     * Keeps characters 0 to 4, inserts four asterisks and appends everything from index 9, so
     * "13812345678" becomes "13812****78"; input shorter than 9 characters throws
     * StringIndexOutOfBoundsException.
     */
    public static String maskPhoneNumber(String phone) {
        return new StringBuffer().append(phone.substring(0, 5)).append("****").append(phone.substring(9))
                .toString();
    }

    /**
     * find() stops at the first match, so one ideograph anywhere in the string is enough to return
     * true.
     */
    public static boolean containsChinese(String str) {
        Matcher matcher = CHINESE_PATTERN.matcher(str);
        return matcher.find();
    }

    /**
     * 关闭标题的加载动画
     */
    private void hideTitleProgress() {
        // INVISIBLE keeps the bar's layout space, so the title does not shift; layouts without
        // this bar are skipped silently.
        ProgressBar progressBar = activity.findViewById(R.id.title_second_progress);
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * 校验指定的进程名是否存在
     */
    public static boolean isProcessRunning(Context context, String processName) {
        // Linear search over the running app processes that stops at the first exact,
        // case-sensitive name match.
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : lists) {
            if (processName.equals(info.processName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 数据流拷贝
     */
    public static void copyStream(InputStream is, OutputStream fos) throws IOException {
        try {
            // Reads the whole input into memory before writing anything, so fos receives nothing
            // until the input reaches end of stream; both streams are closed in the finally block
            // even when reading fails.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.writeTo(fos);
        } finally {
            is.close();
            fos.close();
        }
    }

    /**
     * Turns one JSON object into a single flat map of string values and appends it to hashMaps;
     * nested objects or arrays are stored as their JSON text because getString converts any value
     * to a string.
     */
    private void appendJsonObject(ArrayList<HashMap<String, String>> hashMaps, JSONObject jsonObject) {
        // 获取所有子节点名称
        Iterator iterator = jsonObject.keys();
        HashMap<String, String> item = new HashMap<>();
        // 循环获取子节点的值
        try {
            // The map is appended only after every key is read, so a failure part-way appends
            // nothing for this object, and the caller's list is never cleared.
            while (iterator.hasNext()) {
                // 节点名称
                String name = (String) iterator.next();
                // 节点值
                String value = jsonObject.getString(name);
                // 过滤空节点
                if ("null".equals(value)) {
                    // A JSON null and the literal string "null" both read as "null" here, and both
                    // are stored as an empty string.
                    value = "";
                }
                // 设置基础数据
                item.put(name, value);
            }
            // 添加数据
            hashMaps.add(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按1983个字符分段截取过长的字符串
     */
    public static void printLongString(String string) {
        String str = string;
        while (str.length() > 1983) {
            str = str.substring(1983);
        }
    }

    /**
     * Same rounding as sp2px but uses density: 5 dp at density 2.625 gives 13.125 + 0.5 = 13.625,
     * truncated to 13.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 校验是否为邮箱格式
     */
    public static boolean isEmail(String email) {
        // Uses matches() rather than find(), so leading or trailing text such as spaces makes the
        // check fail.
        Matcher matcher = EMAIL_PATTERN.matcher(email);
        return matcher.matches();
    }

    /**
     * 计算账户剩余锁定分钟数（已解锁时返回0）
     */
    private long getLockRemainingMinutes(long lastWrongTime) {
        // The lock lasts 30 minutes from the last wrong password; 10 minutes 30 seconds later this
        // returns (1,800,000 − 630,000) / 60,000 = 19, because integer division truncates the
        // partial minute.
        long passTime = System.currentTimeMillis() - lastWrongTime;
        if (passTime >= 30 * 60 * 1000) {
            return 0;
        }
        return (30 * 60 * 1000 - passTime) / (1000 * 60);
    }

    public static String getKey() {
        StringBuffer authKey = new StringBuffer();
        return authKey.append("KEY_PREFIX").append(AppContext.getContext().getResources().getString(R.string.ak2))
                .append(computeOffset(3, 12)).append(getKeySuffix()).toString();
    }

    public static String getKeySuffix() {
        return "KEY_SUFFIX";
    }

    /**
     * 计算偏移值
     */
    public static int computeOffset(int intervalGap, int m) {
        // 判断是否存在可整除的固定区间值
        int gap = intervalGap * m - 1;
        // Counts down from intervalGap*m − 1 looking for a common multiple smaller than the
        // product: for (3, 12) the first hit is gap 24, so it returns 3 × 11 = 33; for (3, 4) no
        // gap from 11 down to 1 divides by both, so it falls through.
        for (; gap > 0; gap--) {
            int flag2 = gap % intervalGap;
            int flag3 = gap % m;
            if (flag2 == 0 && flag3 == 0) {
                return intervalGap * (m - 1);
            }
        }
        // Reached only when no common multiple below the product exists, e.g. (3, 4) returns (3 +
        // 14) % 4 = 1.
        return (intervalGap + 14) % m;
    }

    public static String readAssetFile(String fileName, Context context) {
        StringBuilder result = new StringBuilder();
        try {
            AssetManager am = context.getAssets();                                          // 获得AssetManager
            // readLine drops line endings and lines are joined with nothing between them; on
            // IOException the text read so far, possibly empty, is returned.
            BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)));
            String line;

            // line有值时循环条件执行
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static String formatCurrentTime(String pattern) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
        // Locale.CHINA only affects text fields such as month and weekday names.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sdf.format(new Date());
    }

    /**
     * 保留2为小数
     */
    public static String formatTwoDecimals(float value) {
        // Always shows two decimals and at least one integer digit: 0.5 gives "0.50" and 1234.5
        // gives "1234.50", with no grouping separator because the pattern has none; the decimal
        // symbol follows the default locale.
        DecimalFormat df = new DecimalFormat("##0.00");
        return df.format(value);
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 显示标题的加载动画
     */
    private void showTitleProgress() {
        // Counterpart of hideTitleProgress; showAndStartRequest calls it and ResultHandler hides
        // the bar again when a result arrives.
        ProgressBar progressBar = activity.findViewById(R.id.title_second_progress);
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Expects the stored response to have a "data" object; that object is read back as text and
     * parsed again so the key can be looked up. A missing response returns "", and a missing
     * "data" or key falls back to "" through the catch.
     */
    public String getDataValue(String oprCode, String key) {
        String result = "";
        try {
            // 获取原始数据
            UserSession userSession = new UserSession(activity, oprCode);
            String myjsonstring = userSession.getSavedValue();
            // 检验合法性
            if (TextUtil.isEmpty(myjsonstring)) {
                return "";
            }
            JSONObject jsonObject = new JSONObject(myjsonstring);
            String data = jsonObject.getString("data");
            jsonObject = new JSONObject(data);
            result = jsonObject.getString(key);
            // 检测null
            if (result.equals("null")) {
                // JSON null in the field becomes "", unlike getData, which turns a null "data"
                // into "0".
                result = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The first call builds, shows and configures the dialog; later calls reuse that single
     * instance and show it again only while the Activity is not finishing.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            // 弹出并展示
            progressDialog = new AppCompatDialog(activity, R.style.AlertTheme);
            progressDialog.show();
            // 设置监听器
            progressDialog.setOnKeyListener(this);
            // Not cancelable, so the framework ignores back presses; onKey handles BACK itself so
            // it can also invalidate the running request.
            progressDialog.setCancelable(false);
            // 添加自定义布局
            Window window = progressDialog.getWindow();
            if (window != null) {
                // The layout is set through the window after show(), so the dialog displays the
                // progress_dialog layout instead of its default content.
                WindowManager.LayoutParams params = window.getAttributes();
                window.setAttributes(params);
                window.setContentView(R.layout.progress_dialog);
            }
        } else {
            if (!activity.isFinishing() && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * 获取响应中的data节点（data为null时返回"0"）
     *
     * @param oprCode（请求标识码）
     * @return data节点内容
     */
    public String getData(String oprCode) {
        // Returns the "data" field as text, or "0" when it is JSON null, or "" when nothing is
        // stored or the field is missing.
        String data = "";
        try {
            UserSession userSession = new UserSession(activity, oprCode);
            String myjsonstring = userSession.getSavedValue();
            if (TextUtil.isEmpty(myjsonstring)) {
                return "";
            }
            JSONObject jsonObject = new JSONObject(myjsonstring);
            data = jsonObject.getString("data");
            if (data.equals("null")) {
                data = "0";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 显示Toast信息。
     *
     * @param msg，要显示的信息。
     * @return void, 无返回值。
     */
    public void showToast(String msg) {
        // Each call creates a new Toast with the short duration rather than reusing one.
        Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.show();
    }

    /**
     * 根据oprCode获取响应码
     *
     * @param oprCode（响应标识符）
     * @return responseCode（响应码）
     */
    public String getCode(String oprCode) {
        // Reads the stored response for oprCode and returns its "code" field as a string, or ""
        // when nothing is stored or the field is missing.
        String responseCode = "";
        try {
            String data = fetchData(oprCode);
            if (TextUtil.isEmpty(data)) {
                return responseCode;
            }
            JSONObject jsonObject = new JSONObject(data);
            responseCode = jsonObject.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responseCode;
    }

    /**
     * 获取指定节点的数组类型集合，并将其封装成HashMap列表类型
     *
     * @param oprCode       （请求标识码）
     * @param objNode       （请求节点）
     * @param hashMapResult （返回列表）
     * @return void，无返回值
     */
    public void loadJsonArrayToList(String oprCode, String objNode, ArrayList<HashMap<String, String>> hashMapResult) {
        // Appends one map per element of data[objNode] to the caller's list without clearing it; a
        // parse error stops the loop and keeps the maps already added.
        try {
            UserSession userSession = new UserSession(activity, oprCode);
            String myjsonstring = userSession.getSavedValue();
            if (TextUtil.isEmpty(myjsonstring)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(myjsonstring);
            myjsonstring = jsonObject.getString("data");
            jsonObject = new JSONObject(myjsonstring);

            // 获取指定节点的数组类型集合
            JSONArray jsonArray = jsonObject.getJSONArray(objNode);
            for (int i = 0; i < jsonArray.length(); i++) {
                // 封装并添加数据
                appendJsonObject(hashMapResult, jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始请求（通过回调的方式将请求任务封装至子线程）
     *
     * @param requestCallback（请求回调）
     */
    public void startRequest(RequestCallback requestCallback) {
        // Uses request type 0 and does not show the title progress bar; use showAndStartRequest
        // for that.
        startRequestThread(requestCallback, 0);
    }

    /**
     * 获取服务器请求到的列表类型数据集合
     *
     * @param oprCode       （请求标识码）
     * @param hashMapResult （返回集合）
     */
    public void loadDataList(String oprCode, ArrayList<HashMap<String, String>> hashMapResult) {
        // Unlike loadJsonArrayToList, "data" itself must be the array here.
        try {
            UserSession userSession = new UserSession(activity, oprCode);
            String myjsonstring = userSession.getSavedValue();
            if (TextUtil.isEmpty(myjsonstring)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(myjsonstring);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                // 封装并添加数据
                appendJsonObject(hashMapResult, jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始请求（通过回调的方式将请求任务封装至子线程）
     *
     * @param requestCallback（请求回调）
     * @param reqType           （请求分类）
     */
    public void startRequestThread(RequestCallback requestCallback, int reqType) {
        // Must be assigned before the RequestThread is built, because the thread copies this field
        // in its initializer.
        this.requestCallback = requestCallback;
        RequestThread thread = new RequestThread(reqType);
        // Re-arms delivery after an earlier cancel; the earlier thread is still blocked by its own
        // cancelCount snapshot.
        threadId = thread.getId();
        thread.start();
    }

    /**
     * 获取响应的返回信息
     *
     * @param oprCode（请求标识码）
     * @return 响应内容
     */
    public String getMessage(String oprCode) {
        // Reads the "message" field, while getMsg reads "msg"; which one applies depends on the
        // response format of oprCode.
        String message = "";
        try {
            UserSession userSession = new UserSession(activity, oprCode);
            String myjsonstring = userSession.getSavedValue();
            if (TextUtil.isEmpty(myjsonstring)) {
                return message;
            }
            JSONObject jsonObject = new JSONObject(myjsonstring);
            message = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 开始加载动画
     *
     * @param callback（回调）
     * @param reqType           （请求分类）
     */
    public void showAndStartRequest(RequestCallback callback, int reqType) {
        // 打开"正在请求数据..."的动画
        showTitleProgress();
        // 开启线程执行请求
        startRequestThread(callback, reqType);
    }

    /**
     * 获取响应的状态信息
     *
     * @param oprCode（请求标识码）
     */
    public String getMsg(String oprCode) {
        // Same as getMessage but for responses that put their text in "msg".
        String message = "";
        try {
            UserSession userSession = new UserSession(activity, oprCode);
            String myjsonstring = userSession.getSavedValue();
            if (TextUtil.isEmpty(myjsonstring)) {
                return message;
            }
            JSONObject jsonObject = new JSONObject(myjsonstring);
            message = jsonObject.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 获取指定参数值
     *
     * @param sharedPreKey
     * @return SharedPreferences中对应键的参数值
     */
    public String getDefaultPref(String sharedPreKey) {
        // Uses the app's default preferences, separate from the "AutoLogin" file used for the
        // account and login flags.
        SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(
                activity);
        return sharedPre.getString(sharedPreKey, "");
    }


    /**
     * 获取默认的显示文本
     */
    public String getDisplayText() {
        return DataFetcher.getMessage();
    }

    /**
     * 获取服务器请求到的列表类型数据集合
     *
     * @param oprCode （请求标识码）
     */
    public void loadRequestList(String oprCode, ArrayList<HashMap<String, String>> hashMapResult) {
        // The list loading is done by DataFetcher for this operation code; results are added to
        // hashMapResult.
        new DataFetcher(activity, oprCode, true).loadList(hashMapResult);
    }

    public String getSavedPassword() {
        // Returns "" when no password has been saved by saveAccount.
        SharedPreferences sharedPre = activity.getSharedPreferences("AutoLogin",
                Context.MODE_PRIVATE);
        return sharedPre.getString("Password", "");
    }

    /**
     * 获取每次登录时需要用到的随机数（Random）
     *
     * @return 响应内容
     */
    public String getRandomNumber() {
        // Looks up "Random" in the stored "GetRandomNumber" response through DataFetcher.
        return getRemoteValue("GetRandomNumber", "Random");
    }

    /**
     * 获取指定节点的二重JSON数组类型集合，并将其封装成ArrayList列表类型
     */
    public void loadNestedLists(String oprCode, String groupKey, String childKey, ArrayList<HashMap<String, String>> groupResult, ArrayList<ArrayList<HashMap<String, String>>> childResult) {
        // For each element of data[groupKey], one map goes into groupResult and one list of child
        // maps into childResult, so index i of childResult holds the children of group i.
        try {
            UserSession userSession = new UserSession(activity, oprCode);
            String myjsonstring = userSession.getSavedValue();
            if (TextUtil.isEmpty(myjsonstring)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(myjsonstring);
            myjsonstring = jsonObject.getString("data");
            jsonObject = new JSONObject(myjsonstring);

            // 获取指定节点的数组类型集合
            JSONArray jsonArray = jsonObject.getJSONArray(groupKey);
            for (int i = 0; i < jsonArray.length(); i++) {
                // 封装并添加数据
                JSONObject groupObject = jsonArray.getJSONObject(i);
                appendJsonObject(groupResult, groupObject);


                ArrayList<HashMap<String, String>> children = new ArrayList<>();
                // Every group must contain a childKey array; if one does not, the exception stops
                // the whole loop after that group's map was already added, leaving childResult one
                // entry shorter.
                JSONArray childArray = groupObject.getJSONArray(childKey);

                for (int j = 0; j < childArray.length(); j++) {
                    JSONObject childObject = childArray.getJSONObject(j);
                    appendJsonObject(children, childObject);
                }
                childResult.add(children);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadServiceList(String oprCode, ArrayList<HashMap<String, String>> hashMapResult) {
        try {
            // Flattens grouped services into one list: a header map per service type followed by a
            // map for each of its service_infos entries, so a list adapter can tell them apart by
            // "Type".
            UserSession userSession = new UserSession(activity, oprCode);
            String myjsonstring = userSession.getSavedValue();
            if (TextUtil.isEmpty(myjsonstring)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(myjsonstring);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item;
                try {
                    item = jsonArray.getJSONObject(i);
                    JSONArray serviceInfos = item.getJSONArray("service_infos");
                    HashMap<String, String> hashMap = new HashMap<>();
                    // Header rows carry Type "0" and the type name under "service_name".
                    hashMap.put("Type", "0");
                    hashMap.put("service_name", item.getString("service_type_name"));
                    // 封装并添加数据
                    hashMapResult.add(hashMap);
                    for (int j = 0; j < serviceInfos.length(); j++) {
                        item = serviceInfos.getJSONObject(j);
                        // Written into the JSON as the integer 1, then read back by
                        // appendJsonObject as the string "1".
                        item.put("Type", 1);
                        appendJsonObject(hashMapResult,
                                item);
                    }
                } catch (JSONException e) {
                    // A bad group is skipped while later groups still load; if the failure comes
                    // after the header was added, that header and any earlier items stay in the
                    // list.
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过oprCode检索请求是否成功（通过判断code值是否为0）
     *
     * @return 响应内容
     */
    public boolean isRequestSuccess(String oprCode) {
        // True only when the stored "code" is exactly the string "0"; missing data or a parse
        // error gives false.
        boolean result = false;
        try {
            UserSession userSession = new UserSession(activity, oprCode);
            String myjsonstring = userSession.getSavedValue();
            if (TextUtil.isEmpty(myjsonstring)) {
                return result;
            }
            JSONObject jsonObject = new JSONObject(myjsonstring);
            String responseCode = jsonObject.getString("code");
            // code为0表示请求成功，则返回true，反之则返回false
            result = responseCode.equals("0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns "" when saveAccount has not stored a name.
     */
    public String getSavedUserName() {
        SharedPreferences sharedPre = activity.getSharedPreferences("AutoLogin",
                Context.MODE_PRIVATE);
        return sharedPre.getString("UserName", "");
    }

    public String getUnit() {
        // Reads "Unit" from the stored "AccountLogin" response.
        return new DataFetcher(activity, "AccountLogin", true).getValue("Unit");
    }

    /**
     * 隐藏键盘
     *
     * @param v 输入框
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Needs a view that is attached to a window; its token identifies the window whose
        // keyboard is closed.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void hideActivityKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        if (imm == null) {
            return;
        }

        // Uses the decor view's token, so it works without knowing which field currently has
        // focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
                .getWindowToken(), 0);
    }

    /**
     * 判断是否快速点击
     */
    public boolean isFastClick() {
        // A click counts as fast when it comes within 2000 ms of the last accepted click: with
        // accepted clicks at t, a click at t+1500 returns true and leaves lastClickTime unchanged,
        // while t+2500 returns false and becomes the new reference. The first call always returns
        // false because lastClickTime starts at 0.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) > clickIntervalMs) {
            lastClickTime = currentTime;
            return false;
        }
        return true;
    }
    /**
     * 检测定位开关
     */
    public boolean isLocationEnabled() {
        // If the setting cannot be read, locationMode stays 0, which equals LOCATION_MODE_OFF, so
        // the method reports location as off.
        int locationMode = 0;
        try {
            // 获取定位模式
            locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }
    public boolean isWifiConnected() {
        // Checks only the Wi-Fi network type; a mobile-data connection still returns false.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public void showSuccess(String title, String msg) {
        // Opens the success screen with only a title and message, because passing null skips all
        // three optional extras.
        startSuccessActivity(title, msg, null, null, null);
    }

    public void startSuccessActivity(String title, String msg, String prompt, String unit, String amount) {
        Intent intent = new Intent(activity, SuccessActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("Msg", msg);
        // Prompt, unit and value are added only when all three are non-null; any null drops all
        // three.
        if (prompt != null && unit != null && amount != null) {
            intent.putExtra("Promt", prompt);
            intent.putExtra("Unit", unit);
            intent.putExtra("Value", amount);
        }
        activity.startActivity(intent);
    }

    /**
     * 将Json节点分解成HashMap形式
     *
     * @param jsonParent JSON父节点
     * @param map        键值对列表
     */
    public void parseJsonToMap(String jsonParent, HashMap<String, String> map) {
        try {
            // Null or empty input leaves the map unchanged; existing keys with the same names are
            // overwritten.
            if (jsonParent != null && !"".equals(jsonParent)) {
                // 生成父节点
                JSONObject jsonObject = new JSONObject(jsonParent);
                // Unwraps "data" only when it is a JSON object; if "data" is a string or an array,
                // getJSONObject throws and nothing is added.
                if (jsonObject.has("data")) {
                    jsonObject = jsonObject.getJSONObject("data");
                }
                // 获取所有子节点名称
                Iterator iterator = jsonObject.keys();
                try {
                    // 循环获取子节点的值
                    while (iterator.hasNext()) {
                        String labelName = (String) iterator.next();
                        String value = jsonObject.getString(labelName);
                        // 过滤空节点
                        if ("null".equals(value)) {
                            value = "";
                        }
                        // 设置基础数据
                        map.put(labelName, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<HashMap<String, String>> getTrackPoints() {
        ArrayList<HashMap<String, String>> result = new ArrayList<>();
        try {
            // 生成经纬数组
            UserSession userSession = new UserSession(activity, "Trsearch");
            String myjsonstring = userSession.getSavedValue();
            if (TextUtil.isEmpty(myjsonstring)) {
                return result;
            }
            JSONObject jsonObject = new JSONObject(myjsonstring);
            myjsonstring = jsonObject.getString("data");
            jsonObject = new JSONObject(myjsonstring);
            JSONArray dataArray = jsonObject.getJSONArray("tracks");
            // Only the first track is read; an empty tracks array throws and the method returns an
            // empty list.
            jsonObject = dataArray.getJSONObject(0);
            dataArray = jsonObject.getJSONArray("points");
            for (int i = 0; i < dataArray.length(); i++) {
                jsonObject = dataArray.getJSONObject(i);
                String location = jsonObject.getString("location");
                // Each location must be "lng,lat": "116.397,39.908" gives Longitude "116.397" and
                // Latitude "39.908". Only JSONException is caught here.
                String[] lngLat = location.split(",");
                HashMap<String, String> map = new HashMap<>();
                map.put("Longitude", lngLat[0]);
                map.put("Latitude", lngLat[1]);
                result.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 检验用户密码是否在账号锁定时间范围内
     */
    public boolean checkPasswordAttempts(String userName) {
        // Loads the stored failure count into failCount and returns false only while the account
        // is locked, after showing a toast with the minutes left.
        UserSession userSession = new UserSession(activity, "AccountLogin");
        failCount = userSession.getWrongTimes(userName);
        // The lock check applies only when the count is exactly 3; any other count lets the login
        // go ahead.
        if (failCount == 3) {
            long lastWrongTime = userSession.getLastWrongTime(userName);
            long remainTime = getLockRemainingMinutes(lastWrongTime);
            if (remainTime == 0) {
                // Once 30 minutes have passed, the stored count is reset to 0 so the next wrong
                // password starts a new series.
                resetLock(userName);
                return true;
            } else {
                // 密码输入错误过多，提示剩余锁定时间
                String msg = activity.getString(R.string.password_wrong_many_times) + remainTime + activity.getString(R.string.please_retry);
                showToast(msg);
                return false;
            }
        }
        return true;
    }

    /**
     * 重置用户密码输入次数
     */
    public void resetLock(String userName) {
        // Writes 0 for this user through UserSession and mirrors it in failCount.
        UserSession userSession = new UserSession(activity, "AccountLogin");
        failCount = 0;
        userSession.setWrongTimes(userName, failCount);
    }

    public boolean postLegacy(String apiName, String body) {
        // Each of these post and get helpers builds a new client for one call and returns its
        // boolean result directly; they are meant to be called from doRequest, which already runs
        // on the background thread.
        HttpSession httpSession = new HttpSession(activity, apiName);
        return httpSession.requestToSession(body);
    }

    public void hidePasswordDialog() {
        // Dismisses only a dialog that is still showing; the reference is kept so
        // showPasswordDialog can check it.
        if (passwordDialog != null && passwordDialog.isDialogShowing()) {
            passwordDialog.dismissDialog();
        }
    }

    public boolean postLegacyTo(String baseUrl, String apiName, String body) {
        HttpSession httpSession = new HttpSession(activity, baseUrl, apiName);
        return httpSession.requestToSession(body);
    }

    public void dismissProgressDialog() {
        // Skipped while the Activity is finishing, so the dialog is not dismissed from a window
        // that is being torn down.
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
    }

    public boolean postJson(String baseUrl, String path, String body) {
        JsonHttpClient jsonHttpClient = new JsonHttpClient(activity, baseUrl, path, true);
        return jsonHttpClient.send(body);
    }

    public boolean postEncrypted(String baseUrl, String path, String body) {
        HttpSession httpSession = new HttpSession(activity, baseUrl, path, true);
        return httpSession.requestJsonResult(body);
    }

    public boolean getEncrypted(String baseUrl, String path, String query) {
        HttpSession httpSession = new HttpSession(activity, baseUrl, path, query, true);
        return httpSession.requestJsonResult("");
    }

    public boolean postAndStore(String baseUrl, String path, String body) {
        HttpSession httpSession = new HttpSession(activity, baseUrl, path);
        return httpSession.postAndStore(body);
    }

    public boolean postEncryptedAnyCode(String baseUrl, String path, String body) {
        HttpSession httpSession = new HttpSession(activity, baseUrl, path, true);
        return httpSession.requestEncrypted(body);
    }

    /**
     * 保存指定参数
     *
     * @param sharedPreKey   SharedPreferences键
     * @param sharedPreValue SharedPreferences值
     * @return void, 无返回值。
     */
    public void savePreference(String sharedPreKey, String sharedPreValue) {
        // apply() writes to disk asynchronously, but later reads in this process already see the
        // new value.
        SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(activity);
        sharedPre.edit().putString(sharedPreKey, sharedPreValue).apply();
    }

    /**
     * 保存账号密码
     *
     * @param userName 用户名
     * @param password 密码
     */
    public boolean saveAccount(String userName, String password) {
        // 从配置文件中获取
        SharedPreferences sp = activity.getSharedPreferences("AutoLogin", Context.MODE_PRIVATE);
        // Stores name and password in the "AutoLogin" file read by getSavedUserName and
        // getSavedPassword; always returns true because apply() reports no outcome.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("UserName", userName);
        editor.putString("Password", password);
        editor.apply();
        return true;
    }

    @Override
    public void onClick(View v) {
        // The back text finishes the Activity directly, while the title button and close icon call
        // the BackListener only if initTitleBar has set one.
        switch (v.getId()) {
            case R.id.title_second_back:
                // 销毁当前窗口
                activity.finish();
                break;
            case R.id.title_button:
            case R.id.title_close:
                if (titleListener != null) {
                    titleListener.onBackClick();
                }
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Cancels the dialog and invalidates the running request: threadId -1 blocks delivery
        // until the next start, and the higher cancelCount blocks this request's thread
        // permanently.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.cancel();
            threadId = -1;
            cancelCount++;
        }
        // Returns true for every key, so the progress dialog consumes all key events, not just
        // BACK.
        return true;
    }


    /**
     * 获取用户账号
     */
    public String getAccountNumber() {
        // Reads "AccNum" from the stored "GetAccInfoByPercode" response.
        return new DataFetcher(activity, "GetAccInfoByPercode", true).getValue("AccNum");
    }

    /**
     * Stores the flag read by isAutoLogin; always returns true.
     */
    public boolean setAutoLogin(boolean value) {
        SharedPreferences sp = activity.getSharedPreferences("AutoLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IsAutoLogin", value);
        editor.apply();
        return true;
    }

    public String getLastUserName() {
        // Reads the user name through UserSession, which may differ from the "AutoLogin" name read
        // by getSavedUserName.
        UserSession userSession = new UserSession(activity);
        return userSession.getUserName();
    }

    public boolean setLoggedIn(boolean value) {
        SharedPreferences sp = activity.getSharedPreferences("AutoLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IsLogin", value);
        editor.apply();
        return true;
    }

    public void loadAccountPhoto(ImageView imageView) {
        // 获取base64数据
        String photoBase64str = getRemoteValue("GetAccPhoto", "Photo");
        // A missing or empty photo falls back to the user_pic drawable.
        if (photoBase64str == null || photoBase64str.equals("")) {
            imageView.setImageResource(R.drawable.user_pic);
        } else {
            // Decodes the Base64 text to bytes and then to a bitmap; malformed Base64 makes
            // Base64.decode throw IllegalArgumentException.
            byte[] photoByte = Base64.decode(photoBase64str, Base64.DEFAULT);
            // 生成成位图
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length));
        }
    }

    /**
     * Shared lookup used by getRandomNumber and loadAccountPhoto: reads one label from the stored
     * response for oprCode through DataFetcher.
     */
    public String getRemoteValue(String oprCode, String label) {
        return new DataFetcher(activity, oprCode, true).getValue(label);
    }

    /**
     * Does nothing when the layout lacks either title view, and does not set titleListener, so
     * only the back text becomes active.
     */
    public void setTitle(String titleString) {
        TextView backTv = activity.findViewById(R.id.title_second_back);
        TextView titleTv = activity.findViewById(R.id.title_second_text);
        // 检验合法性
        if (backTv == null || titleTv == null) {
            return;
        }
        // 添加监听器
        backTv.setOnClickListener(this);
        // 设置标题
        titleTv.setText(titleString);
    }

    /**
     * 设置标题
     *
     * @param titleString 标题文本
     * @param isClose     是否返回
     * @param listener    监听器
     */
    public void initTitleBar(String titleString, boolean isClose, BackListener listener) {
        // Unlike setTitle, expects the title views to exist; when isClose is true the close icon
        // is shown and routed to the listener through onClick.
        titleListener = listener;
        TextView backTv = activity.findViewById(R.id.title_second_back);
        TextView titleTv = activity.findViewById(R.id.title_second_text);
        backTv.setOnClickListener(this);
        titleTv.setText(titleString);
        // 是否添加关闭指向
        if (isClose) {
            ImageView back = activity.findViewById(R.id.title_close);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(this);
        }
    }

    /**
     * 设置标题及背景颜色
     *
     * @param titleString 标题文本内容
     * @param color       背景颜色
     */
    public void setTitleBarColor(String titleString, int color) {
        // color is a packed ARGB int applied to the title container before the text is set.
        LinearLayout titlell = activity.findViewById(R.id.title_ll_parent);
        titlell.setBackgroundColor(color);
        setTitle(titleString);
    }

    /**
     * 强制显示服务器返回的信息
     */
    public void showDefaultMessage() {
        // Shows whatever message DataFetcher holds statically, regardless of which request
        // produced it.
        showToast(DataFetcher.getMessage());
    }

    /**
     * 检验是否响应成功
     *
     * @param oprCode
     * @return isSuccess
     */
    public boolean isResponseSuccess(String oprCode) {
        // Same check as isRequestSuccess, reached through fetchData: true only when "code" is the
        // string "0".
        boolean success = false;
        try {
            String data = fetchData(oprCode);
            if (TextUtil.isEmpty(data)) {
                return success;
            }
            JSONObject jsonObject = new JSONObject(data);
            String code = jsonObject.getString("code");
            success = code.equals("0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 显示键盘
     *
     * @param editText 输入框
     */
    public void showKeyboard(EditText editText) {
        // Uses the field's own context for the service lookup, so it does not depend on this
        // helper's Activity.
        Context context = editText.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.showSoftInput(editText, 0);
    }

    /**
     * 获取缓存的字符串
     *
     * @param oprCode
     */
    public String fetchData(String oprCode) {
        // Raw stored response for oprCode; getCode and isResponseSuccess parse it.
        return new UserSession(activity, oprCode).getSavedValue();
    }

    /**
     * Each known code throws an AMapException carrying its description, which the catch below
     * shows as a toast; for example 1802 shows the socket-timeout text. The code passes through
     * several switch blocks in turn until one matches.
     */
    public void showErrorByCode(int errorCode) {
        try {
            if (errorCode == 2100) {
                throw new AMapException("找不到对应的userid信息,请检查您提供的userid是否存在");
            } else if (errorCode == 2101) {
                throw new AMapException("App key未开通“附近”功能,请注册附近KEY");
            } else if (errorCode == 4000) {
                throw new AMapException("短串分享认证失败");
            } else if (errorCode == 4001) {
                throw new AMapException("短串请求失败");
            }
            switch (errorCode) {
                case 1200:
                    throw new AMapException("请求参数非法");
                case 1201:
                    throw new AMapException("缺少必填参数");
                case 1202:
                    throw new AMapException("请求协议非法");
                case 1203:
                    throw new AMapException("其他未知错误");
            }
            switch (errorCode) {
                case 1801:
                    throw new AMapException("协议解析错误 - ProtocolException");
                case 1802:
                    throw new AMapException("socket 连接超时 - SocketTimeoutException");
                case 1803:
                    throw new AMapException("url异常 - MalformedURLException");
                case 1804:
                    throw new AMapException("未知主机 - UnKnowHostException");
                case 1806:
                    throw new AMapException("http或socket连接失败 - ConnectionException");
                case 1800:
                    throw new AMapException("没有对应的错误");
            }
            switch (errorCode) {
                case 1903:
                    throw new AMapException("空指针异常 - NullPointException");
                case 1902:
                    throw new AMapException("IO 操作异常 - IOException");
                case 1901:
                    throw new AMapException("无效的参数 - IllegalArgumentException");
                case 1900:
                    throw new AMapException("未知错误");
            }
            switch (errorCode) {
                case 2000:
                    throw new AMapException("tableID格式不正确不存在");
                case 2001:
                    throw new AMapException("ID不存在");
                case 2002:
                    throw new AMapException("服务器维护中");
                case 2003:
                    throw new AMapException("key对应的tableID不存在");
            }
            switch (errorCode) {
                case 2203:
                    throw new AMapException("两次单次上传的间隔低于7秒");
                case 2204:
                    throw new AMapException("Point为空，或与前次上传的相同");
                case 2200:
                    throw new AMapException("已开启自动上传");
                case 2201:
                    throw new AMapException("USERID非法");
                case 2202:
                    throw new AMapException("NearbyInfo对象为空");
            }
            switch (errorCode) {
                case 1001:
                    throw new AMapException("用户签名未通过");
                case 1002:
                    throw new AMapException("用户key不正确或过期");
                case 1003:
                    throw new AMapException("请求服务不存在");
                case 1009:
                    throw new AMapException("请求key与绑定平台不符");
                case 1010:
                    throw new AMapException("IP访问超限");
                case 1011:
                    throw new AMapException("服务不支持https请求");
                case 1012:
                    throw new AMapException("权限不足，服务请求被拒绝");
                case 1013:
                    throw new AMapException("开发者删除了key，key被删除后无法正常使用");
                case 1004:
                    throw new AMapException("访问已超出日访问量");
                case 1005:
                    throw new AMapException("用户访问过于频繁");
                case 1006:
                    throw new AMapException("用户IP无效");
                case 1007:
                    throw new AMapException("用户域名无效");
                case 1008:
                    throw new AMapException("用户MD5安全码未通过");
            }
            switch (errorCode) {
                case 3000:
                    throw new AMapException("规划点（包括起点、终点、途经点）不在中国陆地范围内");
                case 3001:
                    throw new AMapException("规划点（起点、终点、途经点）附近搜不到路");
                case 3002:
                    throw new AMapException("路线计算失败，通常是由于道路连通关系导致");
                case 3003:
                    throw new AMapException("起点终点距离过长");
            }
            switch (errorCode) {
                case 1100:
                    throw new AMapException("请求服务响应错误");
                case 1101:
                    throw new AMapException("引擎返回数据异常");
                case 1102:
                    throw new AMapException("服务端请求链接超时");
                case 1103:
                    throw new AMapException("读取服务结果超时");
                // Reached only by codes that none of the earlier checks matched; the toast then
                // shows the raw number.
                default:
                    showToast("错误码：" + errorCode);
            }
        } catch (Exception e) {
            // Catches every exception thrown above and shows its message, so this method never
            // throws to its caller.
            showToast(e.getMessage());
        }
    }

    /**
     * False until setAutoLogin(true) has been stored.
     */
    public boolean isAutoLogin() {
        SharedPreferences sp = activity.getSharedPreferences("AutoLogin", Context.MODE_PRIVATE);
        return sp.getBoolean("IsAutoLogin", false);
    }

    public void showPasswordDialog(PasswordCallback callback) {
        // Builds a new dialog only when none is showing, so a second call while one is open is
        // ignored, along with its callback.
        if (passwordDialog == null || !passwordDialog.isDialogShowing()) {
            passwordDialog = new PasswordInputDialog(activity, callback);
        }
    }

    /**
     * False until setLoggedIn(true) has been stored.
     */
    public boolean isLoggedIn() {
        SharedPreferences sp = activity.getSharedPreferences("AutoLogin", Context.MODE_PRIVATE);
        return sp.getBoolean("IsLogin", false);
    }
}
