/*
 * Lists the player's questions from the adapter's own copy of the data. addDatas appends pages,
 * getReplyCount counts the questions that are not closed, and setItem changes a question's status
 * in place and then refreshes. getView shows the subject, the short text, a closed or open label
 * and the time.
 */
package com.lornedex.count.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornedex.count.bean.MyQuestionBean;
import com.lornedex.count.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的问题列表。状态 "3" 表示已关闭，其余为开启；点击由 ListView 的 OnItemClickListener 处理。
 */
public class MyQuestionListAdapter extends BaseAdapter {
	private Context context;
	private List<MyQuestionBean> datas = new ArrayList<MyQuestionBean>();

	/**
	 * The given list is copied, so a null list gives an empty adapter.
	 */
	public MyQuestionListAdapter(Context context, List<MyQuestionBean> datas) {
		this.context = context;
		if (datas != null) {
			this.datas.addAll(datas);
		}
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh after appending; a null list
	 * throws NullPointerException from addAll.
	 */
	public void addDatas(List<MyQuestionBean> list) {
		datas.addAll(list);
	}

	/**
	 * 开启（未关闭）的问题数。
	 */
	public int getReplyCount() {
		int count = 0;
		for (MyQuestionBean bean : datas) {
			if (!"3".equals(bean.getStatus())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 把 comment_id 为 commentId 的问题状态改为 status。
	 */
	public void setItem(String commentId, String status) {
		for (MyQuestionBean bean : datas) {
			if (commentId != null && commentId.equals(bean.getComment_id())) {
				bean.setStatus(status);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public MyQuestionBean getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceHelper.getIdentifier(context, "R.layout.myquestion_listitem"), parent, false);
		}
		MyQuestionBean bean = datas.get(position);
		TextView titleTv = (TextView) convertView.findViewById(ResourceHelper.getIdentifier(context, "R.id.questionTitleTv"));
		TextView descriptionTv = (TextView) convertView.findViewById(ResourceHelper.getIdentifier(context, "R.id.questionDescriptionTv"));
		TextView statusTv = (TextView) convertView.findViewById(ResourceHelper.getIdentifier(context, "R.id.questionStatusTv"));
		TextView dateTv = (TextView) convertView.findViewById(ResourceHelper.getIdentifier(context, "R.id.questionDateTv"));
		titleTv.setText(bean.getSubject());
		descriptionTv.setText(bean.getSimpleOral());
		statusTv.setText("3".equals(bean.getStatus()) ? "已关闭" : "开启中");
		dateTv.setText(bean.getTimer());
		return convertView;
	}
}
