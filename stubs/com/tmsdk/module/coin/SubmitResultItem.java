// Stand-in (com.tmsdk coin service): the answer for one submitted task.
package com.tmsdk.module.coin;

public class SubmitResultItem {
    public String order_id;
    public int errorCode;
}
