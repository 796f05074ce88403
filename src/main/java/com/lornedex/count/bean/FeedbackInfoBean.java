/*
 * Holds one serializable record of account and session values as plain fields, each with a getter
 * and a setter and no other logic. String fields carry codes, statuses, the session id, the email,
 * the phone number and names, while int fields carry counters, area codes and switches. Every
 * field starts at the Java default, null or 0, except show_switch, which starts at 2. Nothing
 * validates or converts values, so a setter accepts null or any int as given.
 */
package com.lornedex.count.bean;

import java.io.Serializable;

/**
 * 问题反馈结构
 * 
 */
public class FeedbackInfoBean implements Serializable {

    /**
     * Fixed at 1L; if it changes, objects serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String code;
    /**
     * code, error_code and status are Strings, not numbers, so callers must compare them with
     * equals rather than with numeric tests.
     */
    private String error_code;
    private String status;
    private String sessionid;
    /**
     * The only field with an explicit start value, so a new instance reports 2 here until
     * setShow_switch is called, while every other int field reports 0.
     */
    private int show_switch=2;
    private String uin;
    private String email;// 用户邮箱
    private String email_status;
    private String tel_status;
    private String mt;
    private String login_name;
    private String tel_number;
    /**
     * area_code and area_code_ver are ints, so leading zeros in a source value are lost: 007
     * stored here reads back as 7.
     */
    private int area_code;
    private int area_code_ver;
    /**
     * email_exist and tel_exist are ints rather than booleans; a fresh instance holds 0, and
     * callers compare against whatever numeric codes the data uses.
     */
    private int email_exist;
    private int tel_exist;
    private int need_create;
    /**
     * These switch fields have no range check. The dialog base classes read preferences named
     * telclose, guesttelclose and rnclose with a default of 2 when absent, whereas these fields
     * start at 0.
     */
    private int telforce;
    private int guesttelforce;
    private int telclose;
    private int guesttelclose;
    private int verify_realname;// 实名制控制
    private String user_name;// 用户账号
    private int rnclose;
    /**
     * @return the telforce
     */
    public int getTelforce() {
        return telforce;
    }

    /**
     * @param telforce the telforce to set
     */
    public void setTelforce(int telforce) {
        this.telforce = telforce;
    }

    /**
     * @return the guesttelforce
     */
    public int getGuesttelforce() {
        return guesttelforce;
    }

    /**
     * @param guesttelforce the guesttelforce to set
     */
    public void setGuesttelforce(int guesttelforce) {
        this.guesttelforce = guesttelforce;
    }

    /**
     * @return the telclose
     */
    public int getTelclose() {
        return telclose;
    }

    /**
     * @param telclose the telclose to set
     */
    public void setTelclose(int telclose) {
        this.telclose = telclose;
    }

    /**
     * @return the guesttelclose
     */
    public int getGuesttelclose() {
        return guesttelclose;
    }

    /**
     * @param guesttelclose the guesttelclose to set
     */
    public void setGuesttelclose(int guesttelclose) {
        this.guesttelclose = guesttelclose;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getShow_switch() {
        return show_switch;
    }

    public void setShow_switch(int show_switch) {
        this.show_switch = show_switch;
    }

    public int getEmail_exist() {
        return email_exist;
    }

    public void setEmail_exist(int email_exist) {
        this.email_exist = email_exist;
    }

    public int getArea_code() {
        return area_code;
    }

    public void setArea_code(int area_code) {
        this.area_code = area_code;
    }

    public int getArea_code_ver() {
        return area_code_ver;
    }

    public void setArea_code_ver(int area_code_ver) {
        this.area_code_ver = area_code_ver;
    }

    public int getTel_exist() {
        return tel_exist;
    }

    public void setTel_exist(int tel_exist) {
        this.tel_exist = tel_exist;
    }

    public String getMt() {
        return mt;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public int getNeed_create() {
        return need_create;
    }

    public void setNeed_create(int need_create) {
        this.need_create = need_create;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getTel_number() {
        return tel_number;
    }

    public void setTel_number(String tel_number) {
        this.tel_number = tel_number;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getEmail_status() {
        return email_status;
    }

    public void setEmail_status(String email_status) {
        this.email_status = email_status;
    }

    public String getTel_status() {
        return tel_status;
    }

    public void setTel_status(String tel_status) {
        this.tel_status = tel_status;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public int getVerify_realname() {
        return verify_realname;
    }

    public void setVerify_realname(int verify_realname) {
        this.verify_realname = verify_realname;
    }

    public void setRnclose(int rnclose) {
        this.rnclose = rnclose;
    }

    public int getRnclose() {
        return rnclose;
    }

    /**
     * Static, so it reads no instance state and can be called without an object; it always returns
     * 1L.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
