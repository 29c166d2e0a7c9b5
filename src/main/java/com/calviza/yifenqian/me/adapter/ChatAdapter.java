/*
 * Binds chat messages to rows, placing each bubble left or right by comparing its sender id with
 * the stored user, and showing either text or an image. Every bind reads the stored user again
 * through UserManager.
 */
package com.calviza.yifenqian.me.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.hpage.bean.PersonalBean;
import com.calviza.yifenqian.me.bean.ChatDtlPageBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.util.GlideImageLoader;
import app.util.UserManager;

/**
 * Chat messages. Rows sent by the current user sit on the right, the service's on the left. A
 * message starting with "http" is an image link and is shown as the image.
 */
public class ChatAdapter extends BaseQuickAdapter<ChatDtlPageBean.ChatDtlBean, BaseViewHolder> {

    public ChatAdapter() {
        super(R.layout.item_chat_row);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatDtlPageBean.ChatDtlBean item) {
        PersonalBean user = UserManager.getPersonalBean();
        // With no stored user or a null userId, every message is placed on the service side.
        boolean fromUser = user != null && user.getUserId() != null && user.getUserId().intValue() == item.getSendmemberid();
        LinearLayout bubble = helper.getView(R.id.chat_bubble);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bubble.getLayoutParams();
        // Gravity and colour are set on every bind because recycled rows switch between user and
        // service messages.
        params.gravity = fromUser ? Gravity.END : Gravity.START;
        bubble.setLayoutParams(params);
        bubble.setBackgroundColor(Color.parseColor(fromUser ? "#A9FF0A" : "#EEEEEE"));
        helper.setText(R.id.chat_time, item.getMsgtime());

        String msg = item.getMsg();
        // Both the image and text views are toggled on every bind for the same recycling reason,
        // and a null message is treated as text.
        boolean image = msg != null && msg.startsWith("http");
        ImageView imageView = helper.getView(R.id.chat_image);
        imageView.setVisibility(image ? View.VISIBLE : View.GONE);
        helper.getView(R.id.chat_text).setVisibility(image ? View.GONE : View.VISIBLE);
        if (image) {
            GlideImageLoader.getInstance().loadImage(mContext, msg, imageView);
        } else {
            helper.setText(R.id.chat_text, msg);
        }
    }
}
