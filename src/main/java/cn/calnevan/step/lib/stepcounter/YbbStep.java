/*
 * Facade of the step SDK that forwards to StepManager, plus a launcher for the in-app web view.
 * share returns a new instance on each call, and each instance builds its own StepManager lazily
 * from the first Context passed in; step data still carries over because it lives in shared
 * preferences. initSDK records the baseline and chain head that the other step calls read.
 */
package cn.calnevan.step.lib.stepcounter;

import android.content.Context;

import cn.calnevan.step.lib.stepcounter.js.YbbWebViewActivity;

/**
 * 优比步数 API
 */
public class YbbStep {
    private static String TAG = YbbStep.class.getSimpleName();
    private StepManager stepManager;

    public static YbbStep share() {
        return new YbbStep();
    }

    private void lazyInit(Context context) {
        if (stepManager == null) {
            stepManager = new StepManager(context);
        }
    }

    /**
     * 初始化 sdk
     */
    public void initSDK(Context context) {
        lazyInit(context);
        stepManager.checkInitStep();
    }

    /**
     * 更新步数数据
     */
    public void checkCurStep(Context context) {
        lazyInit(context);
        stepManager.checkCurStep();
    }

    /**
     * 统计某个时间点到当前的步数
     */
    public void stepFromCurTime(Context context, String time, IStepManager.CallBack callBack) {
        lazyInit(context);
        stepManager.stepFromCurTime(time, callBack);
    }

    /**
     * 调起 App 内 web view
     *
     * @param data 数据
     */
    public void inApp(Context context, String data, YbbWebViewActivity.CallBack callBack) {
        YbbWebViewActivity.intentWebView(context, data, "", callBack);
    }
}
