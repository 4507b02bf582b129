/*
 * Wraps a list of TaskBean entries behind a plain getter and setter.
 */
package com.drabevia.sdk.mduisdk.shouguan.bean;

import java.util.List;

public class ShouGunaTasks {
    private List<TaskBean> tasks;

    public List<TaskBean> getTasks() {
        return tasks;
    }

    public void setTasks(List<TaskBean> tasks) {
        this.tasks = tasks;
    }
}
