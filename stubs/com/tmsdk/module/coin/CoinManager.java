// Stand-in for the coin-task service of com.tmsdk (not rebuilt). Each account gets two app-download
// tasks (103) and one video task (104); a submitted task is no longer handed out. Answers 0 on
// success, ERR_NO_ACCOUNT without an account and ERR_NO_ORDER for an order it never handed out.
package com.tmsdk.module.coin;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CoinManager {
    public static final int ERR_NO_ACCOUNT = 1001;
    public static final int ERR_NO_ORDER = 1002;
    private final Map<String, Map<String, CoinTask>> open = new HashMap<>();
    private int seq;

    private static boolean noAccount(CoinRequestInfo info) {
        return info == null || info.accountId == null || info.accountId.isEmpty() || "0".equals(info.accountId);
    }

    public synchronized int GetTasks(CoinRequestInfo info, ArrayList<Integer> taskTypes, ArrayList<CoinTaskType> out) {
        if (noAccount(info)) {
            return ERR_NO_ACCOUNT;
        }
        Map<String, CoinTask> tasks = open.get(info.accountId);
        if (tasks == null) {
            tasks = new LinkedHashMap<>();
            for (int type : new int[]{103, 103, 104}) {
                CoinTask task = new CoinTask();
                task.order_id = info.accountId + "-" + (++seq);
                task.task_type = type;
                task.coin_num = type == 103 ? 100 : 30;
                tasks.put(task.order_id, task);
            }
            open.put(info.accountId, tasks);
        }
        Map<Integer, CoinTaskType> byType = new LinkedHashMap<>();
        for (CoinTask task : tasks.values()) {
            if (taskTypes != null && !taskTypes.contains(task.task_type)) {
                continue;
            }
            CoinTaskType type = byType.get(task.task_type);
            if (type == null) {
                type = new CoinTaskType();
                type.task_type = task.task_type;
                byType.put(task.task_type, type);
            }
            type.coinTasks.add(task);
        }
        out.addAll(byType.values());
        Log.i("CoinManager", "GetTasks " + info.accountId + " " + out);
        return 0;
    }

    public synchronized int SubmitBatchTask(CoinRequestInfo info, ArrayList<CoinTask> tasks, ArrayList<SubmitResultItem> results) {
        if (noAccount(info)) {
            return ERR_NO_ACCOUNT;
        }
        Map<String, CoinTask> mine = open.get(info.accountId);
        for (CoinTask task : tasks) {
            SubmitResultItem item = new SubmitResultItem();
            item.order_id = task.order_id;
            item.errorCode = mine != null && mine.remove(task.order_id) != null ? 0 : ERR_NO_ORDER;
            results.add(item);
        }
        Log.i("CoinManager", "SubmitBatchTask " + info.accountId + " " + tasks.size());
        return 0;
    }
}
