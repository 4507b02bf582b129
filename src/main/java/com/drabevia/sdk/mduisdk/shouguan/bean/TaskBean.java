/*
 * Groups a task type, a list of StyleAdEntity and a list of CoinTask into one entry.
 */
package com.drabevia.sdk.mduisdk.shouguan.bean;

import com.tmsdk.module.ad.StyleAdEntity;
import com.tmsdk.module.coin.CoinTask;

import java.util.List;

// 一类金币任务及为它取到的广告，发给 usertask 接口配对
public class TaskBean {
    /**
     * task_type and coinTasks can only be set here; adEntitys is the only field with a getter.
     */
    private int task_type;
    private List<StyleAdEntity> adEntitys;
    private List<CoinTask> coinTasks;

    public void setTask_type(int task_type) {
        this.task_type = task_type;
    }

    public List<StyleAdEntity> getAdEntitys() {
        return adEntitys;
    }

    public void setAdEntitys(List<StyleAdEntity> adEntitys) {
        this.adEntitys = adEntitys;
    }

    public void setCoinTasks(List<CoinTask> coinTasks) {
        this.coinTasks = coinTasks;
    }
}
