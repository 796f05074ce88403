/*
 * Holds one previously submitted message as serializable String values with plain accessors. Every
 * field starts null and is stored exactly as given, with no parsing or checking.
 */
package com.lornedex.count.bean;

import java.io.Serializable;

/**
 * 我的留言
 * 
 */
public class MyQuestionBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private String subject;// 留言主题
    private String simpleOral;// 简述
    private String status;// 状态
    /**
     * The id is a String, so two ids are equal only by equals, and sorting them orders "10" before
     * "9".
     */
    private String comment_id;// id
    /**
     * The time is kept as text, so any ordering by time must parse it first.
     */
    private String timer;// 时间

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSimpleOral() {
        return simpleOral;
    }

    public void setSimpleOral(String simpleOral) {
        this.simpleOral = simpleOral;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }
}
