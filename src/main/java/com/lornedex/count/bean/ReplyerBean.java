/*
 * Holds one reply to a question: its time, its text and a types flag.
 */
package com.lornedex.count.bean;

import java.io.Serializable;

/**
 * 问题回复
 */
public class ReplyerBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Null for a reply just submitted; ReplyerListAdapter then shows the label without a time.
	 */
	private String created;
	private String note;
	private String types;// 1为自己的回复

	public String getCreated() {
		return created;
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

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

}
