/*
 * Shows feature cells from a list of maps; each cell is inflated from main_listitem and uses the
 * "Image" value as its icon and the "Text" value as its label.
 */
package com.lornedex.count.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornedex.count.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 个人中心功能格子。每项是含 "Text"（名称）和 "Image"（Drawable 图标）的 map；点击由 GridView 的
 * OnItemClickListener 处理。
 */
public class MainListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list itself is kept, not a copy, so its changes show after
	 * notifyDataSetChanged; it must not be null, since getCount calls size on it.
	 */
	private ArrayList<HashMap<String, Object>> datas;

	public MainListAdapter(Context context, ArrayList<HashMap<String, Object>> datas) {
		this.context = context;
		this.datas = datas;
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
		// Reused views skip inflation; the icon and label are always overwritten, so no stale
		// content remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceHelper.getIdentifier(context, "R.layout.main_listitem"), parent, false);
		}
		HashMap<String, Object> item = datas.get(position);
		ImageView itemIcon = (ImageView) convertView.findViewById(ResourceHelper.getIdentifier(context, "R.id.itemIcon"));
		TextView fuctionTv = (TextView) convertView.findViewById(ResourceHelper.getIdentifier(context, "R.id.fuctionTv"));
		// An "Image" that is not a Drawable, or a "Text" that is not a String, throws
		// ClassCastException here; a missing key passes null.
		itemIcon.setImageDrawable((Drawable) item.get("Image"));
		fuctionTv.setText((String) item.get("Text"));
		return convertView;
	}
}
