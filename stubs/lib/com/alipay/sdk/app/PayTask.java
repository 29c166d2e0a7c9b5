// Stand-in for the Alipay SDK (not served by any registry; a billing service, not rebuilt): only the members this app calls.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Answers every payment as unpaid (resultStatus "6001", cancelled) unless a test set another status. */
public class PayTask {

    private static volatile String testResultStatus;

    public PayTask(Activity activity) {
    }

    /** Returns the result map: "resultStatus", "result" and "memo". */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Ignores orderInfo and showLoading and returns at once, where Alipay's payV2 runs the
        // payment and blocks.
        String status = testResultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status == null ? "6001" : status);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }

    /** For tests only: the resultStatus the next payments answer with; null restores "6001". */
    public static void setResultStatusForTest(String resultStatus) {
        testResultStatus = resultStatus;
    }
}
