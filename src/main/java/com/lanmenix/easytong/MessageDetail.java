/*
 * Shows one message whose title, department and time come from the launching intent's extras, and
 * loads the target address straight into the WebView when it is an http or https URL. Request 1
 * takes a second path: doRequest splits that target into a base and a last segment, keeps the
 * segment in the shared Constants.linkPath and posts to it, and onRequestSuccess renders the HTML
 * the helper cached under that same segment.
 */
package com.lanmenix.easytong;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import app.common.listener.RequestCallback;
import app.common.Constants;
import app.common.LoginHelper;
import app.common.ToastUtil;

import com.lanmenix.qinghailigong.R;

public class MessageDetail extends BaseActivity implements RequestCallback {
    private LoginHelper helper;
    private WebView webView;
    /**
     * Message target read from the extras, null until initViews finds a bundle; request 1 also
     * builds its address from it.
     */
    private String clickTarget;

    /**
     * 初始化视图控件
     * 配置WebView属性并加载消息详情内容
     */
    private void initViews() {
        // 获取各个文本视图控件
        TextView title=findViewById(R.id.message_detail_title);
        TextView department=findViewById(R.id.message_detail_author);
        webView=findViewById(R.id.message_detail_content);
        // Fully transparent, so the layout background shows behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        TextView time=findViewById(R.id.message_detail_time);
        // 从Intent中获取消息详情数据
        Bundle bundle=getIntent().getExtras();
        // 校验Bundle是否有效
        if(bundle==null)
            return;
        // 从Bundle中获取消息内容
        String type=bundle.getString("message_click_type");
        // Kept in a field because doRequest splits it later; a missing extra leaves it null.
        clickTarget=bundle.getString("message_click_target");
        // 加载消息目标URL（仅限 http/https 地址）
        if(isWebUrl(clickTarget))
            webView.loadUrl(clickTarget);
        // 设置各个视图控件的数据
        title.setText(bundle.getString("message_title"));
        department.setText(bundle.getString("dept_name"));
        time.setText(bundle.getString("create_time"));
    }

    private static boolean isWebUrl(String url) {
        if(url==null)
            return false;
        String scheme=Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme)||"https".equalsIgnoreCase(scheme);
    }

    /**
     * 请求成功回调方法
     * 当请求成功后加载数据到WebView
     * @param requestId 请求ID
     */
    @Override
    public void onRequestSuccess(int requestId) {
        // Reads the response stored under Constants.linkPath, so doRequest must already have set
        // that field for this same request.
        if(requestId==1) {
            // 获取响应数据并加载到WebView
            String content=helper.fetchData(Constants.linkPath);
            webView.loadDataWithBaseURL(null,content,"text/html","UTF-8",null);
        }
    }

    /**
     * 执行请求方法
     * @param requestId 请求ID
     * @return 是否成功发起请求
     */
    @Override
    public boolean doRequest(int requestId) {
        boolean result=false;
        if(requestId==1){
            // 解析消息目标URL
            String targetBase=clickTarget.substring(0,clickTarget.lastIndexOf("/"));
            Constants.linkPath=clickTarget.substring(clickTarget.lastIndexOf("/"));
            // 请求消息详情内容
            String postData="";
            // Posts an empty body to the split base and path.
            result=helper.postEncryptedAnyCode(targetBase,Constants.linkPath,postData);
        }
        return result;
    }

    /**
     * 请求失败回调方法
     * 显示错误提示
     * @param requestId 请求ID
     */
    @Override
    public void onRequestFailure(int requestId) {
        // The same toast is shown for every request id.
        ToastUtil.showToast("查询详情失败");
    }

    /**
     * 页面创建方法
     * 初始化布局和视图控件，设置页面标题
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置页面布局
        setContentView(R.layout.message_detail);
        // 初始化登录助手类并设置标题
        helper=new LoginHelper(this);
        // The helper must exist before initViews runs, and doRequest and onRequestSuccess use it
        // later.
        helper.setTitle(getString(R.string.message_detail));
        // 初始化视图控件
        initViews();
    }
}
