/*
 * Shows the user's running summary for the current year and a month-by-month expandable list of
 * runs, and asks for location, storage and phone-state permissions. Each onResume empties the two
 * shared lists and starts request 1. doRequest posts the card id and year in the background, and
 * onRequestSuccess reads the stored "record" reply into the summary views and into groupList and
 * childList, which the adapter built in onCreate reads directly. Runtime permission methods are
 * called by reflection, and a denial recorded in onRequestPermissionsResult stops later onResume
 * calls from asking again.
 */
package com.lanmenix.easytong;

import app.adapter.BindingExpandableAdapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanmenix.keep.KeepHelper;
import com.lanmenix.qinghailigong.R;
import com.lanmenix.widget.PinnedHeaderExpandableListView;

import app.common.listener.RequestCallback;

import dialog.InstructionDialog;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.common.LoginHelper;
import app.common.StatusBarUtil;

public class RunningStart extends BaseActivity implements RequestCallback, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener {
    /**
     * Sends requests, stores their replies by key and reads values back from them; created in
     * onCreate before any other use.
     */
    private LoginHelper apiHelper;
    /**
     * One map per month group. The adapter from onCreate holds this same list object, so it is
     * filled and edited in place rather than replaced.
     */
    private ArrayList<HashMap<String, String>> groupList;
    /**
     * Child rows per month, matched to groupList by position.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> childList;
    private PinnedHeaderExpandableListView listView;
    private BindingExpandableAdapter adapter;
    private TextView distanceSumView, countView, timeSumView, timeTypeView, averageView;
    /**
     * Starts true and is set false after a denied request; from then on onResume no longer
     * requests permissions.
     */
    private boolean permissionGranted = true;
    protected String[] requiredPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * True when the manufacturer string contains a fixed brand name anywhere, ignoring case. It is
     * used only to decide whether the instruction dialog appears on first launch.
     */
    private boolean isHuawei()
    {
        String brand = KeepHelper.getManufacturer(this);
        return Pattern.compile("huawei", Pattern.CASE_INSENSITIVE).matcher(brand).find();
    }

    /**
     * Calls the activity's rationale method by reflection. If the lookup or the call fails, for
     * example on systems without that method, the answer is false.
     */
    private boolean shouldShowRationale(String permission)
    {
        boolean ret;
        try
        {
            Method method = getClass().getMethod("shouldShowRequestPermissionRationale", String.class);
            ret = (boolean) method.invoke(this, permission);
        } catch (Throwable ex)
        {
            ret = false;
        }
        return ret;
    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch. The user must either leave
     * the screen with the negative button or open this app's settings page with the positive one.
     */
    private void showPermissionDialog()
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("当前应用缺少必要权限。" + "\n\n"
                    + "请点击\"设置\"-\"权限\"-打开所需权限");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        finish();
                    } catch (Throwable thr)
                    {
                        thr.printStackTrace();
                    }
                }
            });
            builder.setPositiveButton("设置", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        openAppSettings();
                    } catch (Throwable thr)
                    {
                        thr.printStackTrace();
                    }
                }
            });
            builder.setCancelable(false);
            builder.show();
        } catch (Throwable thr)
        {
            thr.printStackTrace();
        }
    }

    private void openAppSettings()
    {
        try
        {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Throwable thr)
        {
            thr.printStackTrace();
        }
    }

    /**
     * True only when every result equals PERMISSION_GRANTED; an empty array also yields true.
     */
    private boolean allGranted(int[] results)
    {
        try
        {
            for (int result : results)
            {
                if (result != PackageManager.PERMISSION_GRANTED)
                {
                    return false;
                }
            }
        } catch (Throwable thr)
        {
            thr.printStackTrace();
        }
        return true;
    }

    /**
     * Calls checkSelfPermission by reflection. Any failure yields -1, which differs from
     * PERMISSION_GRANTED (0), so getMissingPermissions counts the permission as missing.
     */
    private int checkPermission(String perm)
    {
        int ret;
        try
        {
            Method method = getClass().getMethod("checkSelfPermission", String.class);
            ret = (int) method.invoke(this, perm);
        } catch (Throwable ex)
        {
            ret = -1;
        }
        return ret;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestMissingPermissions(String... permissions)
    {
        try
        {
            int targetSdkVersion = getApplicationInfo().targetSdkVersion;
            if (targetSdkVersion >= Build.VERSION_CODES.M)
            {
                List<String> needPermissions = getMissingPermissions(permissions);
                if (needPermissions != null && needPermissions.size() > 0)
                {
                    String[] perms = needPermissions.toArray(new String[needPermissions.size()]);
                    try
                    {
                        Method method = getClass().getMethod("requestPermissions", String[].class, int.class);
                        method.invoke(this, perms, 0);
                    } catch (Throwable ex)
                    {
                    }
                }
            }
        } catch (Throwable thr)
        {
            thr.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private List<String> getMissingPermissions(String[] perms)
    {
        try
        {
            List<String> ret = new ArrayList<>();
            int targetSdkVersion = getApplicationInfo().targetSdkVersion;
            if (targetSdkVersion >= Build.VERSION_CODES.M)
            {
                for (String perm : perms)
                {
                    if (checkPermission(perm) != PackageManager.PERMISSION_GRANTED
                            || shouldShowRationale(perm))
                    {
                        ret.add(perm);
                    }
                }
            }
            return ret;
        } catch (Throwable thr)
        {
            thr.printStackTrace();
            return null;
        }
    }

    private void initViews()
    {
        distanceSumView = findViewById(R.id.running_start_distance_sum);
        countView = findViewById(R.id.running_start_count);
        timeSumView = findViewById(R.id.running_start_time_sum);
        averageView = findViewById(R.id.running_start_distance_average);
        listView = findViewById(R.id.running_start_list);
        timeTypeView = findViewById(R.id.running_start_time_type);
    }

    @Override
    public void onRequestSuccess(int id)
    {
        if (id == 1)
        {
            String distanceSum = apiHelper.getDataValue("record", "totalKm");
            if ("".equals(distanceSum))
            {
                distanceSum = "0";
            }
            distanceSumView.setText(distanceSum);
            String count = apiHelper.getDataValue("record", "totalFrequency");
            if ("".equals(count))
            {
                count = "0";
            }
            countView.setText(count);
            String timeSum = apiHelper.getDataValue("record", "totalTime");
            if ("".equals(timeSum))
            {
                timeSum = "0";
            }
            // A total time above 60 is converted to hours with two decimals, rounded half up, and
            // the unit label is switched; for example "90" becomes 1.50. A value of 60 or less is
            // shown as it is with the layout's own unit.
            BigDecimal time = new BigDecimal(timeSum);
            if (time.doubleValue() > 60)
            {
                timeSum = time.divide(new BigDecimal(60), 2, BigDecimal.ROUND_HALF_UP).toString();
                timeTypeView.setText("小时");
            }
            timeSumView.setText(timeSum);
            String average = apiHelper.getDataValue("record", "averageKm");
            if ("".equals(average))
            {
                average = "0";
            }
            averageView.setText(average);
            // Fills groupList and childList from the nested month list inside the stored record.
            // The loops below then rewrite fields in place for display.
            apiHelper.loadNestedLists("record", "monthRecord", "list", groupList, childList);
            Iterator<HashMap<String, String>> iterator = groupList.iterator();
            while (iterator.hasNext())
            {
                HashMap<String, String> map = iterator.next();
                // Appends the month suffix and adds a "timeSum" text built from the count and time
                // through a string resource, showing a missing time as 0. Every group is also
                // stamped with the current year from the device clock.
                String month = map.get("YF") + "月";
                map.put("YF", month);
                String monthCount = map.get("ZCS");
                String monthTime = map.get("ZSC");
                if (monthTime == null)
                {
                    monthTime = "0";
                }
                String monthTimeSum = String.format(getResources().getString(R.string.running_month_time_sum), monthCount,
                        monthTime);
                map.put("timeSum", monthTimeSum);
                String year = LoginHelper.formatCurrentTime("yyyy");
                map.put("year", year);
            }
            Iterator<ArrayList<HashMap<String, String>>> childIterator = childList.iterator();
            while (childIterator.hasNext())
            {
                ArrayList<HashMap<String, String>> childItemList = childIterator.next();
                Iterator<HashMap<String, String>> itemIterator = childItemList.iterator();
                while (itemIterator.hasNext())
                {
                    HashMap<String, String> map = itemIterator.next();
                    // Reformats the run date from yyyy-MM-dd to the month-day form without leading
                    // zeros; if parsing fails, the raw text is kept and the stack trace printed.
                    // The date is then joined with the start time into "runningTime", and a
                    // calorie unit suffix is appended to "kll".
                    String dateText = map.get("pbsj");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    try
                    {
                        Date date = sdf.parse(dateText);
                        sdf = new SimpleDateFormat("M月d日", Locale.CHINA);
                        dateText = sdf.format(date);
                    } catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                    String runningTime = dateText + "  " + map.get("kssj");
                    map.put("runningTime", runningTime);
                    String calorie = map.get("kll") + "大卡";
                    map.put("kll", calorie);
                }
            }
            // Ends the list's pull-to-refresh state and redraws the adapter from the updated
            // shared lists.
            listView.finishRefresh();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean doRequest(int id)
    {
        boolean result = false;
        switch (id)
        {
            case 1:
                String cardId = apiHelper.getDataValue("/eusp-unify-terminal/app-user/userInfo", "xykh");
                String year = LoginHelper.formatCurrentTime("yyyy");
                String request = "cardId=" + cardId + "&year=" + year;
                result = apiHelper.postAndStore("http://203.0.113.10/app_running/api/", "record", request);
        }
        return result;
    }

    @Override
    public void onRequestFailure(int id)
    {
        listView.finishRefresh();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        return false;
    }

    /**
     * Handles three buttons: back closes the screen, start opens the running screen, and the third
     * shows the instructions.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.running_title_back:
                finish();
                break;
            case R.id.running_start_btn:
                startActivity(new Intent(this, RunningCalculate.class));
                break;
            case R.id.running_instruction:
                new InstructionDialog(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.running_start);
        apiHelper = new LoginHelper(this);
        StatusBarUtil.applyLightStatusBar(this);
        groupList = new ArrayList<HashMap<String, String>>();
        childList = new ArrayList<ArrayList<HashMap<String, String>>>();
        initViews();
        adapter = new BindingExpandableAdapter(this, groupList, R.layout.running_start_group_item, new String[]{"KM",
                "YF", "timeSum", "year"}, new int[]{R.id.running_group_total_distance, R.id.running_group_month,
                R.id.running_group_time_sum, R.id.running_group_year}, childList, R.layout.running_start_child_item,
                new String[]{"runningTime", "lc", "pbsc", "pjpsS", "kll"}, new int[]{R.id.running_child_time,
                R.id.running_child_distance, R.id.running_child_run_time, R.id.running_child_speed,
                R.id.running_child_calorie});
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
        // The instruction dialog appears only when no timestamp is stored yet and the manufacturer
        // matches. The current yyyyMMdd stamp is then saved on every create, so later launches
        // find a non-empty value and skip the dialog.
        String lastShot = apiHelper.getDefaultPref("RunningInstructionShotTime");
        if ("".equals(lastShot) && isHuawei())
        {
            new InstructionDialog(this);
        }
        String now = LoginHelper.formatCurrentTime("yyyyMMdd");
        apiHelper.savePreference("RunningInstructionShotTime", now);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
    {
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results)
    {
        try
        {
            if (requestCode == 0)
            {
                if (!allGranted(results))
                {
                    showPermissionDialog();
                    permissionGranted = false;
                }
            }
        } catch (Throwable thr)
        {
            thr.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        groupList.clear();
        childList.clear();
        apiHelper.startRequestThread(this, 1);
        if (permissionGranted)
        {
            requestMissingPermissions(requiredPermissions);
        }
    }
}
