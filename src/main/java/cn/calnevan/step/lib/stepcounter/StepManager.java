/*
 * Keeps a backward-linked chain of step-counter snapshots in the private "StepNode" preferences
 * and answers step queries from it. checkInitStep stores the boot time and the counter reading at
 * boot as a baseline, and on first run marks the chain head with TAG_HEAD. checkCurStep adds a
 * snapshot under the current time key, each value holding the reading and the key of the snapshot
 * before it, with "lastID" pointing at the newest. stepFromCurTime subtracts the linked earlier
 * reading from the reading at a given key, falling back to a per-day average since boot.
 */
package cn.calnevan.step.lib.stepcounter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import cn.calnevan.step.lib.stepcounter.util.DateUtils;
import cn.calnevan.step.lib.stepcounter.util.StepCounterUtil;

class StepManager implements IStepManager {
    private static String TAG = StepManager.class.getSimpleName();
    /**
     * Sentinel stored as "lastID" and as a snapshot's link to mean the boot baseline rather than a
     * real snapshot key.
     */
    private static String TAG_HEAD = "TAG_HEAD";
    private Context context;
    private SharedPreferences sharedPreferences;

    StepManager(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("StepNode", Context.MODE_PRIVATE);
    }


    /**
     * Stores the reading as "step&%&previousKey" under the current time key.
     */
    private void addStep(long curStep) {
        try {
            String currentTime = DateUtils.currentTime(System.currentTimeMillis());
            String lastID = sharedPreferences.getString("lastID", "");

            // A second reading within the same time key replaces only the step part and keeps the
            // stored link; relinking to lastID, which already equals this key, would make the
            // entry point to itself.
            String editStr = sharedPreferences.getString(currentTime, "");
            if (TextUtils.isEmpty(editStr)) {
                sharedPreferences.edit()
                        .putString(currentTime, curStep + "&%&" + lastID)
                        .putString("lastID", currentTime)//记录添加步数当前时间
                        .apply();
            } else {
                // The -1 limit keeps a trailing empty link, so "1200&%&" splits into two parts and
                // split[1] exists.
                String[] split = editStr.split("&%&", -1);
                sharedPreferences.edit()
                        .putString(currentTime, curStep + "&%&" + split[1])
                        .apply();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void checkCurStep() {
        StepCounterUtil.shareStepCounter().getPointStep(context, new StepCounterUtil.StepCounterCallBack() {
            @Override
            public void obtainStepCounter(long stepCounter) {
                addStep(stepCounter);//与当前时间相同的则进行替换
            }
        });
    }

    @Override
    public void checkInitStep() {
        StepCounterUtil.shareStepCounter().getPointStep(context, new StepCounterUtil.StepCounterCallBack() {
            @Override
            public void obtainStepCounter(long stepCounter) {
                long currentTimeMillis = System.currentTimeMillis();
                // Boot moment in whole seconds, wall clock minus time since boot, so it stays
                // about constant within one boot.
                long bootTime = (currentTimeMillis - SystemClock.elapsedRealtime()) / 1000;

                // -1 means nothing stored yet, which also makes the difference below exceed 10, so
                // the first run always records a baseline.
                long savedBootTime = sharedPreferences.getLong("elapsedRealtime", -1);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (savedBootTime == -1) {
                    // The chain head is reset to TAG_HEAD only on first run, and it is written in
                    // the same apply as the baseline.
                    editor.putString("lastID", TAG_HEAD);
                }

                // A boot time more than 10 s from the stored one means a reboot or first run, so the
                // current counter reading becomes the baseline counted as zero steps. Reads within one
                // boot differ by a second across a second boundary, or a few after a clock correction.
                if (Math.abs(bootTime - savedBootTime) > 10) {
                    editor.putLong("elapsedRealtime", bootTime)//记录重启时间
                            .putLong("elapsedRealStep", stepCounter);//重启 手机后 第一次启动 则认为初始化步数 算 0 步

                    Log.d(TAG, bootTime + "<-time  step->" + stepCounter);
                }
                editor.apply();
            }
        });
    }

    /**
     * 统计两个时间点之间的步数
     */
    @Override
    public void stepFromCurTime(final String time, final CallBack callBack) {
        StepCounterUtil.shareStepCounter().getPointStep(context, new StepCounterUtil.StepCounterCallBack() {
            @Override
            public void obtainStepCounter(long stepCounter) {
                // While lastID is still TAG_HEAD no snapshot has been added, so the answer is the
                // counter minus the baseline, e.g. 5300 - 5000 = 300.
                String curLastID = sharedPreferences.getString("lastID", "");
                if (TAG_HEAD.equals(curLastID)) {
                    long elapsedRealStep = sharedPreferences.getLong("elapsedRealStep", -1);
                    if (callBack != null) callBack.obtainStepCounter(stepCounter - elapsedRealStep);
                } else {
                    // Otherwise the answer is the steps between the snapshot stored at time and
                    // the one it links to; getCurStep gives 0 when time has no entry.
                    long curStep = getCurStep(time);
                    if (curStep > 0 && callBack != null) {

                        String previousID = getCurLastID(time);

                        // An entry with no link has no earlier reading to subtract, so the per-day
                        // average is returned instead.
                        if (TextUtils.isEmpty(previousID)) {
                            callBack.obtainStepCounter(avgStep(stepCounter));
                            return;
                        }

                        long lastStep;
                        if (TAG_HEAD.equals(previousID)) {
                            lastStep = sharedPreferences.getLong("elapsedRealStep", -1);
                        } else {
                            lastStep = getCurStep(previousID);
                        }

                        // E.g. 5200 stored at time and 4800 at its predecessor give 400; a zero or
                        // negative difference falls back to avgStep.
                        long result = curStep - lastStep;

                        result = (result <= 0) ? avgStep(stepCounter) : result;//特殊情况处理

                        callBack.obtainStepCounter(result);
                    } else {
                        // Reached when time has no stored reading (curStep 0) or callBack is null;
                        // with curStep 0 a difference against any non-negative earlier reading is
                        // at most 0 and becomes the average.
                        String previousID = getCurLastID(time);
                        if (TextUtils.isEmpty(previousID)) {
                            if (callBack != null) {
                                callBack.obtainStepCounter(avgStep(stepCounter));
                                return;
                            }
                        }


                        if (callBack != null) {
                            long lastStep;
                            if (TAG_HEAD.equals(previousID)) {
                                lastStep = sharedPreferences.getLong("elapsedRealStep", -1);
                            } else {
                                lastStep = getCurStep(previousID);
                            }
                            long result = curStep - lastStep;
                            result = (result <= 0) ? avgStep(stepCounter) : result;//特殊情况处理
                            callBack.obtainStepCounter(result);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the step part of the entry stored under time, or the baseline for TAG_HEAD; a
     * missing, one-part or unparsable entry gives 0.
     */
    private long getCurStep(String time) {
        try {
            if (TAG_HEAD.equals(time)) {
                return sharedPreferences.getLong("elapsedRealStep", -1);
            }
            String editStr = sharedPreferences.getString(time, "");
            if (!TextUtils.isEmpty(editStr)) {
                String[] split = editStr.split("&%&", -1);
                if (split.length >= 2) {
                    return Long.valueOf(split[0]);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the key an entry links to, or "" when the entry is missing; without a limit split
     * drops a trailing empty link, so "1200&%&" gives one part and also "".
     */
    private String getCurLastID(String time) {
        try {
            String editStr = sharedPreferences.getString(time, "");
            if (!TextUtils.isEmpty(editStr)) {
                String[] split = editStr.split("&%&");
                if (split.length >= 2) {
                    return split[1];
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }


    /**
     * 开机以来平均每天步数
     */
    private int avgStep(long stepCounter) {
        // E.g. a reading of 30000 with DateUtils.daysBetween giving 3 days since boot returns
        // 10000; under one day counts as 1, so the division never divides by zero.
        long nowTime = System.currentTimeMillis() / 1000;
        long currentTimeMillis = System.currentTimeMillis();
        long bootTime = (currentTimeMillis - SystemClock.elapsedRealtime()) / 1000;
        int day = DateUtils.daysBetween(bootTime, nowTime);
        day = (day <= 0) ? 1 : day;
        return (int) (stepCounter / day);
    }

    @Override
    public long stepFromCurTime(String time, long curStep) {
        return 0;
    }
}
