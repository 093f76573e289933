/*
 * Answers the web page's health-data request with the steps that YbbStep reports for the given
 * start date.
 */
package cn.calnevan.step.lib.stepcounter.js;

import android.app.Activity;
import android.os.SystemClock;

import cn.calnevan.step.lib.stepcounter.IStepManager;
import cn.calnevan.step.lib.stepcounter.YbbStep;

import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计步器
 */
public class HealthDataJsBridgeHandler extends JsBridgeHandler {
    public HealthDataJsBridgeHandler(Activity activity, CallBackFunction function, String jsData) {
        this.activity = activity;
        this.function = function;
        this.jsData = jsData;
    }

    @Override
    public void action() {
        // Only messages whose raw text contains "stepCount" are handled; others get no reply. The
        // startDate value is used as a stored time key, and a missing params or startDate ends in
        // the caught exception with no reply.
        if (jsData.contains("stepCount")) {
            try {
                JSONObject jsObj = new JSONObject(jsData);
                JSONObject params = jsObj.getJSONObject("params");
                String startDate = params.getString("startDate");

                YbbStep.share().stepFromCurTime(activity, startDate, new IStepManager.CallBack() {
                    @Override
                    public void obtainStepCounter(long stepCounter) {
                        // Replies with errorCode "0", the step count and the boot moment in
                        // seconds since the epoch, computed the same way as in StepManager.
                        String json = "{\"result\":{\"stepCount\":" + stepCounter + "," +
                                "\"bootTime\":" + (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000 + "},\"errorCode\":\"0\"}";
                        function.onCallBack(json);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
