/*
 * Main screen that hosts three fragment tabs (home, messages, mine) and ties together several
 * background jobs. Network work uses integer codes: a code handed to appService.startRequestThread
 * picks both the request built in doRequest and the handling in onRequestSuccess or
 * onRequestFailure, so one flow can chain into another, as login (25) does into ticket fetch (23).
 * Update code 1 leads to checkUpdate, a confirm dialog, UpdateCallback and ApkDownloadTask, which
 * streams into apkOutput, reports progress in a notification and then installs. Schedule reminders
 * live as CountDownTimers in scheduleTimers, filled in onCreate and changed by ScheduleReceiver.
 * The wake lock, receivers, timers and session monitor are started in onCreate and released in
 * onDestroy.
 */
package com.lanmenix.easytong;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTabHost;

import com.lanmenix.qinghailigong.R;

import com.lanmenix.easytong.BaseActivity;

import callback.ConfirmCallback;
import app.common.listener.RequestCallback;
import callback.ScheduleRemindCallback;
import app.callback.StreamListener;

import app.feedback.dialog.ConfirmDialog;
import app.feedback.dialog.ScheduleRemindDialog;
import app.feedback.dialog.UpdateAlertDialog;

import app.push.BadgeManager;
import app.push.PushManager;

import session.SessionMonitor;
import app.logging.Logger;

import app.tabs.HomeFragment;
import app.tabs.MessageFragment;
import app.tabs.MineFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import app.common.AppPrefs;
import app.common.GrayscaleHelper;
import app.common.HttpSession;
import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.ResultNotifier;
import common.RomHelper;
import common.ScheduleManager;
import app.common.ScreenReceiverManager;
import app.common.ServiceListPresenter;
import app.common.SinglePixelManager;
import app.common.TextUtil;
import app.common.ToastUtil;
import app.common.Constants;
import app.common.UserSession;

/**
 * Implements ConfirmCallback for the notification-permission dialog opened in onCreate, and
 * Observer so that ResultNotifier can trigger logout through update().
 */
public class Main extends BaseActivity implements RequestCallback, ConfirmCallback, Observer {
	/**
	 * Index of the tab shown as selected; it starts at 0 to match initTabs, which highlights tab
	 * 0, and onTabChanged reads it to reset the old tab before storing the new index.
	 */
	private int currentTab = 0;
	/**
	 * Both icon arrays are indexed by tab position 0 to 2 and must be filled before initTabs runs.
	 */
	private int []tabSelectedIcons;
	private int []tabNormalIcons;
	private FragmentTabHost tabHost;

	private LoginHelper appService;				//调用服务
	/**
	 * downloadedBytes is the total already shown in the notification, and pendingBytes collects
	 * bytes until the next progress step is due.
	 */
	private int downloadedBytes = 0;			//已经下载的字节数
	private int pendingBytes = 0;				//自上次更新进度后下载的字节数
	private String apkUrl;						//apk 下载地址
	/**
	 * Size reported by the version response; it sets the progress threshold in onData and the
	 * maximum of the notification bar.
	 */
	private long apkSize;						//apk大小
	/**
	 * Target read by request codes 26 and 23 and their success branches.
	 */
	private String url;							//跳转链接
	private ScreenReceiverManager screenReceiverManager;				//屏幕状态监听
	private SinglePixelManager singlePixelManager;
	private SessionMonitor sessionMonitor;
	private int unreadCount;
	private static final long DOUBLE_CLICK_INTERVAL = 2500; 	// 双击时间间隔 (ms)
	private long lastBackPressTime; 							// 上次按钮时间

	private NotificationManager notificationManager;			//系统通知控制器
	private Notification.Builder notificationBuilder;				//通知
	private File apkFile;										//下载的apk文件
	private FileOutputStream apkOutput;							//输出流对象
	private int localVersionCode = 0;							//本地版本号
	/**
	 * Replaced by the server's isForce value in checkUpdate; when the user declines an update
	 * while it equals "0", the activity finishes.
	 */
	private String forceUpdate = "1";			 //是否需要强制更新

	//统一管理定时器
	private HashMap<String, CountDownTimer> scheduleTimers = new HashMap<>();
	private ScheduleReceiver scheduleReceiver;

	/**
	 * Set to non-reference-counted in onCreate, so the single release in onDestroy frees it
	 * however many acquires came before.
	 */
	private PowerManager.WakeLock wakeLock;//获取cpu

	/** 创建通知实例 */
	private void initNotification() {
		// Called only from UpdateCallback, just before the download starts, so the manager and
		// builder exist before onProgressUpdate uses them.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationBuilder = new Notification.Builder(this);
		// Android 8 起通知须属于某个渠道
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("download", getString(R.string.downloading), NotificationManager.IMPORTANCE_LOW));
			notificationBuilder.setChannelId("download");
		}
		notificationBuilder.setContentTitle("lzu.apk");
		// The 100-step maximum is temporary; each progress update sets the maximum to apkSize.
		notificationBuilder.setProgress(100, 0, false);
		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setTicker(getString(R.string.downloading));

		notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
		notificationBuilder.setContentIntent(null);
	}

	/** 格式化文件大小 */
	private String formatSize(long size) {
		NumberFormat fmt = new DecimalFormat(".00");

		if (size / 1048576L == 0) // 不足 1M
			return fmt.format((float) size / 1024.0F) + " K";
		else
			return fmt.format((float) size / 1048576.0F) + " M";
	}

	/** 回调 */
	@Override
	public void onRequestSuccess(int code) {
		switch (code) { // 回调处理
		case 1:
			checkUpdate();
			break;
		case 26:
			Intent intenturl= new Intent(Main.this, H5Activity.class);
			intenturl.putExtra("url", url);
			startActivity(intenturl);
			break;
		case 25:
			String gatewayToken = appService.getDataValue("/eusp-unify-terminal/app-user/login", "gateway_token");
			AppPrefs.getInstance().setToken(gatewayToken);
			appService.startRequestThread(this, 23);
			break;
		case 23:
			Intent intent = new Intent(Main.this, H5Activity.class);
			intent.putExtra("AppURL", url);
			startActivity(intent);
			break;
		case 27:
			String unreadMsg = appService.getDataValue("/eusp-terminal-message/message-collect/messageStatus", "no_read_msg_count");
			String unHandledMsg = appService.getDataValue("/eusp-terminal-message/message-collect/messageStatus", "no_handle_msg_count");
			unreadCount = Integer.parseInt(unreadMsg) + Integer.parseInt(unHandledMsg);
			BadgeManager.getInstance(Main.this).updateCount(unreadCount);
			updateMessageDot(unreadCount);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1){
			tabHost.setCurrentTab(0);
		}
	}

	/** 请求数据 */
	@Override
	public boolean doRequest(int code) {
		boolean ret = false; // 结果标志
		String postData = "";

		switch (code) {// -------------HTTP请求代码---------------

		case 1:    // 检查更新
			postData = RequestBuilder.buildVersionRequest(1);
			ret = appService.postJson("https://ecard.campus.example/tpi/", "eusp-terminal-common-management/api/getTerminalVersion", postData);
			break;
		case 26:		// url跳转
			// The link is split at its last slash: "a/b/c" gives base "a/b/" and path "/c". The
			// path is also kept in the static Constants.linkPath.
			String baseUrl = url.substring(0, url.lastIndexOf("/")+1);
			Constants.linkPath = url.substring(url.lastIndexOf("/"));
			ret = appService.postEncryptedAnyCode(baseUrl, Constants.linkPath, postData);
			break;
		case 27:
			ret = appService.postEncrypted("https://ecard.campus.example/tpi/", "/eusp-terminal-message/message-collect/messageStatus", postData);
			break;
		case 23:	// 获取 st
			String loginTKN = appService.getDataValue("/eusp-unify-terminal/app-user/login", "login_token");
			postData = RequestBuilder.buildGetStParams(loginTKN,"","");
			ret = appService.getEncrypted("https://ecard.campus.example/tpi/", "/eusp-unify-terminal/app-user/getSt", postData);
			break;
		case 2:	// 解绑终端与校园卡号

			// The unbind body uses the card number from the stored userInfo response and the push
			// client id.
			postData = RequestBuilder.buildUnbindRequest(appService.getDataValue("/eusp-unify-terminal/app-user/userInfo", "xykh"),PushManager.getInstance(this).getClientId(),5);
			ret = appService.postJson("https://ecard.campus.example/tpi/", "/eusp-terminal-message/message-terminal-campusno/unbindTerminalCampusNo", postData);
			break;

		case 25:
			postData = RequestBuilder.buildLogin(2, appService.getSavedUserName(), appService.getSavedPassword());//登录
			ret = appService.postJson("https://ecard.campus.example/tpi/", "/eusp-unify-terminal/app-user/login", postData);
			break;
		case 28:
			postData = RequestBuilder.buildRecommendRequest("1");

			ret = appService.postEncrypted("https://ecard.campus.example/tpi/", "/eusp-terminal-management/api/getRecommendService", postData);
		default:
			break;
		}

		return ret;
	}

	/** 请求出错 */
	@Override
	public void onRequestFailure(int code) {
		switch (code) {
		case 2:
			ToastUtil.showToast(appService.getMessage("/eusp-terminal-message/message-terminal-campusno/unbindTerminalCampusNo"));
			break;
		case 23:
			if("100041".equals(appService.getCode("/eusp-unify-terminal/app-user/getSt"))){
				Intent intent = new Intent(Main.this, AccountLogin.class);
				startActivity(intent);
			}else {
				ToastUtil.showToast(appService.getMessage("/eusp-unify-terminal/app-user/getSt"));
			}
			break;

		default:
			break;
		}
	}

	/** 定时器任务的广播接收器 */
	private class ScheduleReceiver extends BroadcastReceiver {
		/** 取消定时器 */
		private void cancelTimer(String scheduleId) {
			CountDownTimer timer = scheduleTimers.get(scheduleId);	// 获取定时器
			if (timer != null)
				timer.cancel();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			HashMap<String, String> details = new HashMap<>();
			String scheduleId = intent.getStringExtra("ScheduleId");

			switch (intent.getStringExtra("Type")) {
			case "1":	    // 添加
				ScheduleManager.getInstance().loadScheduleDetail(Main.this, scheduleId, details);
				scheduleReminder(details);	// 提醒
				break;
			case "2": // 更改
				cancelTimer(scheduleId);
				ScheduleManager.getInstance().loadScheduleDetail(Main.this, scheduleId, details);
				scheduleReminder(details);	// 提醒
				break;
			case "3": // 删除
				cancelTimer(scheduleId);
				break;
			}
		}

	}

	/** 升级确认对话框回调 */
	private class UpdateCallback implements ConfirmCallback {
		@Override
		public void onConfirm(boolean update) {
			if (update) {
				apkFile = createApkFile();
				if (apkFile != null)
				{
					try {
						// Opening the stream empties any lzu.apk left from an earlier download.
						apkOutput = new FileOutputStream(apkFile);
						initNotification();
						new ApkDownloadTask().execute();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			} else if ("0".equals(forceUpdate)) {
				finish();
			}
		}
	}
	/** 创建apk文件 */
	private File createApkFile() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			appService.showToast(getString(R.string.sdcard_not_install));
			return null;
		} else {
			File externalFile = getExternalCacheDir();

			if (externalFile == null) {
				appService.showToast(getString(R.string.sdcard_error));
				return null;
			}
			String path = externalFile.getPath();
			File file = new File(path);
			if (!file.exists()) {
				if (!file.mkdirs()) {
					appService.showToast(getString(R.string.download_error));
					return null;
				}
			}
			return new File(path + "/lzu.apk");
		}
	}

	/**
	 * 处理跳转 intent
	 * @param intent 跳转 intent
	 */
	private void handleJumpIntent(Intent intent) {
		if (intent == null) return;

		String type = intent.getStringExtra("type");
		String target = intent.getStringExtra("target");

		if (type == null) return; // 空类型，不处理跳转

		switch (type) {
			case "1":
			case "3":
				if (target == null || target.isEmpty()) {
					break;
				}

				Intent h5Intent = new Intent(this, H5Activity.class);
				h5Intent.putExtra("url", target); // 传递 URL
				startActivity(h5Intent); // 打开 H5Activity
				ToastUtil.showToast("跳转页面");
				break;

			case "2": // service
				if (target == null || target.isEmpty()) {
					break;
				}
				ArrayList<HashMap<String, String>> services = new ArrayList<>();
				appService.loadServiceList("/eusp-terminal-management/api/v2/getServiceInfoDetailByTerminalRole", services);

				for (int i = 0; i < services.size(); i++) {
					if (target.equals(services.get(i).get("service_info_id"))) {
						new ServiceListPresenter(this, services).onServiceSelected(i);
						break;
					}
				}
				break;

			case "4":
				tabHost.setCurrentTab(1);
				break;
			case "5":
				tabHost.setCurrentTab(1);
				break;

			default:
				break;
		}
	}
	/**
	 * LoginFrom 1 or 2 selects the messages tab, 3 selects the mine tab, and other values keep the
	 * current tab; any jump extras are handled afterwards. When need_conf_security is "1", this
	 * activity subscribes to ResultNotifier so that update() can log out later.
	 */
	private void handleLoginIntent(Intent intent) {
		if (intent == null) return;

		int loginFrom = intent.getIntExtra("LoginFrom", 0);

		if (loginFrom == 1) {
			tabHost.setCurrentTab(1);
		} else if (loginFrom == 2) {
			tabHost.setCurrentTab(1);
		} else if (loginFrom == 3) {
			tabHost.setCurrentTab(2);
		}
		handleJumpIntent(intent);
		if ("1".equals(intent.getStringExtra("need_conf_security"))) {
			startActivity(new Intent(this, AccountSecurity.class));
			ResultNotifier.getInstance().addObserver(this);
		}
	}
	/** 通过 FileProvider 安装 apk */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri apkUri = FileProvider.getUriForFile(Main.this,
				"com.lanmenix.qinghailigong.provider", apkFile);
		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		startActivity(intent);
		Main.this.finish();
	}

	/**
	 * 是否是双击操作
	 *
	 * @return 是否是在(双击间隔)间隔下双击
	 */
	private boolean isDoubleBackPress() {
		long thisBackPressTime = System.currentTimeMillis(); // 本次按钮时间
		if (thisBackPressTime - lastBackPressTime <= DOUBLE_CLICK_INTERVAL) return true;

		// 单击
		lastBackPressTime = System.currentTimeMillis();
		return false;
	}

	/**
	 * Returns false when the check throws, so onCreate then offers the settings dialog.
	 */
	private boolean isNotificationEnabled(Context context){
		boolean isOpened = false;
		try {
			isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpened;
	}

	@Override
	public void onConfirm(boolean confirmed) {
		if (confirmed) {
			//调用系统通知设置页面
			openNotificationSettings();
		}
	}

	/**
	 * 启动应用的通知权限设置页面
	 */
	private void openNotificationSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
		intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 初始化Tab
	 */
	private void initTabs() {
		final Class<?> []classes = { HomeFragment.class, MessageFragment.class, MineFragment.class }; //fragment
		final String []titles = { getString(R.string.mine_main), getString(R.string.mine_msg), getString(R.string.mine_page) }; //tab
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < 3; i++) {
			View view = inflater.inflate(R.layout.tab_item, tabHost, false);

			// 设置tab子项 宽 均分
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			DisplayMetrics outMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			layoutParams.width = outMetrics.widthPixels / 3;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			view.setLayoutParams(layoutParams);

			TextView textView = view.findViewById(R.id.tab_item_text);
			ImageView imageView = view.findViewById(R.id.tab_item_image);
			//设置初次显示文字与图标
			textView.setText(titles[i]);
			if(i == 0){
				textView.setTextColor(Color.rgb(173, 72, 126)); //紫色
				imageView.setImageResource(tabSelectedIcons[i]);
			}else{
				imageView.setImageResource(tabNormalIcons[i]);
			}
			TabHost.TabSpec tabSpec = tabHost.newTabSpec("" + i).setIndicator(view);
			tabHost.addTab(tabSpec, classes[i], null);
		}
	}
	/**
	 * 退出
	 */
	private void logout() {
		appService.getDataValue("/eusp-unify-terminal/app-user/userInfo","xykh");

		PushManager.getInstance(this).clearTags(17);

		String romType = RomHelper.getInstance().getRomType();
		AppPrefs.getInstance().setToken("");
		if (romType.equals("emui")) {
			appService.startRequestThread(this, 2);
		}
		appService.setAutoLogin(false);
		appService.setLoggedIn(false);
	}
	/**
	 * 更新消息未读状态
	 */
	private void updateMessageDot(int unreadCount) {
		LinearLayout layout = (LinearLayout) tabHost.getTabWidget().getChildAt(1);
		View dot = layout.findViewById(R.id.tab_item_dot1);
		if (unreadCount != 0) {
			dot.setVisibility(View.VISIBLE);
		} else {
			dot.setVisibility(View.INVISIBLE);
		}
	}

	/** 提示提醒定时器 */
	private void scheduleReminder(final HashMap<String, String> schedule) {
		String ymdhms = schedule.get("RemindTime");

		Date date = new Date(System.currentTimeMillis()); // 当前时间
		long msDelta = 0;	// 提醒时间差

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			msDelta = sdf.parse(ymdhms).getTime() - date.getTime(); // 相差毫秒数
		} catch (ParseException e) {
			e.printStackTrace();
		}

		CountDownTimer timer = new CountDownTimer(msDelta, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				new ScheduleRemindDialog(Main.this, new RemindConfirmCallback(), schedule);
			}
		};

		timer.start();
		scheduleTimers.put(schedule.get("ScheduleId"), timer); // 加入管理
	}


	/**
	 * Either answer marks the schedule as handled; only a confirm also switches to the messages
	 * tab.
	 */
	private class RemindConfirmCallback implements ScheduleRemindCallback {
		@Override
		public void onRemindResult(boolean confirmed, String scheduleId) {
			if (confirmed)
				Main.this.tabHost.setCurrentTab(1);
			ScheduleManager.getInstance().handleConfirmed(Main.this, scheduleId);
		}
	}
	/** 检查更新 */
	private void checkUpdate() {
		String apkSize = appService.getDataValue("eusp-terminal-common-management/api/getTerminalVersion","apkSize");
		if(!TextUtil.isEmpty(apkSize)) {
			this.apkSize = Long.parseLong(apkSize);
			String versionCode =appService.getDataValue("eusp-terminal-common-management/api/getTerminalVersion","versionCode");
			apkUrl =appService.getDataValue("eusp-terminal-common-management/api/getTerminalVersion","apkUrl");
			localVersionCode = versionNumber("1.2.6");
			String versionInfo = appService.getDataValue("eusp-terminal-common-management/api/getTerminalVersion","versionInfo");
			int serverVersionCode = versionNumber(versionCode);
			forceUpdate = appService.getDataValue("eusp-terminal-common-management/api/getTerminalVersion","isForce");
			if (serverVersionCode > localVersionCode) {
				new UpdateAlertDialog(this, new UpdateCallback(), versionCode, versionInfo);
			}
		}
	}

	/** 版本号转为可比较的整数：每段占三位，如 1.2.6 为 1002006，1.3 为 1003000 */
	private int versionNumber(String version) {
		String[] parts = version.split("\\.");
		int number = 0;
		for (int i = 0; i < 3; i++)
			number = number * 1000 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
		return number;
	}

	/** apk 下载服务 */
	@SuppressLint("StaticFieldLeak")
	private class ApkDownloadTask extends AsyncTask<Void, Integer, Boolean> implements StreamListener {
		@Override
		public void onData(byte[] buffer, int readSize) {
			try {
				// apk 数据输出
				apkOutput.write(buffer, 0, readSize);
				apkOutput.flush();

				// 更新已读字节数
				pendingBytes += readSize;

				if (pendingBytes >= apkSize / 20 || (pendingBytes + downloadedBytes == apkSize)) {
					downloadedBytes += pendingBytes;
					pendingBytes = 0;
					// 更新内容
					publishProgress(downloadedBytes);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// 写入失败时中止下载（readStream 因此返回 false）
				throw new IllegalStateException(e);
			}
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				apkUrl = URLDecoder.decode(apkUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String baseUrl = apkUrl.substring(0,apkUrl.lastIndexOf("/"));
			String path = apkUrl.substring(apkUrl.lastIndexOf("/"));
			HttpSession httpSession = new HttpSession(Main.this, baseUrl, path, "");
			httpSession.setListener(this);
			return httpSession.readStream("");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Logger.info("Progress:" + formatSize(values[0]) + "/" + formatSize(apkSize));

			notificationBuilder.setContentText(formatSize(values[0]) + "/" + formatSize(apkSize));
			notificationBuilder.setProgress((int) apkSize, values[0], false);
			notificationManager.notify(2, notificationBuilder.build());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			notificationBuilder.setTicker(getString(result ? R.string.download_complete : R.string.download_error));
			notificationManager.notify(2, notificationBuilder.build());
			// 下载失败或不完整的 apk 不交给安装程序
			if (result) {
				installApk();
			} else {
				appService.showToast(getString(R.string.download_error));
			}
			try {
				apkOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/** 创建 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GrayscaleHelper.applyGrayscale(this);

		setContentView(R.layout.main);
		appService = new LoginHelper(this);

		tabHost = findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(),R.id.main_tabcontent);
		// tab 选中与未选中图标
		tabSelectedIcons = new int[] { R.drawable.tab_home_selected, R.drawable.tab_msg_selected, R.drawable.tab_my_selected };
		tabNormalIcons   = new int[] { R.drawable.tab_home_normal, R.drawable.tab_msg_normal, R.drawable.tab_my_normal };

		initTabs();

		//tab切换时更新文字颜色与图标
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int selectTabIndex = Integer.parseInt(tabId);
				View selectTabView = tabHost.getTabWidget().getChildAt(selectTabIndex);
				TextView selectTextView = selectTabView.findViewById(R.id.tab_item_text);
				ImageView selectImageView = selectTabView.findViewById(R.id.tab_item_image);
				selectTextView.setTextColor(Color.rgb(173, 72, 126));
				selectImageView.setImageResource(tabSelectedIcons[selectTabIndex]);

				//取消以前那个tab的选中状态
				View previousTabView = tabHost.getTabWidget().getChildAt(currentTab);
				TextView previousTextView = previousTabView.findViewById(R.id.tab_item_text);
				ImageView previousImageView = previousTabView.findViewById(R.id.tab_item_image);
				previousTextView.setTextColor(Color.rgb(51, 51, 51));
				previousImageView.setImageResource(tabNormalIcons[currentTab]);
				currentTab = selectTabIndex;
			}
		});
		appService.startRequestThread(this, 1);//检查更新

		scheduleReceiver = new ScheduleReceiver();
		IntentFilter filter = new IntentFilter("com.lanmenix.data.scheduleAdd");
		registerReceiver(scheduleReceiver, filter);

		// 开启定时，管理定时结束
		ArrayList<HashMap<String, String>> scheduleDetails = new ArrayList<>(); // 客户端添加日程通知
		ScheduleManager.getInstance().loadSchedules(this, scheduleDetails); // 加载日程详细信息
		for (HashMap<String, String> scheduleDetail : scheduleDetails) {	// 添加定时器
			scheduleReminder(scheduleDetail);
		}
		// 监听屏幕亮灭
		screenReceiverManager = new ScreenReceiverManager(this);
		singlePixelManager = SinglePixelManager.getInstance(this);
		screenReceiverManager.register(screenListener);

		sessionMonitor = SessionMonitor.getInstance(this);
		sessionMonitor.start();

		// 获取 cpu 唤醒锁，保持 cpu 运行
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.lanmenix.smartandroid:mywakrlock");
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();

		//检查通知权限
		if (AppPrefs.getInstance().canShowNotification() && appService.isLoggedIn()) {
			if (!isNotificationEnabled(this)) {
				new ConfirmDialog(this, false, getString(R.string.open_notification_title), getString(R.string.open_notification_msg), this);
				AppPrefs.getInstance().setNotificationCanShow(false);
			}
		}

		// 处理跳转参数
		handleJumpIntent(getIntent());
	}
	/**
	 * Initialized when the object is built, so it exists before onCreate registers it. Screen off
	 * starts the one-pixel activity and screen on finishes it.
	 */
	private ScreenReceiverManager.ScreenListener screenListener = new ScreenReceiverManager.ScreenListener() {

		@Override
		public void onScreenOn() {//如果屏幕打开
			singlePixelManager.finishActivity();
		}

		@Override
		public void onScreenOff() {//如果屏幕关闭
			singlePixelManager.startPixelActivity();
		}

		@Override
		public void onUserPresent() {

		}
	};

	/** 注销 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		new UserSession(this).clear();
		unregisterReceiver(scheduleReceiver);
		// 取消未到点的日程提醒
		for (CountDownTimer timer : scheduleTimers.values()) {
			timer.cancel();
		}
		screenReceiverManager.unregister();
		sessionMonitor.stop();
		// 释放锁
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	/** 退出监听 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isDoubleBackPress()) {
				finish();
			} else {
				ToastUtil.showToast(getString(R.string.quit_by_click_again));
			}
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/** 前台显示 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 处理登录参数
		setIntent(intent); // 更新 intent
		handleLoginIntent(intent);
	}

	/** 暂停 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/** 恢复 */
	@Override
	protected void onResume() {
		super.onResume();

		//获取下角标
		appService.startRequestThread(this, 28);
		appService.startRequestThread(this, 27);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void update(Observable observable, Object o) {
		if(o == null) return;

		int flag = (int)o;

		if(flag == 1){
			logout();
			startActivity(new Intent(this, AccountLogin.class));
		}
	}

}
