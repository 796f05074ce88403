/*
 * Carries one game's name, app id, home page and forum address as a serializable record of four
 * Strings with plain accessors and no logic.
 */
package com.lornedex.count.bean;

import java.io.Serializable;

/**
 * 游戏信息返回结构体
 */
public class ResponseGameinfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;// 游戏名称
	/**
	 * The field is spelled with a capital A, so setAppId assigns it directly without this, because
	 * the parameter appId differs only in case.
	 */
	private String AppId;// 游戏AppId
	private String homeurl;// 游戏官网
	private String bbs;// 游戏论坛

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public String getHomeurl() {
		return homeurl;
	}

	public void setHomeurl(String homeurl) {
		this.homeurl = homeurl;
	}

	public String getBbs() {
		return bbs;
	}

	public void setBbs(String bbs) {
		this.bbs = bbs;
	}

}
