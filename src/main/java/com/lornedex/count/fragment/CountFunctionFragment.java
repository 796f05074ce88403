/*
 * Shows the account function grid and sends each tap to a screen. getData builds the items from
 * the fuctions string array and the function_images array. It relabels the first three items by mt
 * and by the tel_status and email_status values in LoginInfo. It then drops the first item when mt
 * is "1" and the last item when isShowSwitch is 0. The click listener maps the grid position back
 * to an index in the full array, and initFragment then closes the activity, shows a dialog
 * fragment, or swaps the content view onto the back stack.
 */
package com.lornedex.count.fragment;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lornedex.count.adapter.MainListAdapter;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.FragmentFactory;
import com.lornedex.count.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class CountFunctionFragment extends BackHandledFragment 
{
	private FragmentManager fragmentManager;
	private Fragment fragment;
	private GridView gridView;
	private MainListAdapter mListdapter;
	private TextView countTv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		fragmentManager = getFragmentManager();
		loginShared = getActivity().getSharedPreferences(
				"LoginInfo", Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(ResourceHelper.getIdentifier(
				getActivity(), "R.layout.countfunction_fragment"), null);
		propertiesInfo = getActivity().getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
		countTv = (TextView)view.findViewById(ResourceHelper.getIdentifier(
				getActivity(), "R.id.countTv"));
		
		gridView = (GridView)view.findViewById(ResourceHelper.getIdentifier(
				getActivity(), "R.id.gridView"));
		// This must run after countTv is found, because it writes the display text for showName
		// into that view.
		getShowStr(showName);
		mListdapter = new MainListAdapter(getActivity(),getData());
		gridView.setAdapter(mListdapter);
		mListdapter.notifyDataSetChanged();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int index;
				// getData removes the first item when mt is "1", so the position is shifted by one
				// to match the full array; for example, position 0 becomes index 1, the phone
				// item. Removing the last item for isShowSwitch needs no shift, because it only
				// changes the end of the list.
				if (!TextUtils.isEmpty(mt)&&mt.equals("1"))
				{
					index = position + 1;
				}
				else
				{
					index = position;
				}

				Log.e("CountFunctionFragment", "onListItemClick");
				// A bound phone (tel_status "2") sends the phone item to index 8 instead of 1, and
				// a bound email sends index 2 to 9. These match the changed labels that getData
				// shows in the same states.
				if(index ==1 && loginShared.getString("tel_status", "").equals("2"))
				{
					index = 8;
				}
				if(index == 2 && loginShared.getString("email_status", "").equals("2"))
				{
					index = 9;
				}
					initFragment(index);
			}
		});
		
		
		return view;
	}
	
	@Override
	public void onResume() {
		// The orientation is requested before super.onResume, from the ScreenFlag in the
		// properties preferences. When the flag is absent, it defaults to portrait.
		if (propertiesInfo.getBoolean(ConstUtils.ScreenFlag, false)) 
		{
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		Log.e("CountFunctionFragment", "onResume");
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public ArrayList<HashMap<String, Object>> getData()
	{
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
		// The array must hold at least three entries, because indices 0 to 2 are overwritten
		// below. mt "3" or "2" gives the first item a set-password or change-password label; any
		// other mt keeps the resource text.
		String[] szFuctionArray = getResources().getStringArray(ResourceHelper.getIdentifier(getActivity(), "R.array.fuctions"));
		
		if(!TextUtils.isEmpty(mt)&&mt.equals("3"))
		{
			szFuctionArray[0] = "设置密码";
		}
		else if(!TextUtils.isEmpty(mt)&&mt.equals("2"))
		{
			szFuctionArray[0] = "修改密码";
		}
		if(loginShared.getString("tel_status", "").equals("2"))
		{
			szFuctionArray[1] = getActivity().getResources().getString(ResourceHelper.getIdentifier(getActivity(), "R.string.change_phone"));
		}
		else
		{
			szFuctionArray[1] = "绑定手机";
		}
		if(loginShared.getString("email_status", "").equals("2"))
		{
			szFuctionArray[2] = getActivity().getResources().getString(ResourceHelper.getIdentifier(getActivity(), "R.string.change_email"));
		}
		else
		{
			szFuctionArray[2] = "绑定邮箱";
		}
		// Images are looked up by the same index as the labels, so function_images needs an entry
		// for every label. The TypedArray is recycled once every drawable has been read.
		TypedArray ar=getResources().obtainTypedArray(ResourceHelper.getIdentifier(getActivity(), "R.array.function_images"));		
		for(int i = 0; i <szFuctionArray.length;i++)
		{
			HashMap<String, Object> listItem = new HashMap<String, Object>();  
			listItem.put("Text",szFuctionArray[i]);
			listItem.put("Image",getResources().getDrawable(ar.getResourceId(i, 0)));
			list.add(listItem);
		}
		ar.recycle();
		// Items are removed only after images are paired, so each label keeps its own image. For
		// example, with mt "1" and isShowSwitch 0, a five-entry array yields three items: the
		// original entries 1 to 3.
		if(!TextUtils.isEmpty(mt)&&mt.equals("1"))
		{
			list.remove(0);
		}
		if(isShowSwitch==0)
		{
			list.remove(list.size()-1);
		}
		return list;
	}
	
	public Fragment getFragment() 
	{
		return fragment;
	}

	public void setFragment(Fragment f) 
	{
		this.fragment = f;
	}
	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	private void initFragment(int moduleId) {
		// Index 5 opens no screen: it broadcasts the change-account action and finishes the host
		// activity.
		if (moduleId == 5) {
			getActivity().sendBroadcast(new Intent("wsm.change.account"));
			getActivity().finish();
		} else {
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			fragment = FragmentFactory.getInstanceByIndex(moduleId);
			// The three dialog types are shown with their own tag and no back stack entry. The
			// transaction begun above is committed only in the last branch, which replaces the
			// content container and adds a back stack entry so that back returns to the grid.
			if(fragment instanceof LogoutDialogFragment)
			{
				((DialogFragment)fragment).show(getFragmentManager(), "LogoutDialog");
			}
			else if(fragment instanceof CellphoneUnboundDialogFragment)
			{
				((DialogFragment)fragment).show(getFragmentManager(), "CellUnboundDialog");
			}
			else if(fragment instanceof EmailUnboundDialogFragment)
			{
				((DialogFragment)fragment).show(getFragmentManager(), "EmailUnboundDialog");
			}
			else
			{
				transaction.replace(
						ResourceHelper.getIdentifier(getActivity(),
								"R.id.content"), fragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}
	}
	
	public void showLogoutDialog()
	{
		new AlertDialog.Builder(getActivity()) 
	    .setTitle("确认")  
	    .setMessage("确定要退出应用吗？")  
	    .setPositiveButton("是", new DialogInterface.OnClickListener() 
	    {
	        
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	            dialog.dismiss();
	            finishActivity();
	        }  
	    })
	    .setNegativeButton("否", new DialogInterface.OnClickListener() {  
	        
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	            dialog.dismiss();  
	        }  
	    }).show();  
	}
	
	private void finishActivity() 
	{
		// The stored credentials are cleared before the takeout broadcast and finish, so anything
		// reacting to that broadcast already sees no session.
		closePage();

		getActivity().sendBroadcast(new Intent("wsm.game.le.takeout"));
		getActivity().finish();
	}
	
	public void closePage() {
		SharedPreferences loginShared = getActivity().getSharedPreferences(
				"LoginInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = loginShared
				.edit();
		// 清空本地存储的sessionid和用户名
		edit.putString("sessionid", null);
		edit.putString("user_name", null);
		edit.commit();

	}
	
	private void getShowStr(String countAccountName)
	{
		countTv.setText(GameWrapper.getShowStr(countAccountName, getActivity()));
	}
	
	private String getPhoneStr(String countAccountName)
	{
		return GameWrapper.getShowStr(countAccountName, getActivity());
	}
	
	private String getEmailStr(String countAccountName)
	{
		return GameWrapper.getShowStr(countAccountName, getActivity());
	}

	private boolean checkMail(String mail) {

		String isMail = "([a-zA-Z0-9]|[_])+@([a-zA-Z0-9_-])+(\\.[a-zA-Z0-9_-]{2,}){1,}";
		return mail.matches(isMail);

	}

	/**
	 * 校验固定电话或手机号（可带86/+86前缀）
	 */
	private boolean checkPhone(String phone) 
	{
		// The first alternative takes an optional 0-prefixed area code of three or four digits
		// with an optional hyphen, then blocks of 7 or 8 digits starting 2-9, then an optional
		// extension of up to four digits. The second takes an optional +86 or 86, then 1, a digit
		// 1-9 and nine more digits, so "+8613812345678" passes.
		String isPhone = "((0[0-9]{2,3}(-)?)?([2-9][0-9]{6,7})+((-)?[0-9]{1,4})?)|(((\\+86)|(86))?(1)[1-9]\\d{9})";
		return phone.matches(isPhone);

	}
}
