/*
 * Quick-adapter that fills each inflated row with a record's machine name, creation time and a
 * success or failure text chosen by isSuccess.
 */
package com.calviza.yifenqian.me.adapter;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.me.bean.CatchRecordPage;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * One catch per row: the machine, when it was played and whether the doll was caught.
 */
public class CatchRecordAdapter extends BaseQuickAdapter<CatchRecordPage.CatchRecordBean, BaseViewHolder> {

    public CatchRecordAdapter() {
        super(R.layout.item_record_row);
    }

    @Override
    protected void convert(BaseViewHolder helper, CatchRecordPage.CatchRecordBean item) {
        helper.setText(R.id.record_title, item.getMachineName());
        helper.setText(R.id.record_time, item.getCreateTime());
        // The label comes from string resources through mContext, the context BaseQuickAdapter
        // holds, so it follows the app's language.
        helper.setText(R.id.record_value, mContext.getString(item.isSuccess() ? R.string.yycatch_sucyy : R.string.yycatch_failyy));
    }
}
