/*
 * Holds one feedback item returned by the server together with its reply list. Only note and datas
 * can be read back; the other fields are set and then travel with the serialized object. Every
 * field starts null and is never checked.
 */
package com.lornedex.count.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 问题详情返回结构体
 */
public class ResponseFeedBackDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String comment_id;
	private String created;
	private String note;
	private String status;
	private String title;
	/**
	 * Null until setDatas is called. The list is stored by reference, so later changes the caller
	 * makes to it show here.
	 */
	private List<ReplyerBean> datas;// 回复列表

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<ReplyerBean> getDatas() {
		return datas;
	}

	public void setDatas(List<ReplyerBean> datas) {
		this.datas = datas;
	}

}
