/*
 * Splits the raw pay string on semicolons and keeps the text inside the braces of the resultStatus
 * and memo parts; other parts such as result are ignored. Both values start empty, so a null
 * string or a missing part leaves "" rather than null.
 */
package com.taldetor.linkfitlife.utils;

/**
 * Alipay pay result, parsed from the raw string PayTask.pay returns:
 * "resultStatus={9000};memo={...};result={...}". 9000 = paid, 8000 = being confirmed.
 */
public class PayResult {

    private String resultStatus = "";
    private String resultInfo = "";

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = valueOf(part);
            } else if (part.startsWith("memo=")) {
                resultInfo = valueOf(part);
            }
        }
    }

    /**
     * The text between "={" and the last "}" of one key=value part.
     */
    private static String valueOf(String part) {
        // indexOf gives -1 when "={" is absent, which makes start 1, and the check below rejects
        // that. For "resultStatus={9000}", start is 14 and end is 18, giving "9000".
        int start = part.indexOf("={") + 2;
        int end = part.lastIndexOf('}');
        // An unclosed part such as "memo={" has end below start and yields "" instead of throwing.
        return start >= 2 && end >= start ? part.substring(start, end) : "";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * The memo part: Alipay's words on the outcome (why a payment failed or was cancelled), the
     * text the pay screens show when the status is neither 9000 nor 8000.
     */
    public String getResultInfo() {
        return resultInfo;
    }
}
