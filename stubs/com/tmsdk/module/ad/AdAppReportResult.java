// Stand-in (com.tmsdk ad service): the answer to one ad report.
package com.tmsdk.module.ad;

public class AdAppReportResult {
    public String action;
    public String uniqueKey;
    public int errorCode;
    public long time;
}
