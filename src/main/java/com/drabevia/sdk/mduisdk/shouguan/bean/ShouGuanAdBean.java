/*
 * Holds the fields of one task. Most have only getters, while submit_status, order_status and
 * errorCode can be changed after the object is filled, so one shared instance can carry an order's
 * local progress. Unset strings and lists read as null.
 */
package com.drabevia.sdk.mduisdk.shouguan.bean;

import java.util.List;

// 平台下发给页面的一个任务(广告 + 订单)
public class ShouGuanAdBean {
    private String mUniqueKey;
    private String order_id;
    private int task_type;
    /**
     * submit_status and order_status are the only fields with both getter and setter, so caller
     * updates show up to everyone holding this object.
     */
    private int submit_status;
    private int order_status;
    private int duration;
    private int io;
    private int io_report_delay;
    private List<String> activityList;
    /**
     * errorCode can be set, but this class has no getter for it.
     */
    private int errorCode;
    private int mStyleId;
    private String mBtnText;
    private String mDownloadUrl;
    private String mIconUrl;
    private String mJumpUrl;
    private String mMainTitle;
    private String mSubTitle;
    private String mPkgName;
    private String mVideoUrl;

    public String getmUniqueKey() {
        return mUniqueKey;
    }

    public String getOrder_id() {
        return order_id;
    }

    public int getTask_type() {
        return task_type;
    }

    public int getSubmit_status() {
        return submit_status;
    }

    public void setSubmit_status(int submit_status) {
        this.submit_status = submit_status;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public int getDuration() {
        return duration;
    }

    public int getIo() {
        return io;
    }

    public int getIo_report_delay() {
        return io_report_delay;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this bean.
     */
    public List<String> getActivityList() {
        return activityList;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getMStyleId() {
        return mStyleId;
    }

    public String getMBtnText() {
        return mBtnText;
    }

    public String getMDownloadUrl() {
        return mDownloadUrl;
    }

    public String getMIconUrl() {
        return mIconUrl;
    }

    public String getMJumpUrl() {
        return mJumpUrl;
    }

    public String getMMainTitle() {
        return mMainTitle;
    }

    public String getMSubTitle() {
        return mSubTitle;
    }

    public String getMPkgName() {
        return mPkgName;
    }

    public String getMVideoUrl() {
        return mVideoUrl;
    }
}
