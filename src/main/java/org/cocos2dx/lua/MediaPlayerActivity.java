/*
 * Plays a movie from the app's assets, then hands control back to the game. AppActivity.movieName
 * selects the asset. onCreate wires the SurfaceView and the play button, and init waits 500 ms on
 * a background thread before another thread creates a MediaPlayer and plays into the surface
 * holder. When the movie completes or the button is pressed, transformToMain stops playback,
 * finishes the activity and calls nativeInit. The back key asks channel SDK classes found by
 * reflection to exit, and shows its own dialog only if none is found.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.tendcloud.tenddata.TalkingDataGA;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.NewCocosProject.taptap.R;

public class MediaPlayerActivity extends Activity implements
        SurfaceHolder.Callback {

    /**
     * Null until replay creates it on a background thread; released in replay before being
     * recreated and in onDestroy.
     */
    MediaPlayer player = null;

    Bundle bd = new Bundle();

    Intent it = new Intent();

    SurfaceHolder surHolder;

    AssetManager am;

    SurfaceView surView;

    Context context;
    
    Spinner playListSpinner;
    
    SurfaceView surView2;

    /**
     * Created during construction on the main thread, so any message it receives shows its toast
     * there.
     */
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(context, "release", Toast.LENGTH_SHORT).show();
        }
    };
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d("cocos2d-x debug info", "-----------CCL--------MediaPlayerActivity-----onCreate-------------");
        super.onCreate(savedInstanceState);
        // The layout must provide the surView and play views looked up below.
        setContentView(R.layout.main);

        // 实例化SurfaceView视图
        surView = (SurfaceView) findViewById(R.id.surView);
        context = this;
        am = context.getAssets();
        surHolder = surView.getHolder();// 获得holder
        // These callbacks only log. Playback does not wait for surfaceCreated; it starts after
        // init's 500 ms delay.
        surHolder.addCallback(this);
        Button play = (Button) findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		// Skips the movie through the same path as natural completion.
        		transformToMain();
            }
        });     
        init();
    }
    /**
     * Each plugin class variable stays null only if Class.forName fails. If a class exists but its
     * method is missing or the call fails, the error is swallowed, the variable is non-null, and
     * the fallback dialog is not shown. The back key is consumed in every case.
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		// Let any channel SDK that is present handle the exit
    		Class<?> baiduClass = null;
    		try{
    			baiduClass = Class.forName("org.cocos2dx.plugin.UserBaiDu");
    			if (baiduClass != null) {
    				Method method = baiduClass.getMethod("exit",String.class);
    				// If exit is static the receiver argument is ignored; if not, invoke throws
    				// IllegalArgumentException, which the catch absorbs.
    				method.invoke(baiduClass,"Media");
    			}
    		}catch (ClassNotFoundException|IllegalArgumentException|IllegalAccessException|InvocationTargetException|NoSuchMethodException e) {

    		}
    		
    		Class<?> nd91 = null;
    		try{
                nd91 = Class.forName("org.cocos2dx.plugin.UserNd91");
                if (nd91 != null) {
                    Method method = nd91.getMethod("ndExit");
                    method.invoke(nd91,this);
                }
            }catch (ClassNotFoundException|IllegalArgumentException|IllegalAccessException|InvocationTargetException|NoSuchMethodException e) {

            }

            Class<?> qh360 = null;
            try{
                qh360 = Class.forName("org.cocos2dx.plugin.UserQH360");
                if (qh360 != null) {
                    Method method = qh360.getMethod("doSdkQuit");
                    method.invoke(qh360);
                }
            }catch (ClassNotFoundException|IllegalArgumentException|IllegalAccessException|InvocationTargetException|NoSuchMethodException e) {

            }

            Class<?> uc = null;
            try{
                uc = Class.forName("org.cocos2dx.plugin.UserUC");
                if (uc != null) {
                    Method method = uc.getMethod("exitSDK");
                    method.invoke(uc);
                }
            }catch (ClassNotFoundException|IllegalArgumentException|IllegalAccessException|InvocationTargetException|NoSuchMethodException e) {

            }
    		
            // No channel SDK found: ask the user directly
            if (qh360 == null && nd91 == null && uc == null && baiduClass == null) {
    	            	AlertDialog ad = new AlertDialog.Builder(context)
    	            	.setTitle("退出游戏")
    	            	.setMessage("指挥官真的想退出游戏吗？")
    	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    				             // Finishes AppActivity and ends the process.
    				             AppActivity.onCloseGame();
    						}
    	                })
    	                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    						}
    	                })
    	                .create();
    	            	ad.show();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
		return true;
    }
    
    /**
     * Playback starts on a separate thread 500 ms after onCreate. An interrupt during the sleep
     * skips playback silently.
     */
    public void init() {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(500);
                    startReplayTh();// 开始replay操作
                } catch (InterruptedException e) {
                }
            }
        }.start();
    }

    public void startReplayTh() {
        Thread th = new Thread() {
            public void run() {
                replay();// 播放视频
            }
        };
        th.start();

    }

    // 播放视频的方法
    private void play() {

        try {
            player.setDisplay(surHolder);
            player.reset();

            // openFd fails for a missing or compressed asset. The IOException is caught below,
            // which leaves the activity open with no playback until the button is pressed.
            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(AppActivity.movieName);
            player.setDataSource(assetFileDescriptor.getFileDescriptor(),
                                    assetFileDescriptor.getStartOffset(),
                                    assetFileDescriptor.getLength());
            
            // Registered before the synchronous prepare() so the onPrepared callback that starts
            // playback is not missed.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer arg0) {
                    player.start();
                }
            });
            // Blocks only the background thread that called replay, not the UI thread.
            player.prepare();
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
                    System.out.println(arg1);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
            // Completion returns to the game just as the play button does.
            transformToMain();
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 视频播放的replay操作
    private void replay() {
        // A movie skipped before this delayed start has finished the activity: no player then.
        if (isFinishing()) {
            return;
        }
        // Releases any earlier player before creating a new one, so only one player drives the
        // surface.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        play();
    }
    
    private void transformToMain(){
      
        // stop() is called only while playing.
        if (player != null && player.isPlaying()){  
            player.stop(); 
        }
    	finish();
		// Runs after finish() is requested, handing control back to native code.
		nativeInit();
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    	Log.d("cocos2d-x debug info", "-----------CCL------surfaceChanged--------------------");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	Log.d("cocos2d-x debug info", "-----------CCL------surfaceCreated--------------------");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	Log.d("cocos2d-x debug info", "-----------CCL------surfaceDestroyed--------------------");
    }
	
    @Override
    protected void onResume() {
        super.onResume();
        // TalkingData session timing is reported for this activity on resume and pause.
        TalkingDataGA.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TalkingDataGA.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
    	// Frees the player's native resources when the activity is torn down.
    	if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
    
    /**
     * Implemented in the cocos2dlua library that AppActivity's static initializer loads.
     * AppActivity's handler also calls it when this activity cannot be started.
     */
    public static native void nativeInit(); 
}
