/*
 * Robolectric tests of YbbWebViewActivity opened through YbbStep.inApp. open() starts the activity
 * from the intent that a plain host activity fired. call() invokes a bridge handler through the
 * JavaScript interface named NativeBridge and drains the main looper, and reply() pulls the second
 * argument of the last JavaScript the view evaluated. The tests cover the step-count reply, the
 * share callback, closing the page, an unknown handler name, camera permission by origin, the
 * mixed-content mode, and the back key skipping a pay check page.
 */
package cn.calnevan.step.lib.stepcounter.js;

import static cn.calnevan.step.lib.stepcounter.YbbStepTest.TODAY;
import static cn.calnevan.step.lib.stepcounter.YbbStepTest.steps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;

import cn.calnevan.step.lib.stepcounter.R;
import cn.calnevan.step.lib.stepcounter.YbbStep;

import com.custom.baselib.BaseApplication;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

/** The JS bridge handlers' replies to a page in YbbWebViewActivity, opened as YbbStep.inApp opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class YbbWebViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShareBridgeHandler.ShareModel shared;
    private YbbWebViewActivity activity;
    private BridgeWebView webView;

    private void open() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The callback only stores the ShareModel it receives, which shareReachesCallBack then
        // reads.
        YbbStep.share().inApp(host, "https://h5.customer.example/xxp", (a, model) -> shared = model);
        // Built from the intent inApp started on the host, so the activity gets whatever inApp put
        // into it.
        activity = Robolectric.buildActivity(YbbWebViewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        webView = activity.findViewById(R.id.web_view);
    }

    /** Calls a handler as the page does. */
    private void call(String handler, String data) {
        ((BridgeWebView.Port) shadowOf(webView).getJavascriptInterface("NativeBridge")).call(handler, data, "cb1");
        // Handlers may post their reply to the main looper, so it is idled before the reply is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reply the page's callback got. */
    private String reply() throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Wraps the text between the outermost parentheses in [ ] to parse the call's arguments as
        // a JSON array. For f("cb1","ok") the array is ["cb1","ok"], and "ok" is returned.
        return new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]").getString(1);
    }

    @Test
    public void healthDataRepliesStepCount() throws Exception {
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        YbbStep.share().initSDK(app);
        steps(app, 1000);
        open();
        // The request's startDate is today, so the count comes from the reading sent next: 1250 -
        // 1000 = 250.
        call("ybb.native.call", "{\"handlerName\":\"user.healthData\",\"params\":{\"type\":\"stepCount\",\"startDate\":\"" + TODAY + "\"}}");
        steps(app, 1250);
        JSONObject reply = new JSONObject(reply());
        assertEquals("0", reply.getString("errorCode"));
        assertEquals(250, reply.getJSONObject("result").getLong("stepCount"));
    }

    @Test
    public void shareReachesCallBack() throws Exception {
        open();
        // The params.arg fields titleStr, shareUrlStr and type arrive as title, targetUrl and type
        // on the ShareModel.
        call("dd.native.call", "{\"handlerName\":\"biz.util.share\",\"params\":{\"arg\":"
                + "{\"titleStr\":\"T\",\"shareUrlStr\":\"https://h5.customer.example/s\",\"type\":\"1\"}}}");
        assertEquals("T", shared.title);
        assertEquals("https://h5.customer.example/s", shared.targetUrl);
        assertEquals("1", shared.type);
    }

    @Test
    public void closeNativePageFinishesAndReplies() throws Exception {
        open();
        call("closeNativePage", "{}");
        // closeNativePage both replies with a fixed text and finishes the activity.
        assertEquals("Response from closeNativePage", reply());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownHandlerNameRepliesError() throws Exception {
        open();
        // A handlerName that no handler matches gets errorCode "1" and a message naming it, in
        // place of a result.
        call("dd.native.call", "{\"handlerName\":\"biz.nothing\"}");
        JSONObject reply = new JSONObject(reply());
        assertEquals("1", reply.getString("errorCode"));
        assertEquals("method biz.nothing is not defined", reply.getString("message"));
    }

    /** The page's camera request as the WebView hands it to the screen, and the screen's answer. */
    private String askCamera(String origin) {
        // Stays "none" if the client neither grants nor denies.
        String[] answer = {"none"};
        shadowOf(webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(origin); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { answer[0] = "granted"; }
            @Override public void deny() { answer[0] = "denied"; }
        });
        return answer[0];
    }

    @Test
    public void cameraIsGivenToTheOpenedSiteOnlyAndHttpsPagesLoadNoHttpContent() {
        open();
        // The origin of the URL passed to inApp is granted, and another host is denied.
        assertEquals("granted", askCamera("https://h5.customer.example/"));
        assertEquals("denied", askCamera("https://other.example/"));
        // MIXED_CONTENT_NEVER_ALLOW keeps an https page from loading http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void backFromWeChatPayCheckSkipsThePayPage() {
        open();
        // History ends on a pay check page that follows a pay page. Back must land two entries
        // back, on the first page, without finishing the activity.
        for (String url : new String[]{"https://h5.customer.example/xxp", "https://h5.customer.example/pay",
                "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1"}) {
            shadowOf(webView).pushEntryToHistory(url);
        }
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("https://h5.customer.example/xxp", webView.getUrl());
        assertFalse(activity.isFinishing());
    }
}
