/*
 * Declares the step-counting operations behind the SDK facade: record a baseline, record current
 * snapshots, and report steps for a stored time key.
 */
package cn.calnevan.step.lib.stepcounter;

public interface IStepManager {

    /**
     * 统计实时步数的方法
     */
    void checkCurStep();

    /**
     * 初始化步数的方法
     */
    void checkInitStep();

    /**
     * 根据时间获取当前步数差值
     *
     * @param time 时间
     */
    long stepFromCurTime(String time, long curStep);

    void stepFromCurTime(String time, CallBack callBack);

    interface CallBack {
        void obtainStepCounter(long stepCounter);
    }

}
