/*
 * Hosts a full-screen bridge-enabled WebView that loads the URL passed in the launching intent and
 * routes page messages to native handlers. A static launcher stores the caller's share callback
 * and starts the activity. onCreate then binds views, installs the two inner clients and settings,
 * registers the bridge handlers and loads the URL, in that order. The inner chrome client answers
 * page permission, popup-window and file-chooser requests; the chooser path runs through the
 * camera and gallery picker and back through onActivityResult to the pending upload callback. The
 * inner view client limits navigation, cancels TLS errors and swaps in a retry panel when loading
 * fails.
 */
package cn.calnevan.step.lib.stepcounter.js;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import cn.calnevan.step.lib.stepcounter.R;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * WebView 通用
 */
public class YbbWebViewActivity extends Activity {

    /**
     * Two bridge handler names, both dispatched to the same factory, so pages using either name
     * get identical behaviour.
     */
    private static final String HANDLER_NAME = "dd.native.call";
    private static final String HANDLER_NAME_NEW = "ybb.native.call";
    private BridgeWebView mBridgeWebView;
    private WebSettings mWebSettings;
    private LinearLayout mEmptyLayout;
    private TextView tvErrorView;
    private String mUrl;
    private View customView = null;
    /**
     * Static, so it is shared by every instance: each launch overwrites it and any instance's
     * onDestroy clears it, possibly under a newer instance still running.
     */
    static CallBack callBack;
    /**
     * Pending file-chooser callback; only one of this and mUploadCallbackBelow is expected to be
     * set, and each is nulled after it is answered.
     */
    protected ValueCallback<Uri[]> mUploadCallbackAboveL;
    protected ValueCallback<Uri> mUploadCallbackBelow;
    /**
     * Target of the camera capture, kept so the result handlers can return it when the camera
     * gives back no intent data.
     */
    private Uri imageUri;
    private int REQUEST_CODE = 1234;
    /**
     * Holds the most recent bridge handler so it stays referenced while its action runs.
     */
    private JsBridgeHandler mJsBridgeHandler;
    /**
     * One-shot hook: onResume calls it and then clears it, so it fires at most once per
     * assignment.
     */
    private LifeCycleObserver mLifeCycleObserver;


    /**
     * The callback is stored before startActivity so it is already in place when the new instance
     * handles bridge calls.
     */
    public static void intentWebView(Context pContext, String pUrl, String title, CallBack pCallBack) {
        Intent intent = new Intent(pContext, YbbWebViewActivity.class);
        intent.putExtra("url", pUrl);
        intent.putExtra("title", title);
        callBack = pCallBack;
        pContext.startActivity(intent);
    }

    /**
     * Must run before loadUrl, which reads mUrl; onPermissionRequest also parses mUrl to compare
     * origins.
     */
    public void setData() {
        mUrl = getIntent().getStringExtra("url");
        mBridgeWebView.setWebChromeClient(new InternalWebChromeClient());
        mBridgeWebView.setWebViewClient(new InternalBridgeWebViewClient(mBridgeWebView));
        initWebSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_layout);
        mBridgeWebView = findViewById(R.id.web_view);
        mEmptyLayout = findViewById(R.id.empty_layout);
        tvErrorView = findViewById(R.id.error_tv);
        findViewById(R.id.tvHybridapiLeftClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Clients and settings are installed before handlers are registered and before the first
        // load, so the first page already runs with them.
        setData();
        initBridgeWebView(true);
        loadUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLifeCycleObserver != null) {
            mLifeCycleObserver.onResume();
            mLifeCycleObserver = null;
        }
    }

    /**
     * 网页返回点击回调,网页不能返回的时候，直接关闭wabview
     *
     * @param view
     */
    public void ivHybridapiBridgeWebViewBackOnClick(View view) {
        goBack();
    }

    /**
     * Lets the launching code handle a share request raised from the page, receiving this activity
     * and the parsed share data.
     */
    public interface CallBack {
        void onShareBridgeHandler(YbbWebViewActivity activity, ShareBridgeHandler.ShareModel shareModel);
    }

    public interface LifeCycleObserver {
        void onResume();
    }

    /**
     * 初始化jsbridge
     *
     * @param isFromHybridApp
     */
    private void initBridgeWebView(final boolean isFromHybridApp) {
        // The factory builds a handler from the raw message data and the reply function; a null
        // result is skipped, so unrecognised messages get no reply.
        mBridgeWebView.registerHandler(HANDLER_NAME, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mJsBridgeHandler = BridgeHandlerFactory.CreateBridgeNewHandler(YbbWebViewActivity.this, data, function);
                if (mJsBridgeHandler != null) {
                    mJsBridgeHandler.action();
                }
            }
        });
        mBridgeWebView.registerHandler(HANDLER_NAME_NEW, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mJsBridgeHandler = BridgeHandlerFactory.CreateBridgeNewHandler(YbbWebViewActivity.this, data, function);
                if (mJsBridgeHandler != null) {
                    mJsBridgeHandler.action();
                }
            }
        });
        // The reply is still sent after finish(), since finish() only schedules the close and the
        // page can still receive it.
        mBridgeWebView.registerHandler("closeNativePage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //这里可以根据需求，弹出dialog告知用户
                finish();
                //回调js
                function.onCallBack("Response from closeNativePage");
            }
        });

    }


    private void initWebSettings() {
        mWebSettings = mBridgeWebView.getSettings();
        // Window opening is enabled here and multiple windows below, which is what lets pages
        // reach onCreateWindow in the chrome client.
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        mWebSettings.setAppCachePath(appCachePath);
        // 8 * 1024 * 1024 = 8,388,608 bytes, an 8 MiB cap on the application cache.
        mWebSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache, independent
        // of the app cache set above.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 5.0以上禁止https页面加载http内容(5.0以下默认允许)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    /**
     * Subclass hook to rewrite the URL before loading; the default returns it unchanged.
     */
    protected String onInterceptLoadUrl(String pUrl) {
        return pUrl;
    }

    protected void onWebViewPageFinished(WebView pView, String pUrl) {

    }

    /**
     * 加载路由过来的url
     */
    protected void loadUrl() {
        // The header map is empty, so the load sends no extra headers.
        Map<String, String> extraHeaders = new HashMap<>();
        mBridgeWebView.loadUrl(onInterceptLoadUrl(mUrl), extraHeaders);
    }

    private void actionByProgressChanged(WebView pWebView, int pProgress) {
        if (!isDestroyed()) {
            String url = pWebView.getUrl();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int requestCodes = grantResults[0];
    }

    protected boolean goBack() {
        // When the launcher sets the extra "cancelHistory" to "1", back always closes the page and
        // ignores web history, returning true.
        if ("1".equals(getIntent().getStringExtra("cancelHistory"))) {
            finish();
            return true;
        }
        boolean pCanBack = mBridgeWebView.canGoBack();
        if (pCanBack) {
            // The current history item is inspected before moving back, since the decision depends
            // on the page being left.
            WebBackForwardList backForwardList = mBridgeWebView.copyBackForwardList();
            WebHistoryItem webHistoryItem = backForwardList.getCurrentItem();
            String originalUrl = webHistoryItem.getOriginalUrl();
            // 如果是从微信网页版支付点击返回，网页回退两次
            if (!TextUtils.isEmpty(originalUrl) && originalUrl.contains("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                // 微信返回两次
                mBridgeWebView.goBack();
                // The second step also skips the entry that led into the payment page, so one back
                // press leaves the flow entirely.
                mBridgeWebView.goBack();
            } else {
                mBridgeWebView.goBack();
            }
        } else {
            finish();
        }
        // Returns whether history allowed a back step; when it did not, the activity is already
        // finishing and false is returned.
        return pCanBack;
    }

    /**
     * Single-step variant of goBack without the history flag or payment-page handling: one history
     * step if possible, otherwise close.
     */
    private boolean judgeWebViewCanBack() {
        if (mBridgeWebView.canGoBack()) {
            mBridgeWebView.goBack();
            return true;
        } else {
            finish();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is routed through goBack so web history is consumed first; its return
            // value tells the system whether the key was handled.
            return goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBridgeWebView != null) {
            // The WebView is destroyed explicitly, and the static callback is cleared, so neither
            // outlives this activity.
            mBridgeWebView.destroy();
        }
        callBack = null;
    }

    private void showEmpty() {
        if (tvErrorView == null || mEmptyLayout == null) {
            return;
        }
        if (mBridgeWebView != null) {
            // Posted through the WebView so the view changes happen on its thread after the
            // failing load callback returns.
            mBridgeWebView.post(new Runnable() {
                @Override
                public void run() {
                    tvErrorView.setText("加载失败，点击重试");
                    hideBridgeWebView();
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    // Tapping the retry panel hides it and reloads; onPageFinished then makes the
                    // WebView visible again.
                    mEmptyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mEmptyLayout.setVisibility(View.GONE);
                            mBridgeWebView.reload();
                        }
                    });
                }
            });
        }

    }

    private void hideBridgeWebView() {
        if (mBridgeWebView == null) {
            return;
        }
        mBridgeWebView.setVisibility(View.GONE);
    }

    private void showBridgeWebView() {
        if (mBridgeWebView == null) {
            return;
        }
        mBridgeWebView.setVisibility(View.VISIBLE);
    }

    protected void takePhoto() {
        // The camera permission is requested through AndPermission before the picker opens; both
        // granted and denied paths end by answering the pending upload callback.
        AndPermission.with(this)
                .runtime()
                .permission(permission.CAMERA)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        String filePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
                        // The name uses a 12-hour "hh" field, so morning and afternoon captures at
                        // the same clock time produce the same file name.
                        String name = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                        // From Android N on, file URIs cannot be handed to other apps, so a
                        // FileProvider content URI is built; the authority must match the provider
                        // declared for this package.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //第二个参数和manifest文件中的authorities  和file_paths的文件名称一致
                            imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(filePath + name));
                        } else {
                            imageUri = Uri.fromFile(new File(filePath + name));
                        }
                        Intent mainIntent = new Intent(Intent.ACTION_PICK);
                        mainIntent.setType("image/*");
                        mainIntent.putExtra("intent_type", 3);
                        Intent chooserIntent = Intent.createChooser(mainIntent, "文件选择");
                        // The chooser offers gallery picking as the main intent and camera capture
                        // as an extra option that writes to imageUri.
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{
                                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri)});
                        startActivityForResult(chooserIntent, REQUEST_CODE);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        Toast.makeText(YbbWebViewActivity.this, "请在系统设置-应用权限管理中打开并授权:相机相册权限、存储文件权限", Toast.LENGTH_SHORT).show();
                        // Reuses the result path with RESULT_CANCELED so the pending upload
                        // callback receives null and is cleared instead of being left open.
                        onActivityResult(REQUEST_CODE, RESULT_CANCELED, null);
                    }
                })
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The older callback is checked first; if neither is pending, the result cannot be
        // delivered and only a toast is shown.
        if (requestCode == REQUEST_CODE) {
            if (mUploadCallbackBelow != null) {
                chooseBelow(resultCode, intent);
            } else if (mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, intent);
            } else {
                Toast.makeText(this, "图片选择错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 5.0以下，选择后更新图片
     *
     * @param resultCode
     * @param data
     */
    private void chooseBelow(int resultCode, Intent data) {
        // With RESULT_OK, intent data means a file was picked; no intent data means the camera
        // wrote to imageUri. Any other result code sends null.
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                //这里是针对从文件中选图片
                Uri result = data.getData();
                if (result != null) {
                    mUploadCallbackBelow.onReceiveValue(result);
                } else {
                    mUploadCallbackBelow.onReceiveValue(null);
                }
            } else {
                //这里是针对从摄像头中选图片
                mUploadCallbackBelow.onReceiveValue(imageUri);
            }
        } else {
            mUploadCallbackBelow.onReceiveValue(null);
        }
        // Cleared so a later result cannot be delivered to a callback that has already been
        // answered.
        mUploadCallbackBelow = null;
    }

    /**
     * 5.0以上，选择后更新图片
     *
     * @param resultCode
     * @param data
     */
    private void chooseAbove(int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            updatePhotos();
            if (data != null) {
                Uri result = data.getData();
                if (result != null) {
                    // The newer API takes an array, so the single picked URI is wrapped in one
                    // element.
                    Uri[] results = new Uri[]{result};
                    mUploadCallbackAboveL.onReceiveValue(results);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            } else {
                // Camera path: no intent data, so the captured file at imageUri is returned as a
                // one-element array.
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }

    /**
     * 更新照片
     */
    private void updatePhotos() {
        // 该广播即使多发（即选取照片成功时也发送）也没有关系，只是唤醒系统刷新媒体文件
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The broadcast uses imageUri even on the gallery path, where it names a file the camera
        // never wrote.
        intent.setData(imageUri);
        sendBroadcast(intent);
    }

    private class InternalWebChromeClient extends WebChromeClient {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // 只给打开的页面所在站点授权
            Uri page = Uri.parse(mUrl);
            // Grants every requested resource only when scheme and authority (host and port) both
            // match the loaded page; for example, the same host on a different port is denied.
            Uri origin = request.getOrigin();
            if (TextUtils.equals(origin.getScheme(), page.getScheme()) && TextUtils.equals(origin.getAuthority(), page.getAuthority())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }

        @Override
        public void onReceivedTitle(WebView pWebView, String pTitle) {
            super.onReceivedTitle(pWebView, pTitle);
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            customView = view;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new window gets a throwaway WebView whose client answers every request with an
            // empty response, so popup content never actually loads.
            WebView notifyView = new WebView(view.getContext());
            notifyView.setWebViewClient(new WebViewClient() {
                private boolean tryUrl = false;

                @Nullable
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    if (url.startsWith("http")) {
                        // tryUrl limits the posted task to the first http(s) request made by the
                        // popup.
                        if (!tryUrl) {
                            tryUrl = true;
                            mBridgeWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                    return new WebResourceResponse("", "", null);
                }
            });
            // 获取弹出的目标WebView并且保存
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            // The transport carried by resultMsg hands the new WebView back to the opener; sending
            // the message completes window creation, and returning true reports the window as
            // created.
            transport.setWebView(notifyView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onProgressChanged(WebView pWebView, int pProgress) {
            actionByProgressChanged(pWebView, pProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        // For Android  >= 5.0
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Stores the callback before takePhoto so onActivityResult can answer it; returning
            // true tells the WebView the chooser is being handled here.
            mUploadCallbackAboveL = filePathCallback;
            takePhoto();
            return true;
        }

        // For Android 3.0-
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            // Same flow for the single-URI callback used by the older API.
            mUploadCallbackBelow = valueCallback;
            takePhoto();
        }
    }

    private class InternalBridgeWebViewClient extends BridgeWebViewClient {
        public InternalBridgeWebViewClient(BridgeWebView pWebView) {
            super(pWebView);
        }

        @Override
        public void onLoadResource(WebView pView, String pUrl) {
            super.onLoadResource(pView, pUrl);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView pView, String pUrl) {
            return super.shouldInterceptRequest(pView, pUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView pView, String pUrl) {
            // The library client sees every URL first; its result is kept for http and https, and
            // non-http schemes are reported as handled so the WebView does not load them.
            boolean pResult = super.shouldOverrideUrlLoading(pView, pUrl);
            // The "https" test can never decide anything, since every URL starting with "https"
            // also starts with "http".
            if (pUrl.startsWith("http") || pUrl.startsWith("https")) {
                return pResult;
            }

            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView pView, String pUrl, Bitmap pBitmap) {
            super.onPageStarted(pView, pUrl, pBitmap);
        }

        @Override
        public void onPageFinished(WebView pView, String pUrl) {
            super.onPageFinished(pView, pUrl);
            // Restores visibility after a retry that followed showEmpty.
            showBridgeWebView();
            if (!isDestroyed()) {
                // Skipped once the activity is destroyed; otherwise it passes the document's html
                // markup, wrapped in head tags, to getSource on the page object java_obj.
                pView.loadUrl("javascript:window.java_obj.getSource('<head>'+" +
                        "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
            // The subclass hook runs after the base client and the visibility change, for every
            // finished page.
            onWebViewPageFinished(pView, pUrl);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any reported load error replaces the page with the retry panel.
            showEmpty();
        }
    }

}
