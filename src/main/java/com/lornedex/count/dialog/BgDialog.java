/*
 * Shows a full-screen dialog on top of BaseBottomDialog, using the bg_dialog layout and the
 * no_animation_dialog style, both resolved by name through ResourceHelper. Its handler reacts to
 * message 111 by dismissing the dialog and, when a context was given, broadcasting
 * wsm.game.le.second.action with the extra yaner set to ok.
 */
package com.lornedex.count.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lornedex.count.utils.ResourceHelper;

public class BgDialog extends BaseBottomDialog implements
		View.OnClickListener {


	private WelcomeDialog.OnRequesterSelectedListener mOnRequesterSelectedListener;

	private Context context;

	private static final int MSG_CANCEL = 111;

	private TextView nameTv;


	public BgDialog(Context context) {
		super(context, ResourceHelper.getIdentifier(context,"R.style.no_animation_dialog"));
		this.context = context;
	}

	@Override
	protected int setLayoutResourceID() {
		return ResourceHelper.getIdentifier(getContext(),"R.layout.bg_dialog");
	}

	@Override
	public void assignViews() {

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_CANCEL:
					dismiss();
					// The broadcast goes out only when a context was supplied; the dismiss above
					// runs either way.
					if(context!=null){
						Intent mIntent = new Intent("wsm.game.le.second.action");
						mIntent.putExtra( "yaner", "ok" );
						context.sendBroadcast(mIntent);
						//关闭dialog
						dismiss();
					}
				break;
			}
		}
	};

	public interface OnRequesterSelectedListener {
		void onRequesterSelected(String type);
	}

	/**
	 * Stores a WelcomeDialog listener in the field; nothing in this class invokes it.
	 */
	public void setOnRequesterSelectedListener(
			WelcomeDialog.OnRequesterSelectedListener listener) {
		mOnRequesterSelectedListener = listener;
	}


	@Override
	public void onClick(View v) {

	}




}
