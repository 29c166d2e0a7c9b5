/*
 * Immutable holder of the BaseResp; subscribers read the outcome through getResp, for example its
 * errCode.
 */
package payment;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat's answer to a payment, posted by wxapi.WXPayEntryActivity.
 */
public class WxPayEvent {
    private final BaseResp resp;

    public WxPayEvent(BaseResp resp) {
        this.resp = resp;
    }

    public BaseResp getResp() { return resp; }
}
