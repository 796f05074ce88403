/*
 * A background Service that adds a draggable floating icon as its own window through the
 * WindowManager and, on tap, shows or hides a small menu of shortcuts. onCreate reads stored
 * settings and builds the window once, and onDestroy removes it, so the view lasts exactly as long
 * as the service. The static params and wm are shared by creation, the drag handler and removal.
 * Each menu button opens the user center, broadcasts a request that PushReceiver turns into an
 * activity, or views a stored URL, and then hides the menu.
 */
package com.lornedex.count.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ValueAnimator;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.permission.rom.RomUtils;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.SharePreUtil;
import com.lornedex.lib.R;

public class FxService extends Service {

	Context mContext;
	LinearLayout mFloatLayout;
	private static WindowManager.LayoutParams params;
	private static WindowManager wm;

	ImageView mFloatView;

	View mAccountBtn;
	View mMainPageBtn;
	View mForumBtn;
	LinearLayout mFunctionLayout;
	View question;

	private SharedPreferences propertiesInfo;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		propertiesInfo = getSharedPreferences(ConstUtils.PropertiesInfo,
				Context.MODE_PRIVATE);
		createFloatView();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mFloatLayout != null) {
			wm.removeView(mFloatLayout);
		}
	}

	private void createFloatView() {
		params = new WindowManager.LayoutParams();

		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		// MIUI ROMs, and any device whose manufacturer string contains SONY in any letter case,
		// get TYPE_PHONE; all other devices use TYPE_TOAST.
		if (RomUtils.checkIsMiuiRom()
				|| getPhoneManufacturer().toUpperCase().contains("SONY")) {
			params.type = LayoutParams.TYPE_PHONE;
		} else {
			params.type = LayoutParams.TYPE_TOAST;
		}
		params.format = PixelFormat.RGBA_8888;
		// The window is not focusable, so key input and the back button keep going to the app
		// underneath while the icon floats.
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		// Top-left gravity makes x and y plain pixel offsets from the screen corner, and the drag
		// code relies on that.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;

		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = LayoutInflater.from(getApplication());
		mFloatLayout = (LinearLayout) inflater.inflate(R.layout.float_layout,
				null);
		wm.addView(mFloatLayout, params);

		mFloatView = (ImageView) mFloatLayout.findViewById(R.id.float_id);

		mAccountBtn = mFloatLayout.findViewById(R.id.accountCenter);
		mMainPageBtn = mFloatLayout.findViewById(R.id.mainPage);
		question = mFloatLayout.findViewById(R.id.question);
		mForumBtn = mFloatLayout.findViewById(R.id.forum);
		mFunctionLayout = (LinearLayout) mFloatLayout
				.findViewById(R.id.functionLayout);


		mFloatView.setBackgroundResource(R.drawable.wsh_logo_new);
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// Each shortcut is shown only when its stored URL is non-null and non-empty: HOME_URL
		// controls the forum button and BBS the main page button, matching the values their click
		// handlers open.
		if (propertiesInfo.getString(ConstUtils.HOME_URL, null) != null
				&& !"".equals(propertiesInfo
						.getString(ConstUtils.HOME_URL, null))) {
			mForumBtn.setVisibility(View.VISIBLE);
		} else {
			mForumBtn.setVisibility(View.GONE);
		}
		String bbsTest = propertiesInfo.getString(ConstUtils.BBS, null);
		if (propertiesInfo.getString(ConstUtils.BBS, null) != null
				&& !"".equals(bbsTest)) {
			mMainPageBtn.setVisibility(View.VISIBLE);
		} else {
			mMainPageBtn.setVisibility(View.GONE);
		}
		
		mFloatView.setOnTouchListener(new OnTouchListener() {

			int lastX, lastY;
			int paramX, paramY;
			boolean dragged;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Saves the touch point in screen coordinates and the window position, so every
				// move is measured from where the gesture began.
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					paramX = params.x;
					paramY = params.y;
					dragged = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// Offsets are taken from the DOWN point, not from the previous move, so no
					// error builds up; a finger going from (100, 200) to (130, 190) with the
					// window at (0, 0) moves the window to (30, -10).
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					params.x = paramX + dx;
					params.y = paramY + dy;
					wm.updateViewLayout(mFloatLayout, params);
					int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
					// Once either offset passes the touch slop, the gesture stays a drag until it
					// ends, even if the finger comes back.
					dragged = dragged || Math.abs(dx) > slop || Math.abs(dy) > slop;
					break;
				case MotionEvent.ACTION_UP:
					// A drag's release is consumed, so it does not click the icon.
					if (dragged) {
						// Clears the pressed look left from DOWN, because this UP never reaches
						// the view's own touch handling.
						v.setPressed(false);
						return true;
					}
					break;
				}
				// Returning false hands every other event to the view, which is how a short tap
				// still reaches the click listener.
				return false;
			}
		});

		mFloatView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFunctionLayout.getVisibility() == View.VISIBLE) {
					mFunctionLayout.setVisibility(View.GONE);
				} else {
					mFunctionLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		mAccountBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				GameWrapper.lorneDexIntoUserCenter(mContext);
				mFunctionLayout.setVisibility(View.GONE);
			}
		});
		
		
		question.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Sets the pause tag before broadcasting, as PushReceiver also does before it
				// starts its activity.
				SharePreUtil.setOnPauseTag(true, mContext);

				// When yaner is ok, PushReceiver answers this action by opening UserInfoActivity
				// on its question frame.
				Intent mIntent = new Intent("xy.game.le.thrid.page.action");
				mIntent.putExtra("yaner", "ok");
				sendBroadcast(mIntent);
				mFunctionLayout.setVisibility(View.GONE);
			}
		});
		
		mMainPageBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(propertiesInfo.getString(
						ConstUtils.BBS, null));

				intent.setData(content_url);
				// A Service has no activity task of its own, so the new activity must start in a
				// new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				mFunctionLayout.setVisibility(View.GONE);
			}
		});

		mForumBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(propertiesInfo.getString(
						ConstUtils.HOME_URL, null));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(content_url);
				startActivity(intent);

				mFunctionLayout.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Converts dp to pixels using the device density and truncates the result; 10 dp at a density
	 * of 2.0 gives 20.
	 */
	public static int Dp2Px(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	private void stretchLowBar(float scr, float dst, int durtion) {
		// Animates the function layout's width from scr to dst pixels over durtion milliseconds,
		// and each frame goes through StretchLowBarAnimaUpadteListener.
		ValueAnimator animator = ValueAnimator.ofFloat(new float[] {
				scr, dst });
		animator
				.addUpdateListener(new StretchLowBarAnimaUpadteListener());
		animator.setDuration(durtion);
		animator.start();
		animator.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	private final class StretchLowBarAnimaUpadteListener implements
			ValueAnimator.AnimatorUpdateListener {
		public void onAnimationUpdate(ValueAnimator animation) {
			ViewGroup.LayoutParams layoutParams = mFunctionLayout
					.getLayoutParams();
			// Each frame truncates the animated float to an int width and reapplies it, so the
			// layout reflows every frame.
			layoutParams.width = ((Float) animation
					.getAnimatedValue()).intValue();
			mFunctionLayout.setLayoutParams(layoutParams);
		}

	}

	public static String getPhoneManufacturer() {
		return Build.MANUFACTURER;
	}

}
