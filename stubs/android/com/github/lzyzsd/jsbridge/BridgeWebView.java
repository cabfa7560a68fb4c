/*
 * Only the page-to-Java direction is here: unlike jsbridge's BridgeWebView, this view has no
 * callHandler or send for Java to call the page, no setDefaultHandler, and only the constructor
 * that takes a Context and an AttributeSet.
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import bridge.JsCallback;
import bridge.JsHandler;

/**
 * Stand-in for jsbridge's BridgeWebView (the jsbridge library is not served), speaking its
 * protocol: the page's bridge script queues messages and navigates to yy://__QUEUE_MESSAGE__/;
 * the view then asks for the queue (_fetchQueue), which comes back as
 * yy://return/_fetchQueue/[messages]; each message {handlerName, data, callbackId} goes to the
 * handler registered under its name, and the handler's answer goes back to the page as
 * {responseId, responseData} through WebViewJavascriptBridge._handleMessageFromNative.
 */
public class BridgeWebView extends WebView {
    static final String YY_OVERRIDE_SCHEMA = "yy://";
    static final String YY_RETURN_DATA = "yy://return/";
    static final String FETCH_QUEUE = "_fetchQueue";
    static final String JS_FETCH_QUEUE_FROM_JAVA = "javascript:WebViewJavascriptBridge._fetchQueue();";
    static final String JS_HANDLE_MESSAGE_FROM_JAVA = "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');";

    /** The page side of the bridge, put into each page when it finishes loading. */
    static final String BRIDGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var frame,queue=[],handlers={},callbacks={},uid=1,received=[];"
            + "function doSend(m,cb){if(cb){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}"
            + "queue.push(m);frame.src='yy://__QUEUE_MESSAGE__/';}"
            + "function dispatch(json){var m=JSON.parse(json),respond;"
            + "if(m.responseId){var f=callbacks[m.responseId];if(f){f(m.responseData);delete callbacks[m.responseId];}return;}"
            + "if(m.callbackId){var cid=m.callbackId;respond=function(d){doSend({responseId:cid,responseData:d});};}"
            + "var h=m.handlerName?handlers[m.handlerName]:WebViewJavascriptBridge._messageHandler;if(h){h(m.data,respond);}}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){WebViewJavascriptBridge._messageHandler=h;var r=received;received=null;for(var i=0;i<r.length;i++)dispatch(r[i]);},"
            + "send:function(d,cb){doSend({data:d},cb);},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){doSend({handlerName:n,data:d},cb);},"
            + "_fetchQueue:function(){var s=JSON.stringify(queue);queue=[];frame.src='yy://return/_fetchQueue/'+encodeURIComponent(s);},"
            + "_handleMessageFromNative:function(json){if(received)received.push(json);else dispatch(json);}};"
            + "frame=document.createElement('iframe');frame.style.display='none';document.documentElement.appendChild(frame);"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');e.bridge=WebViewJavascriptBridge;"
            + "document.dispatchEvent(e);})();";

    private final Map<String, JsHandler> messageHandlers = new HashMap<>();
    private final Map<String, JsCallback> responseCallbacks = new HashMap<>();

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUp() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** Messages from the page naming this handler go to it. */
    public void registerHandler(String handlerName, JsHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    void injectBridgeScript() {
        runScript("javascript:" + BRIDGE_SCRIPT);
    }

    /** The page has queued messages: ask for them. */
    void flushMessageQueue() {
        responseCallbacks.put(FETCH_QUEUE, new JsCallback() {
            @Override
            public void onCallBack(String data) {
                dispatchQueue(data);
            }
        });
        runScript(JS_FETCH_QUEUE_FROM_JAVA);
    }

    /** yy://return/{function}/{data}: the answer to a script the view ran. */
    void handlerReturnData(String url) {
        String rest = url.substring(YY_RETURN_DATA.length());
        int slash = rest.indexOf('/');
        String function = slash < 0 ? rest : rest.substring(0, slash);
        String data = slash < 0 ? "" : rest.substring(slash + 1);
        JsCallback callback = responseCallbacks.remove(function);
        if (callback != null) {
            callback.onCallBack(data);
        }
    }

    private void dispatchQueue(String queue) {
        JSONArray messages;
        try {
            messages = new JSONArray(queue);
        } catch (JSONException e) {
            return;
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message == null) {
                continue;
            }
            String responseId = message.optString("responseId", "");
            if (!responseId.isEmpty()) {
                JsCallback callback = responseCallbacks.remove(responseId);
                if (callback != null) {
                    callback.onCallBack(message.optString("responseData", ""));
                }
                continue;
            }
            final String callbackId = message.optString("callbackId", "");
            JsCallback answer = new JsCallback() {
                @Override
                public void onCallBack(String data) {
                    if (!callbackId.isEmpty()) {
                        sendResponse(callbackId, data);
                    }
                }
            };
            // A message with no handler name is dropped here unless a handler was registered under
            // an empty name, whereas jsbridge gives such a message to the view's default handler.
            JsHandler handler = messageHandlers.get(message.optString("handlerName", ""));
            if (handler != null) {
                handler.handle(message.isNull("data") ? null : message.optString("data"), answer);
            }
        }
    }

    private void sendResponse(String callbackId, String data) {
        JSONObject response = new JSONObject();
        try {
            response.put("responseId", callbackId);
            response.put("responseData", data);
        } catch (JSONException e) {
            return;
        }
        String json = response.toString().replace("\\", "\\\\").replace("'", "\\'")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        runScript(String.format(JS_HANDLE_MESSAGE_FROM_JAVA, json));
    }

    private void runScript(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script.substring("javascript:".length()), null);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script.substring("javascript:".length()), null);
                }
            });
        }
    }
}
