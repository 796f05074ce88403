/*
 * Hosts the Cocos2d-x Lua game. It loads the native library, picks landscape or portrait from a
 * native flag, and starts the platform helpers and the user SDK in onCreate. Static fields
 * (instance, usersdk, mHandler, movieName, isLoadOver) back the static entry points, so onCreate
 * must run before PlayMovieByFile, exitGame, onCloseGame or the lock-screen toggles, which
 * dereference them. PlayMovieByFile stores a movie name and posts message 10, which opens
 * MediaPlayerActivity. Back-key routing depends on isLoadOver, and a screen-bright wake lock is
 * held only while auto-lock is disabled and the activity is resumed.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.game.user.UserSDK;
import com.lornedex.count.dialog.ChangeAccountDialog;
import com.lornedex.count.game.GameServiceImpl;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.service.FxService;
import com.lornedex.count.utils.AppContext;
import com.lornedex.count.utils.SharePreUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.utils.PSNative;
import org.cocos2dx.utils.PSNetwork;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate and null before that; getVersion checks for null, but the other static
     * methods use it directly.
     */
    public static AppActivity instance = null;
    /**
     * True lets the system lock the screen; false makes onResume acquire a wake lock.
     */
    protected boolean mAutoLockScreen;
    /**
     * Non-null only while a lock is held; updatePowerManager releases it before any new acquire,
     * so at most one lock exists.
     */
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Created and initialised in onCreate, finished in the exitGame dialog and destroyed in
     * onDestroy.
     */
    public static UserSDK usersdk = null;
    static {
        // Must run before any native method of this class is called, since they are implemented in
        // this library.
        System.loadLibrary("cocos2dlua");
    }

    static String hostIPAdress = "0.0.0.0";
    /**
     * Created in onCreate, so PlayMovieByFile can only be used after that.
     */
    private static Handler mHandler = null;
    /**
     * False until setLoadOver(true); dispatchKeyEvent uses it to choose between the activity's
     * exit dialog and the game's back handler.
     */
    private static boolean isLoadOver = false;
    private static native boolean nativeIsDebug();
    private static native boolean nativeIsLandScape();
    
    private static native void backKeyForAndroid();

    /**
     * Asset path that MediaPlayerActivity.play opens with getAssets().openFd; it is set before
     * message 10 is posted.
     */
    public static String movieName = "";
    
    /**
     * Static receiver keyed on the intent action. The account-change, login and bind actions do
     * something; other actions are ignored. A null action matches nothing, because a literal's
     * equals(null) is false.
     */
    public static BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("wsm.payment.reciver".equals(intent.getAction())
					|| "wsm.game.le.takeout".equals(intent.getAction())) {
			}else if("wsm.change.account".equals(intent.getAction())){
				// Relies on instance already being set. The account dialog is shown, then the
				// AppContext service is stopped with the flag true.
				new ChangeAccountDialog(AppActivity.instance).show();
				AppContext.getInstance().stopService(true,AppActivity.instance);
			}else if("wsm.game.le.second.action".equals(intent.getAction())){
				// Clears the pause tag and starts FxService through openFloatWindow.
				AppActivity.instance.openFloatWindow();
			}else if("wsm.bind.id".equals(intent.getAction())){
				Log.d("alexdev","alexdevjkljlkjlkj");
			}
		}
	};
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final Cocos2dxActivity _this = this;
        // Looper.prepare gives this thread a message queue, and Looper.loop then runs it without
        // returning. The thread therefore stays alive to handle anything registeredIdcard posts to
        // it, and it refers to _this because instance is not yet set.
        new Thread(new Runnable(){

			@Override
			public void run() {
				Looper.prepare();
				GameWrapper.registeredIdcard(_this);
				Looper.loop();
			}}).start();
		
        mAutoLockScreen = true;

        instance = this;

        // The sensor variants allow both directions of the chosen orientation.
        if (nativeIsLandScape()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        PSNative.init(this);
        PSNetwork.init(this);

        usersdk = new UserSDK(this);
        usersdk.init();
        // Built on the main thread without a Looper argument, so it binds to the main Looper and
        // handles PlayMovieByFile's messages there. If startActivity throws, nativeInit is called
        // directly. That is the same call MediaPlayerActivity makes when the movie ends or is
        // skipped.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
              switch (msg.what) {
              	case 10:
              	    try {
    					Intent intent = new Intent();
    					intent.setClass(AppActivity.this.instance,MediaPlayerActivity.class);
    					AppActivity.this.instance.startActivity(intent);
    				} catch (Exception e) {
    					MediaPlayerActivity.nativeInit();
    				}      
                  break;
              default:
                  break;
              }
            }
          };
    }

    /**
     * Clears the pause tag the same way onResume does, then starts FxService.
     */
    public void openFloatWindow(){
    	SharePreUtil.setOnPauseTag(false, this);
    	Log.d("alexdev","phone = ");
    	Log.d("alexdev","email = ");
    	startService(new Intent(this, FxService.class));
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        // Runs before super.onStop, so the AppContext service stops each time the activity leaves
        // the screen.
        AppContext.getInstance().stopService(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded regardless of requestCode or resultCode; data can be null when
        // the finished activity returned no intent.
        new GameServiceImpl().unionPayResult(this, data);
    }
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    
    @Override
    protected void onResume() {
    	// Cleared on every resume; onPause reads it only to decide whether to log.
    	SharePreUtil.setOnPauseTag(false, this);

    	Log.d("alexdev","phone = ");
    	Log.d("alexdev","email = ");

        super.onResume();
        // Re-applies the lock choice, because onPause always releases the wake lock.
        updatePowerManager(mAutoLockScreen);
    }

    @Override
    protected void onPause() {
    	
    	if (!SharePreUtil.getOnPauseTag(this)) {
    		Log.d("alexdev","MAIN_ONPAUSE");
    	}
        // Passing true only releases, so no wake lock is held while the activity is in the
        // background.
        updatePowerManager(true);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the SDK destroyed before super.onDestroy; the wake lock
        // is released last.
        GameWrapper.unRegisterLorneDexRunning(this,mBroadcastReceiver);
    	usersdk.onDestroy();
        super.onDestroy();
        updatePowerManager(true);
    }

    protected void onfinish(){
    }
    
    /**
     * Only posts to mHandler, so it can be called from any thread while the launch runs on the
     * main thread. It returns true even if the launch later fails. Example:
     * PlayMovieByFile("intro.mp4") stores the name, message 10 reaches the handler, and
     * MediaPlayerActivity plays that asset.
     */
    public static boolean PlayMovieByFile(String name) {
        Log.d("xxxx ", "PlayMovieByFile");
        movieName = name;
        Message msg = mHandler.obtainMessage(10);
        mHandler.sendMessage(msg);
        return true;
    }

    /**
     * System.exit ends the process immediately after finish() is requested.
     */
    public static void onCloseGame() {
        instance.finish();
        System.exit(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Falls back to "1.0.0" when instance is null, there is no PackageManager or PackageInfo, or
     * the package name is not found. Otherwise it returns the manifest versionName, which may be
     * null if none is set.
     */
    public static String getVersion()
    {
        String _ret = "1.0.0";
        if (AppActivity.instance == null) {
            return _ret;
        }
        PackageManager pm = AppActivity.instance.getPackageManager();
        if (pm == null) {
            return _ret;
        }
        try {
            PackageInfo pi = pm.getPackageInfo(
                    AppActivity.instance.getPackageName(),
                    0);
            if (pi == null){
                return _ret;
            }
            _ret = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return _ret;
    }

    public static void setLoadOver(boolean isOver){
        isLoadOver = isOver;
    }

    /**
     * Posts the dialog to the UI thread so it can be called from other threads. Confirm finishes
     * the SDK, then the activity, then exits the process; cancel just dismisses.
     */
    public static void exitGame(){
        instance.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            AlertDialog ad = new AlertDialog.Builder(AppActivity.instance)
            .setTitle("退出游戏")
            .setMessage("确定要退出游戏吗?")
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                usersdk.finish();
                AppActivity.instance.finish();
                System.exit(0);
            }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
            }).create();
            ad.show();
        }});
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Starts as true so the branch that consumes the back key after loading reports it as
        // handled.
        boolean isDispatch = true;
       // ACTION_UP of the back key is intercepted here. Until the game has loaded, ACTION_DOWN goes
       // through super and so reaches onKeyDown below; afterwards it is consumed.
       if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
       {
            Log.e("----dispatchKeyEvent", "KEYCODE_BACK");
           if (!isLoadOver)
           {
              isDispatch = super.dispatchKeyEvent(event);
           }
           else
           {
               // Hand the back key to the game on the GL thread
               Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
	               @Override
	               public void run() {
               backKeyForAndroid();
               }});

           }
        }
       else if (isLoadOver && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
       {
           // Once loaded the back key is the game's alone.
       }
       else
       {
           isDispatch = super.dispatchKeyEvent(event);
       }

       return isDispatch;
    }

    /**
     * Reached for the back key only through super.dispatchKeyEvent before loading finishes. Its
     * exit dialog, unlike exitGame's, does not call usersdk.finish. Returning true consumes the
     * key; other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isKeyDown = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
            Log.e("----onKeyDown", "KEYCODE_BACK");
            AlertDialog ad = new AlertDialog.Builder(AppActivity.this.instance)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppActivity.this.instance.finish();
                        System.exit(0);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
            ad.show();
        } 
        else 
        { 
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }

    /**
     * Releasing first keeps locks from stacking. Example: DisableAutoLockScreen passes false, so
     * any old lock is released and a new one acquired; EnableAutoLockScreen passes true, so the
     * lock is only released.
     */
    private void updatePowerManager(boolean bAutoLockScreenOn){
        if (mWakeLock != null)
        {
            mWakeLock.release();
            mWakeLock = null;
        }

        if (!bAutoLockScreenOn)
        {
            mWakeLock = ((PowerManager) this.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            mWakeLock.acquire();
        }
    }

    /**
     * The flag is stored on the instance, so the choice also survives later pause and resume
     * cycles.
     */
    public static void  DisableAutoLockScreen(){
        instance.mAutoLockScreen = false;
        instance.updatePowerManager(instance.mAutoLockScreen);
    }

    public static void  EnableAutoLockScreen(){
        instance.mAutoLockScreen = true;
        instance.updatePowerManager(instance.mAutoLockScreen);
    }

    /**
     * Immersive sticky mode lets the bars reappear briefly on a swipe and then hide again. The
     * translucent flags let content draw beneath the bars.
     */
    public void hideNavigationBar(){
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
        uiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
}
