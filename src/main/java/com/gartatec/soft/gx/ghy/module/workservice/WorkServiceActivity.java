/*
 * Shows two image tiles. One opens NormalNewsDetailActivity titled 就业服务 with a fixed web address.
 * The other hands the activity context to ShareUtils.openWxMiddle.
 */
package com.gartatec.soft.gx.ghy.module.workservice;

import android.view.View;
import android.widget.ImageView;

import com.gartatec.soft.gx.ghy.R;
import com.gartatec.soft.gx.ghy.base.BaseActivityImpl;
import com.gartatec.soft.gx.ghy.common.ShareUtils;
import com.gartatec.soft.gx.ghy.module.news_detail.NormalNewsDetailActivity;

/**
 * 就业服务
 */
public class WorkServiceActivity extends BaseActivityImpl {

    private ImageView guipinwangIv;
    private ImageView gongejiuyeIv;

    @Override
    protected int getContentRes() {
        return R.layout.activity_jiuyefuwu;
    }

    @Override
    protected void init() {
        // Both views are looked up here, before the listeners are attached. If either id is
        // missing from this layout, findViewById returns null and the setOnClickListener call
        // below throws.
        guipinwangIv = findViewById(R.id.guipinwang_iv);
        gongejiuyeIv = findViewById(R.id.gongejiuye_iv);
        setTitle("就业服务");
        guipinwangIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title and address are constants, so this tile always opens the same page.
                NormalNewsDetailActivity.Companion.start(mContext, "就业服务","http://www.guipin.wang");
            }
        });
        gongejiuyeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.INSTANCE.openWxMiddle(mContext);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean isShowBack() {
        return true;
    }

    @Override
    protected void errorClickCallback() {

    }

    @Override
    protected void emptyClickCallback() {

    }
}
