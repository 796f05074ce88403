/*
 * Lists area codes from "area#code" strings. update keeps only the entries that contain '#'.
 * getView splits each entry into the name and the code, shows the code with a leading "+" and
 * passes the bare code to the click callback.
 */
package com.lornedex.count.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornedex.count.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 区号下拉列表。每项存为 "地区#区号"（如 "香港#852"），点击一行把不带 "+" 的区号交给 ContentClick。
 */
public class AreaCodeAdapter extends BaseAdapter {
	private List<String> datas = new ArrayList<String>();
	private ContentClick contentClick;

	/**
	 * 区号行没有删除键，cancelClick 不会被调用。
	 */
	public AreaCodeAdapter(CancelClick cancelClick, ContentClick contentClick) {
		this.contentClick = contentClick;
	}

	/**
	 * 换成新的区号列表。空串和不含 '#' 的项跳过，其余去掉首尾空格。
	 */
	public void update(List<String> list) {
		datas.clear();
		if (list != null) {
			for (String item : list) {
				if (item != null && item.indexOf('#') >= 0) {
					datas.add(item.trim());
				}
			}
		}
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					ResourceHelper.getIdentifier(parent.getContext(), "R.layout.area_item"), parent, false);
		}
		String item = datas.get(position);
		// update only keeps entries with '#', so index is never -1; lastIndexOf splits at the last
		// '#', so an area name may itself contain '#'.
		int index = item.lastIndexOf('#');
		String area = item.substring(0, index).trim();
		// For "X#Y# 44" the area is "X#Y" and the code "44", shown as "+44"; an entry "#44" gives
		// an empty area name.
		final String code = item.substring(index + 1).trim();
		TextView tvCountry = (TextView) convertView.findViewById(
				ResourceHelper.getIdentifier(parent.getContext(), "R.id.tv_area_country"));
		TextView tvArea = (TextView) convertView.findViewById(
				ResourceHelper.getIdentifier(parent.getContext(), "R.id.tv_area"));
		tvCountry.setText(area);
		tvArea.setText("+" + code);
		convertView.findViewById(ResourceHelper.getIdentifier(parent.getContext(), "R.id.rl_area_item"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener is recreated on each call, so a reused view reports the
						// code of the row it now shows.
						contentClick.contentClick(code);
					}
				});
		return convertView;
	}

	public interface CancelClick {
		void cancelClick(String sessionId, String userName, String showName, String type);
	}

	public interface ContentClick {
		void contentClick(String areaCode);
	}
}
