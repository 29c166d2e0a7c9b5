/*
 * Fills the shared record row from one account entry; BaseQuickAdapter calls convert once for each
 * bound row, passing that row's item.
 */
package com.calviza.yifenqian.me.adapter;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.me.bean.DiamondDtlPageBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * One coin account entry per row: what it was for, when, and the amount.
 */
public class OfferRecordAdapter extends BaseQuickAdapter<DiamondDtlPageBean.DiamondDtlBean, BaseViewHolder> {

    public OfferRecordAdapter() {
        // item_record_row is also the order list's layout, so both adapters fill the same three
        // view ids.
        super(R.layout.item_record_row);
    }

    @Override
    protected void convert(BaseViewHolder helper, DiamondDtlPageBean.DiamondDtlBean item) {
        helper.setText(R.id.record_title, item.getRemark());
        helper.setText(R.id.record_time, item.getCreateTime());
        // The amount is shown exactly as sent, sign included.
        helper.setText(R.id.record_value, item.getAmount());
    }
}
