/*
 * Shows the replies to one question from the adapter's own copy of the data. Each row gets an icon
 * and label chosen by whether types is "1", the created time when present, and the note.
 */
package com.lornedex.count.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornedex.count.bean.ReplyerBean;
import com.lornedex.count.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个问题的回复列表。types 为 "1" 的是玩家自己的回复，其余是客服回复。刚提交的回复没有 created。
 */
public class ReplyerListAdapter extends BaseAdapter {
	private Context context;
	private List<ReplyerBean> datas = new ArrayList<ReplyerBean>();

	public ReplyerListAdapter(Context context, List<ReplyerBean> datas) {
		this.context = context;
		if (datas != null) {
			this.datas.addAll(datas);
		}
	}

	/**
	 * Neither add method refreshes the list, so callers call notifyDataSetChanged after adding.
	 */
	public void addDatas(List<ReplyerBean> list) {
		datas.addAll(list);
	}

	public void addItem(ReplyerBean bean) {
		datas.add(bean);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused rows get their icon, label and note overwritten, so nothing from an earlier reply
		// remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceHelper.getIdentifier(context, "R.layout.replyer_listitem"), parent, false);
		}
		ReplyerBean bean = datas.get(position);
		// A null or any other types value counts as a customer-service reply.
		boolean myself = "1".equals(bean.getTypes());
		ImageView noticeIcon = (ImageView) convertView.findViewById(ResourceHelper.getIdentifier(context, "R.id.noticeIcon"));
		TextView noticeWho = (TextView) convertView.findViewById(ResourceHelper.getIdentifier(context, "R.id.noticeWho"));
		TextView replayerContent = (TextView) convertView.findViewById(ResourceHelper.getIdentifier(context, "R.id.replayerContent"));
		noticeIcon.setImageResource(ResourceHelper.getIdentifier(context, myself ? "R.drawable.reply_icon" : "R.drawable.replyer_icon"));
		String who = myself ? "我" : "客服";
		// When created is present the label reads the name, two spaces, then created; without it
		// only "我" or "客服" shows.
		if (bean.getCreated() != null) {
			who = who + "  " + bean.getCreated();
		}
		noticeWho.setText(who);
		replayerContent.setText(bean.getNote());
		return convertView;
	}
}
