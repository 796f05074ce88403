/*
 * Wraps a List of FeedbackTypeBean so a whole category list can travel as one Serializable object;
 * the list reference is stored and returned as given, with no copy and no empty default.
 */
package com.lornedex.count.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 问题反馈-分类列表
 */
public class TransFeedBackTypeDatas implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<FeedbackTypeBean> feedBackTypeDatas;

    public List<FeedbackTypeBean> getFeedBackTypeDatas() {
        return feedBackTypeDatas;
    }

    public void setFeedBackTypeDatas(List<FeedbackTypeBean> feedBackTypeDatas) {
        this.feedBackTypeDatas = feedBackTypeDatas;
    }
}
