package com.lanmenix.easytong;

import app.adapter.MessageAdapter;
import app.callback.LoadMoreListener;
import app.common.listener.RequestCallback;
import app.common.LoginHelper;
import app.common.RequestBuilder;
import app.common.ToastUtil;
import app.push.BadgeManager;
import app.push.PushEvent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lanmenix.qinghailigong.R;
import com.lanmenix.widget.LoadableListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 【模块功能】消息中心二级页面，按类型展示消息列表。
 * 【数据来源】intent extras（Title、messageType、appId），接口后端（pageFront 消息列表、
 *           hadRead 已读标记、getSt），消息推送 PushEvent，缓存在内存 ArrayList 中，不持久化。
 * 【设计约束】消息列表支持滚动加载（每页 10 条）；点击需要 CAS ST 的消息时先调用 getSt 接口，
 *           打开消息时未读消息标记为已读，再跳转 H5Activity；
 *           支持接收 PushEvent 实时追加新消息。
 */
public class MessageExpanded extends BaseActivity implements AdapterView.OnItemClickListener,RequestCallback, LoadMoreListener{ 
	/**
	 * Shared by onItemClick, openMessage and the request 4 worker; it is set before the getSt
	 * request starts.
	 */
	private int selectedPosition;				// 《字段说明》【交互】当前点击的消息列表项位置，用于获取消息详情
	private LoginHelper helper;				// 《字段说明》【网络】LoginHelper 实例，封装接口请求和缓存读写
	private MessageAdapter listAdapter;			// 《字段说明》【UI】消息列表适配器，负责渲染每条消息
	private LoadableListView listView;			// 《字段说明》【UI】可加载列表视图，支持滚动到底部自动加载更多
	private ArrayList<HashMap<String,String>> messages;	// 《字段说明》【状态】消息列表数据，每条为一个 HashMap，key 包括 collet_id / is_read / message_title / message_info / message_click_type / message_click_target / need_cas_st 等
	/**
	 * Incremented in onLoadMore before request 2 runs, so each request asks for the next page;
	 * lowered again when that request fails, so the next scroll asks for the same page.
	 */
	private int pageIndex=1;					// 《字段说明》【状态】当前页码（从 1 开始），加载下一页前递增
	private int pageSize=10;					// 《字段说明》【状态】每页消息条数
	/**
	 * Stays 0 until the first list response arrives, so onLoadMore ends at once before that.
	 */
	private int totalPages=0;				// 《字段说明》【状态】总页数，从响应 pages 字段解析得到，用于判断是否加载完毕
	private String casService;				// 《字段说明》【状态】当前消息关联的 CAS 服务标识，用于构造 getSt 请求的 service 参数
	private String userId;					// 《字段说明》【状态】当前登录用户卡号（xykh），用于构造 pageFront 请求
	private String appId;					// 《字段说明》【状态】当前消息模块应用 ID，由 Intent 传入，用于过滤推送消息及构造请求
	private int messageType;					// 《字段说明》【状态】消息类型，由 Intent 传入，用于后端分类筛选
	private String collectId;				// 《字段说明》【状态】当前已读标记中消息的 collet_id，传给 hadRead 接口

	/**
	 * 【方法说明】将新收到的推送消息插入消息列表头部并刷新显示。
	 * @param pushMsg 《参数说明》PushEvent 解析后的消息键值对
	 */
	private void addNewMessage(HashMap<String,String> pushMsg){
		HashMap<String,String> newMsg=new HashMap<>();// 《局部变量】新消息条目
		newMsg.put("collet_id",pushMsg.get("messageCollectId"));// 《逻辑】将推送字段映射为消息列表字段名
		// "2" is the unread value that openMessage tests for; "1" means read.
		newMsg.put("is_read","2");			// 《状态】新推送消息默认未读
		newMsg.put("create_time",pushMsg.get("pushTime"));// 《逻辑】推送时间 → create_time
		newMsg.put("message_title",pushMsg.get("messageTitle"));// 《逻辑】消息标题
		newMsg.put("message_info",pushMsg.get("message"));// 《逻辑】消息正文
		newMsg.put("dept_name",pushMsg.get("deptName"));// 《逻辑】发布部门名称
		newMsg.put("message_click_type",pushMsg.get("messageClickType"));// 《逻辑】点击类型
		newMsg.put("message_click_target",pushMsg.get("messageClickTarget"));// 《逻辑】点击目标 URL
		newMsg.put("need_cas_st",pushMsg.get("needCasSt"));// 《逻辑】是否需要 CAS ST
		newMsg.put("cas_service",pushMsg.get("casService"));// 《逻辑】CAS 服务标识
		newMsg.put("isPush","1");			// 《状态】标记为推送消息（区别于拉取消息）
		newMsg.put("message_type","1");		// 《逻辑】消息类型设为 1
		// Inserting at index 0 shifts every existing row down by one position, and the saved
		// position with them, so a pending getSt still opens the message that was tapped.
		messages.add(0,newMsg);			// 《逻辑】插入列表头部，保证最新消息置顶
		selectedPosition++;
		listAdapter.notifyDataSetChanged();	// 《UI】通知适配器数据变化，刷新列表
		ToastUtil.showToast("收到新消息");		// 《交互】Toast 提示收到新消息
	}

	/**
	 * 【方法说明】将请求返回的消息数据加载到列表，更新总页数并结束加载状态。
	 */
	private void loadMessages(){
		// pages must be numeric text; Integer.parseInt throws NumberFormatException otherwise.
		totalPages=Integer.parseInt(helper.getDataValue("/eusp-terminal-message/message-collect/pageFront","pages"));// 《逻辑】解析响应中的 pages 字段，更新总页数
		// Appends to messages without clearing, so each page adds to the rows already shown.
		helper.loadJsonArrayToList("/eusp-terminal-message/message-collect/pageFront","records",messages);// 《逻辑】将 records 数组追加到 messages 列表
		listAdapter.notifyDataSetChanged();	// 《UI】刷新适配器，显示新数据
		listView.finishLoading();			// 《UI】结束列表底部加载状态，表示本次加载完成
	}

	/**
	 * 【方法说明】从 Intent 读取页面标题、消息类型和 appId，并启动首页消息列表请求。
	 */
	private void readIntentExtras(){
		Intent intent=this.getIntent();// 《局部变量】获取启动 Intent
		String title=intent.getStringExtra("Title");// 《IO】读取页面标题
		// The messageType extra must be a numeric string; a missing extra makes parseInt throw.
		messageType=Integer.parseInt(intent.getStringExtra("messageType"));// 《IO】读取消息类型并转为 int
		appId=intent.getStringExtra("appId");// 《IO】读取应用 ID
		helper.setTitle(title);		// 《UI】设置页面标题

		// Read before request 2 starts, because performRequest builds the page query from userId.
		userId=helper.getDataValue("/eusp-unify-terminal/app-user/userInfo","xykh");// 《缓存】从缓存读取当前用户卡号
		helper.startRequestThread(this,2);	// 《网络】启动异步请求加载首页消息列表
	}

	/**
	 * 【方法说明】初始化消息列表视图、数据集和适配器，绑定点击和加载更多监听器。
	 */
	private void initList(){
		listView=findViewById(R.id.message_expanded_list);// 《UI】初始化可加载列表视图
		messages=new ArrayList<>();		// 《状态】初始化消息数据列表
		listAdapter=new MessageAdapter(this,messages);// 《UI】创建消息列表适配器
		listView.setAdapter(listAdapter);		// 《UI】绑定适配器
		listView.setOnItemClickListener(this);	// 《交互】注册列表项点击监听
		listView.setOnLoadingListener(this);	// 《交互】注册滚动加载监听
	}

	/**
	 * 【方法说明】处理 PushEvent 中的消息体：解析后校验 appId 是否与当前页面匹配。
	 * 《设计约束】仅 appId 与当前页面相同的消息才添加到列表。
	 * @param message 《参数说明】透传消息字符串，包含 appId 和消息详情字段
	 */
	private void handlePushMessage(String message){
		if(message==null)		// 《逻辑】消息为空时终止处理
			return;
		HashMap<String,String> msgMap=new HashMap<>();// 《局部变量】暂存解析后的消息键值对
		helper.parseJsonToMap(message,msgMap);	// 《逻辑】解析消息内容到 msgMap
		// 《设计约束】判断 appId 是否匹配消息模块 appId，仅 appId 相同才添加到当前列表
		String appId=msgMap.get("appId");// 《局部变量】从消息数据中提取 appId
		// When this page has no appId, no push message is ever added.
		if((this.appId!=null)&&(this.appId.equals(appId))){
			addNewMessage(msgMap);		// 《逻辑】添加新消息到列表头部
		}else{
			StringBuilder sb=new StringBuilder();// 《局部变量】构建不匹配提示
			sb.append("消息appId不匹配").append("，当前appId: ").append(this.appId).append(", 消息appId: ").append(appId);// 《逻辑】拼接 appId 不匹配信息
		}
	}

	/**
	 * 【方法说明】打开选中的消息：未读时本地标记已读并调用 hadRead 接口，然后跳转 H5 页面。
	 */
	private void openMessage(){
		// Only unread messages report read status and lower the badge, so reopening a message
		// changes neither.
		if("2".equals(messages.get(selectedPosition).get("is_read"))){// 《逻辑】当前消息未读时处理已读标记
			// Marked read locally before the hadRead request runs; onRequestSuccess has no case 3.
			messages.get(selectedPosition).put("is_read","1");// 《状态】本地列表立即标记为已读
			// Copied to a field because the request 3 worker reads collectId, not the list.
			collectId=messages.get(selectedPosition).get("collet_id");// 《状态】暂存 collectId 供异步线程使用
			helper.startRequestThread(this,3);// 《网络】启动异步线程调用 hadRead 接口上报已读
			BadgeManager.getInstance(this).decrease(1);// 《UI】角标计数减 1
		}
		Intent intent=new Intent(this,H5Activity.class);// 《局部变量】创建 H5Activity 的 Intent
		String msgClickTarget=messages.get(selectedPosition).get("message_click_target");// 《状态】读取消息目标 URL
		String msgNeedCasSt=messages.get(selectedPosition).get("need_cas_st");// 《状态】读取是否需要 CAS ST 的标志
		intent.putExtra("url",msgClickTarget);// 《IO】向 H5Activity 传递 H5 URL
		intent.putExtra("need_cas_st",msgNeedCasSt);// 《IO】向 H5Activity 传递是否需要 CAS ST 的标志
		this.startActivity(intent);		// 《交互】启动 H5Activity 加载消息详情页
	}

	/**
	 * 【方法说明】后台请求成功的回调分发：请求 2 刷新消息列表，请求 4 打开消息。
	 * @param requestId 《参数说明】请求编号
	 */
	@Override
	public void onRequestSuccess(int requestId) {
		switch(requestId){
		case 2:
			loadMessages();			// 《UI】加载消息列表数据并更新列表
			break;
		case 4:
			openMessage();			// 《交互】打开消息详情
			break;
		}
	}

	/**
	 * 【方法说明】在工作线程中执行网络请求：请求 2 查询消息列表，请求 3 设置已读状态，请求 4 获取 CAS ST。
	 * @param requestId 《参数说明】请求编号
	 */
	@Override
	public boolean doRequest(int requestId) {
		boolean result=false;
		switch(requestId){
		case 2:
			// 消息列表查询请求
			String postData=RequestBuilder.buildMessagePageParams(userId,appId,pageIndex,pageSize,messageType);// 《逻辑】构造消息列表查询参数
			result=helper.postJson("https://ecard.campus.example/tpi/",
					"/eusp-terminal-message/message-collect/pageFront",postData);// 《网络】调用消息列表查询接口
			break;
		case 3:
			// 设置已读状态请求
			postData=RequestBuilder.buildHadReadParams(collectId);	// 《逻辑】构造已读标记参数
			result=helper.postEncrypted("https://ecard.campus.example/tpi/",
					"/eusp-terminal-message/message-collect/hadRead",postData);// 《网络】调用已读标记接口
			break;
		case 4:
			// 获取CAS服务票据请求
			String token=helper.getDataValue("/eusp-unify-terminal/app-user/login","login_token");// 《缓存】读取登录令牌
			// The ST argument is always the empty string here.
			String st="";			// 《局部变量】传入的 ST 参数，固定为空
			casService=messages.get(selectedPosition).get("cas_service");// 《状态】读取当前消息对应的 CAS 服务标识
			postData=RequestBuilder.buildGetStParams(token,st,casService);// 《逻辑】构造获取 CAS ST 的参数
			result=helper.getEncrypted("https://ecard.campus.example/tpi/",
					"/eusp-unify-terminal/app-user/getSt",postData);// 《网络】调用获取 CAS ST 接口
			break;
		}
		return result;
	}

	/**
	 * 【方法说明】后台请求失败回调：在列表底部显示错误信息；获取 CAS ST 失败时返回 100041 则跳转登录页，否则提示错误。
	 * @param requestId 《参数说明】请求编号
	 */
	@Override
	public void onRequestFailure(int requestId) {
		// Runs for every failed request, including hadRead and getSt, not only list loads.
		listView.showLoadError(helper.getDisplayText());	// 《UI】在列表底部显示错误提示文字
		if(requestId==2&&pageIndex>1)
			pageIndex--;			// 《状态】下一页加载失败时退回页码，下次滚动重新加载该页
		if(requestId==4){
			// Code 100041 from getSt opens the login page; any other failure shows the server
			// message.
			if("100041".equals(helper.getCode("/eusp-unify-terminal/app-user/getSt")))// 《逻辑】getSt 返回 100041 时跳转登录页
				startActivity(new Intent(MessageExpanded.this,AccountLogin.class));
			else
				ToastUtil.showToast(helper.getMessage("/eusp-unify-terminal/app-user/getSt"));
		}
	}

	@Override
	public void onLoadMore() {
		// 已经是最后一页
		if(pageIndex>=totalPages){
			listView.finishLoading();		// 《UI】结束加载状态
			return;
		}
		pageIndex++;			// 《状态】递增页码
		helper.startRequestThread(this,2);		// 《网络】启动异步线程加载下一页数据
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_expanded);	// 《UI】设置布局文件
		helper=new LoginHelper(this);		// 《状态】初始化 LoginHelper
		// initList must run before readIntentExtras, because request 2 fills messages and
		// listAdapter.
		initList();			// 《UI】初始化列表视图
		readIntentExtras();			// 《IO】读取 Intent 参数并启动首页请求
		// 《EventBus】注册 EventBus 监听，接收 PushEvent 消息推送事件。
		EventBus.getDefault().register(this);		// 《EventBus】订阅消息推送事件
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);	// 《EventBus】反注册，防止页面销毁后继续接收事件
	}

	/**
	 * 【方法说明】列表项点击事件：保存选中位置，按 need_cas_st 决定是否需要先调用 getSt 接口，否则直接打开消息。
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedPosition=position;		// 《交互】保存被点击项的位置
		// Only the exact string "1" needs a ticket; openMessage then runs from onRequestSuccess
		// case 4.
		if("1".equals(messages.get(position).get("need_cas_st"))){// 《逻辑】need_cas_st=1 时需先获取 CAS ST
			helper.startRequestThread(MessageExpanded.this,4);// 《网络】启动 getSt 请求线程
		}else{
			openMessage();			// 《交互】直接调用 openMessage
		}
	}
	/**
	 * 【方法说明】推送消息接收处理：从 EventBus 收到 PushEvent 事件后调用 handlePushMessage。
	 */
	@Subscribe(threadMode=ThreadMode.MAIN)
	public void onPushMessageEvent(PushEvent pushEvent){
		StringBuilder sb=new StringBuilder();// 《调试】构建接收到消息推送的描述
		sb.append("通过EventBus收到透传消息: ").append(pushEvent.getMessage()).append(", 额外参数: ").append(pushEvent.getExtra());// 《调试】拼接推送事件内容
		// Only the extra payload is parsed; the message text is used only to build sb.
		handlePushMessage(pushEvent.getExtra());	// 《逻辑】处理推送消息并尝试添加到列表
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows whose is_read was changed in openMessage while H5Activity was in front.
		listAdapter.notifyDataSetChanged();	// 《界面】返回页面时刷新消息列表
	}
}
