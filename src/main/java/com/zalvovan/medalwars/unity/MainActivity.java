/*
 * Hosts a UnityPlayer view as the activity's whole content and passes lifecycle, memory,
 * configuration, focus and input events on to it, while also notifying NmssSa, Common,
 * PluginCommon and Permission at matching points. mUnityPlayer is created in onCreate and used by
 * every later callback, so onCreate must run first. The launch intent and each new intent go to
 * PluginCommon.setDeepLink. In multi-window mode the player is not paused and is always told it
 * has focus, so it keeps running while another window is active.
 */
package com.zalvovan.medalwars.unity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.zalvovan.permission.Permission;
import com.valbezo.plugins.PluginCommon;
import com.valbezo.utility.Common;
import com.unity3d.player.UnityPlayer;

import nmss.app.NmssSa;

public class MainActivity extends Activity {
	
	/**
	 * Set in onCreate; every other callback dereferences it without a null check.
	 */
	protected UnityPlayer mUnityPlayer;	
	@Override
	protected void onCreate(Bundle bundle) {
		// A window feature has to be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		// Gives the player view input focus so key events reach it.
		mUnityPlayer.requestFocus();
		
		NmssSa.getInstObj().init(this, null); 
		
		Common.onCreate();

		// Hand the launch intent on as a possible deep link
		Intent deepLinkIntent = getIntent();
		if ( deepLinkIntent != null )
        {
            PluginCommon.setDeepLink(deepLinkIntent);
        }

	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		// To capture the new intent onNewIntent has been modified to always replace current intent with the most recent intent
		setIntent(intent);

		PluginCommon.setDeepLink(intent);
	}
	protected void onDestroy () {
		mUnityPlayer.quit();
		super.onDestroy();

		Common.onDestroy();
	}

	@Override
	protected void onPause() {
		// A null instance is skipped; otherwise it is paused before super.onPause and before the
		// player.
		NmssSa i = NmssSa.getInstObj(); 
		if (i != null) {
			i.onPause();
		}
		 
		super.onPause();     
        // A multi-window activity can be paused while still visible, so the player keeps running;
        // below API 24 this is always false and the player is paused.
        if (!isInMultiWindow()) {
			mUnityPlayer.pause();
		}

		Common.onPause();
	}
	
	@Override
	protected void onResume() {
		NmssSa i = NmssSa.getInstObj(); 
		if (i != null) {
			i.onResume();
		}

		super.onResume();        
		mUnityPlayer.resume();

		Common.onResume();
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
		mUnityPlayer.start();

		Common.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mUnityPlayer.stop();

		Common.onStop();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only the running-critical level triggers lowMemory; every other trim level goes to super
		// alone.
		if (level == android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
			mUnityPlayer.lowMemory();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.onActivityResult(requestCode, resultCode, data);
	}

	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// In multi-window mode the player always gets true, so focus moving to the other window
		// does not change its focus state.
		if (isInMultiWindow())
			mUnityPlayer.windowFocusChanged(true);
		else
			mUnityPlayer.windowFocusChanged(hasFocus);
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Permission sees the result before the platform handler.
		Permission.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE events go straight to the player; all other key events take the normal
		// path, which reaches onKeyDown and onKeyUp below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	
	/*API12*/
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	/**
	 * isInMultiWindowMode needs API 24; the SDK_INT check below guards the call, hence the lint
	 * suppression.
	 */
	@SuppressLint("NewApi")
	private boolean isInMultiWindow() {
		boolean isMultiWindows = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			isMultiWindows = isInMultiWindowMode();
		}

		return isMultiWindows;
	}
}
