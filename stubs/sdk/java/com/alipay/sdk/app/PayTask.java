// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): a billing stand-in that takes no
// money. It answers that the user cancelled, unless a test has called setPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean sPaid;

    /**
     * The activity is ignored here; the SDK uses it to show its payment pages.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: whether pay() answers paid (9000) instead of cancelled (6001). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /** Answers in Alipay's "resultStatus={…};memo={…};result={…}" form. */
    public String pay(String orderInfo) {
        if (sPaid)
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
