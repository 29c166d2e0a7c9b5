/*
 * Wraps the map and extracts only resultStatus. parse must be called before getResultStatus, which
 * returns null until then, and also for a null map or an absent key.
 */
package payment;

import java.util.Map;

/**
 * Reads the map that Alipay's PayTask.payV2 returns. resultStatus "9000" is paid, "6001" cancelled.
 */
public class AliPayResult {
    private final Map<String, String> rawResult;
    private String resultStatus;

    public AliPayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    public void parse() {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() { return resultStatus; }
}
