// Stand-in (com.tmsdk coin service): the coin tasks of one type (103 app download, 104 video).
package com.tmsdk.module.coin;

import java.util.ArrayList;

public class CoinTaskType {
    public int task_type;
    public ArrayList<CoinTask> coinTasks = new ArrayList<>();

    @Override
    public String toString() {
        return "CoinTaskType{task_type=" + task_type + ", coinTasks=" + coinTasks + "}";
    }
}
