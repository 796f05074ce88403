/*
 * Shows saved accounts in a list. update replaces the rows, and getView fills each row with the
 * display name and a type icon. Both clicks report the row's session id, user name, display name
 * and type to the callbacks given at construction. getOneAccount gives the first row, or null when
 * there are none.
 */
package com.lornedex.count.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornedex.count.bean.AccountBean;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 已保存账号的下拉列表。点击一行交给 ContentClick，点击删除图标交给 CancelClick，参数都是该行账号的字段。
 */
public class AccountAdapter extends BaseAdapter {
	/**
	 * The adapter keeps its own list, so later changes to a list passed to update do not show
	 * until update is called again.
	 */
	private List<AccountBean> datas = new ArrayList<AccountBean>();
	private CancelClick cancelClick;
	private ContentClick contentClick;

	public AccountAdapter(CancelClick cancelClick, ContentClick contentClick) {
		this.cancelClick = cancelClick;
		this.contentClick = contentClick;
	}

	/**
	 * A null list empties the adapter rather than failing.
	 */
	public void update(List<AccountBean> list) {
		datas.clear();
		if (list != null) {
			datas.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * 列表的第一个账号；列表为空时返回 null。
	 */
	public AccountBean getOneAccount() {
		if (datas.isEmpty()) {
			return null;
		}
		return datas.get(0);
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
		// Row ids are just positions, so the same id can belong to a different account after
		// update.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		// Reused rows keep their inflated layout; only the text, icon and listeners are reset
		// below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceHelper.getIdentifier(context, "R.layout.account_item"), parent, false);
		}
		// Final so the click listeners capture this row's account; listeners are set again on
		// every call, so a reused view never reports the account it showed before.
		final AccountBean bean = datas.get(position);
		TextView tvEmail = (TextView) convertView.findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_email"));
		View tvType = convertView.findViewById(ResourceHelper.getIdentifier(context, "R.id.tv_emails"));
		tvEmail.setText(GameWrapper.getShowStr(bean.getShowName(), context));
		// 与 ChangeAccountDialog 相同的图标：phone 手机，email 邮箱，其余通用头像
		if ("phone".equals(bean.getType())) {
			tvType.setBackgroundResource(ResourceHelper.getIdentifier(context, "R.drawable.user_mobile"));
		} else if ("email".equals(bean.getType())) {
			tvType.setBackgroundResource(ResourceHelper.getIdentifier(context, "R.drawable.user_mail"));
		} else {
			tvType.setBackgroundResource(ResourceHelper.getIdentifier(context, "R.drawable.usericon"));
		}
		// A click anywhere on rl_item calls contentClick, while the delete icon iv_email_cancel
		// has its own listener that calls cancelClick.
		convertView.findViewById(ResourceHelper.getIdentifier(context, "R.id.rl_item"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						contentClick.contentClick(bean.getSessionId(), bean.getUserName(), bean.getShowName(),
								bean.getType());
					}
				});
		convertView.findViewById(ResourceHelper.getIdentifier(context, "R.id.iv_email_cancel"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelClick.cancelClick(bean.getSessionId(), bean.getUserName(), bean.getShowName(),
								bean.getType());
					}
				});
		return convertView;
	}

	public interface CancelClick {
		void cancelClick(String sessionId, String userName, String showName, String type);
	}

	public interface ContentClick {
		void contentClick(String sessionId, String userName, String showName, String type);
	}
}
