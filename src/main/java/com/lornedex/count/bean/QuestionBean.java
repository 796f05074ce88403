/*
 * Collects the values of one message submission form as String fields, each with a plain getter
 * and setter. Values are stored exactly as given: nothing trims, checks for empty input or
 * validates format, so any required-field or phone-number check must happen before the bean is
 * filled or after it is read.
 */
package com.lornedex.count.bean;

import java.io.Serializable;

/**
 * 提交留言
 * 
 */
public class QuestionBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * All eight fields start null; a form field that is never copied in stays null here rather
     * than becoming an empty string.
     */
    private String questionTypeEt;// 问题分类
    private String registeredAddressEt;// 游戏注册名
    private String userIdEt;// 游戏角色ID
    private String serviceAreaEt;// 所在区服
    private String questionTitleEt;// 问题标题
    private String questionDescriptionEt;// 问题描述
    /**
     * The QQ and phone numbers are Strings, so leading zeros and a leading plus sign survive, and
     * no digits-only check is applied.
     */
    private String qqNumberEt;// qq号码
    private String cellPhoneNumberEt;// 手机号码

    public String getQuestionTypeEt() {
        return questionTypeEt;
    }

    public void setQuestionTypeEt(String questionTypeEt) {
        this.questionTypeEt = questionTypeEt;
    }

    public String getRegisteredAddressEt() {
        return registeredAddressEt;
    }

    public void setRegisteredAddressEt(String registeredAddressEt) {
        this.registeredAddressEt = registeredAddressEt;
    }

    public String getUserIdEt() {
        return userIdEt;
    }

    public void setUserIdEt(String userIdEt) {
        this.userIdEt = userIdEt;
    }

    public String getServiceAreaEt() {
        return serviceAreaEt;
    }

    public void setServiceAreaEt(String serviceAreaEt) {
        this.serviceAreaEt = serviceAreaEt;
    }

    public String getQuestionTitleEt() {
        return questionTitleEt;
    }

    public void setQuestionTitleEt(String questionTitleEt) {
        this.questionTitleEt = questionTitleEt;
    }

    public String getQuestionDescriptionEt() {
        return questionDescriptionEt;
    }

    public void setQuestionDescriptionEt(String questionDescriptionEt) {
        this.questionDescriptionEt = questionDescriptionEt;
    }

    public String getQqNumberEt() {
        return qqNumberEt;
    }

    public void setQqNumberEt(String qqNumberEt) {
        this.qqNumberEt = qqNumberEt;
    }

    public String getCellPhoneNumberEt() {
        return cellPhoneNumberEt;
    }

    public void setCellPhoneNumberEt(String cellPhoneNumberEt) {
        this.cellPhoneNumberEt = cellPhoneNumberEt;
    }
}
