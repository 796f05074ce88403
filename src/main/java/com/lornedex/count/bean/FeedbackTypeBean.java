/*
 * Pairs a comment_type_id with a display name for one feedback category; both are Strings, null
 * until set, and TransFeedBackTypeDatas carries a list of these as one serializable object.
 */
package com.lornedex.count.bean;

import java.io.Serializable;

/**
 * 问题反馈-问题分类bean
 */
public class FeedbackTypeBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private String comment_type_id;
    private String name;

    public String getComment_type_id() {
        return comment_type_id;
    }

    public void setComment_type_id(String comment_type_id) {
        this.comment_type_id = comment_type_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
