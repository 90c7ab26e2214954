/*
 * Keeps a floating launcher button above other apps as a system-alert window and shows or hides it
 * depending on which activity is in front. createPermanentButton first tears down any previous
 * button, then reads alignment, offsets and the hidePermanentFor list, adds the button and starts
 * a one-second poll of the most recent task. Tapping the button opens StartActivity; dragging
 * moves it, and after release comeBack eases it back to its stored offsets. The button and the
 * last seen activity are static so hidePermanentButton and showPermanentButton work without a
 * service instance.
 */
package com.ss.start;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ss.start.ad.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ReadyService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {	
	/**
	 * Last activity seen by the poll; setting it to null makes the next poll re-evaluate
	 * visibility even if the front activity is unchanged.
	 */
	private static ComponentName prevTopActivity = null;
	private static ImageButton btnPermanent;	
	
	private int touchSlop;
	/**
	 * Layout offsets captured on ACTION_DOWN; drag moves are applied relative to these.
	 */
	private int originX, originY;
	private int downX, downY;
	/**
	 * Resting offsets from the preferences that comeBack returns the button to after a drag.
	 */
	private float marginX, marginY;
	
	private Handler handler;
	/**
	 * Stops polling while the screen is off; screenOnReceiver resumes it one second after the
	 * screen turns on.
	 */
	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			 if (checkTopActivity != null) {
				 handler.removeCallbacks(checkTopActivity);
			 }
		}
		
	};
	private final BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			 if (checkTopActivity != null) {
				 handler.postDelayed(checkTopActivity, 1000);
			 }
		}
		
	};
	/**
	 * Parsed hidePermanentFor list of application keys that onTopActivityChanged compares against.
	 */
	private JSONArray hides = null;
	/**
	 * Non-null only while the button exists; the receivers and the runnable itself check it before
	 * scheduling.
	 */
	private Runnable checkTopActivity = null; 
	/**
	 * Set once a touch leaves the slop area or is cancelled; a gesture marked this way does not
	 * open StartActivity on release.
	 */
	private boolean canceled = false;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		
		touchSlop = (int) getResources().getDimension(R.dimen.touchSlop); 
		
		((StartApplication) getApplication()).startLoadingAllApps();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		// Below API 17 the service is kept in the foreground with a notification that cannot be
		// cleared.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Notification note = new Notification(0, null, System.currentTimeMillis());
			note.flags |= Notification.FLAG_NO_CLEAR;
			startForeground(42, note);
		}

		Log.d("ReadyService", "onCreate");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("ReadyService", "onStartCommand");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (prefs.getBoolean("permanentButton", true)) 
			createPermanentButton();
		
		// START_STICKY: let the system restart the service if it gets killed
		return START_STICKY;
	}
	
	private void createPermanentButton() {	
		destroyPermanentButton();
	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		try {
			// A malformed list falls back to an empty one, so no activity hides the button.
			hides = new JSONArray(prefs.getString("hidePermanentFor", "[]"));
		} catch (JSONException e1) {
			hides = new JSONArray();
		}
		checkTopActivity = new Runnable() {
			@Override
			public void run() {
				 // Removing pending copies first keeps a run posted by screenOnReceiver and one
				 // posted by the loop from becoming two parallel loops.
				 handler.removeCallbacks(checkTopActivity);
				 ComponentName topActivity = queryTopActivity();
				 // Only a change of package or class calls onTopActivityChanged, so a manual hide
				 // or show stays until the front activity changes or prevTopActivity is reset.
				 if (topActivity == null) {
					 prevTopActivity = null;
				 }
				 else if (prevTopActivity == null || 
						 !(topActivity.getPackageName().equals(prevTopActivity.getPackageName()) 
								 && topActivity.getClassName().equals(prevTopActivity.getClassName()))) {					 
					 onTopActivityChanged(topActivity);
					 prevTopActivity = topActivity;
				 }
				 // destroyPermanentButton nulls the field, which ends the loop after the current
				 // run.
				 if (checkTopActivity != null) {
					 handler.postDelayed(checkTopActivity, 1000);
				 }
			}
		};
		
		btnPermanent = new ImageButton(getApplicationContext()) {
			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				boolean result = true;
				int x = (int) ev.getRawX(), y = (int) ev.getRawY();
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// Stops a running comeBack so the drag starts from the button's current
					// position.
					removeCallbacks(comeBack);
					canceled = false;
					setPressed(true);
					WindowManager.LayoutParams p = (WindowManager.LayoutParams) getLayoutParams();
					originX = p.x;
					originY = p.y;
					downX = x;
					downY = y;
					setAlpha(255);
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// Once the finger leaves the slop square the touch stays a drag, even if it
					// moves back inside.
					if (Math.abs(downX - x) > touchSlop || Math.abs(downY - y) > touchSlop) {
						canceled = true;
					}
					if (canceled) {
						WindowManager.LayoutParams p = (WindowManager.LayoutParams) getLayoutParams();
						
						int dx, dy;
						// Offsets grow away from the anchored edge, so with RIGHT gravity moving
						// left increases x: originX 10, downX 500, x 450 gives p.x 60.
						if ((p.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
							dx = downX - x;
						}
						else {
							dx = x - downX;
						}
						if ((p.gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
							dy = downY - y;
						}
						else {
							dy = y - downY;
						}
						
						p.x = originX + dx;
						p.y = originY + dy;
						WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
						wm.updateViewLayout(this, p);						
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					// A cancel is handled like a drag release: no launch, but the button still
					// fades and returns.
					canceled = true;
					// falls through
				}
				case MotionEvent.ACTION_UP: {
					if (!canceled) {
						Intent intent = new Intent(getContext(), StartActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setSourceBounds(U.getScreenRectOf(this));
						getContext().startActivity(intent);
					}
					setPressed(false);
					
					// After 1.5 s comeBack starts easing the button back to marginX and marginY.
					postDelayed(comeBack, 1500);
					
					setAlpha(128);
					break;
				}
				default: {
					result = super.onTouchEvent(ev);
					break;
				}
				}
				return result;
			}
		};
		updatePermanentButtonIcon(prefs);
		btnPermanent.setAlpha(128); // 50%
		btnPermanent.setBackgroundColor(Color.TRANSPARENT);
		int padding = (int) getResources().getDimension(R.dimen.permanentBtnPadding);
		btnPermanent.setPadding(padding, padding, padding, padding);
		btnPermanent.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
			PixelFormat.TRANSLUCENT);
		// Alignment is stored as a string of Gravity flags; a non-numeric value makes parseInt
		// throw NumberFormatException.
		params.gravity = Integer.parseInt(prefs.getString("permanentButtonAlignment", "83"));
		params.width = params.height = (int) getResources().getDimension(R.dimen.permanentBtnSize);
		// The stored x applies only with LEFT or RIGHT gravity; otherwise the horizontal offset
		// stays 0, and both margins record the resting position for comeBack.
		int x = ((params.gravity & Gravity.LEFT) == Gravity.LEFT || (params.gravity & Gravity.RIGHT) == Gravity.RIGHT) ? prefs.getInt("x", 0) : 0;
		params.x = x;
		marginX = x;
		marginY = params.y = prefs.getInt("y", 0);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.addView(btnPermanent, params);
		
		// Starts the first poll and registers the screen receivers, which destroyPermanentButton
		// unregisters.
		handler.postDelayed(checkTopActivity, 1000);
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
	}
	
	/**
	 * Each step moves 30% of the remaining distance plus half a pixel toward the margin, repeating
	 * every 14 ms until both axes match: x 100, marginX 0 gives 70, then 69.5, cast to 69; the
	 * next step gives 47.
	 */
	private Runnable comeBack = new Runnable() {
		@Override
		public void run() {
			if (btnPermanent == null) return;
			WindowManager.LayoutParams p = (WindowManager.LayoutParams) btnPermanent.getLayoutParams();
			float x = p.x, y = p.y; 
			if (x != marginX || y != marginY) {
				float f = 0.3f;
				p.x = (int) adjust((x * (1 - f) + marginX * f), marginX);
				p.y = (int) adjust((y * (1 - f) + marginY * f), marginY);
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				wm.updateViewLayout(btnPermanent, p);
				
				btnPermanent.postDelayed(comeBack, 14);
			}
		}
		
		// Nudges s half a pixel toward t and snaps to t within one pixel, so the loop ends exactly
		// on the margin instead of creeping toward it.
		private float adjust(float s, float t) {
			s += (s > t ? -0.5f : 0.5f);
			return (Math.abs(s - t) <= 1.0f) ? t : s;
		}
	};
	
	private void updatePermanentButtonIcon(SharedPreferences prefs) {
		if (btnPermanent != null) {
			Drawable d = null;
			String path = prefs.getString("permanentButtonIcon", null);
			// An empty or missing path, or one for which U.loadIconFromPath returns null, falls
			// back to ic_launcher.
			if (path != null && path.length() > 0) {
				d = U.loadIconFromPath(getApplicationContext(), path);
			}
			if (d == null)
				d = getResources().getDrawable(R.drawable.ic_launcher);
			btnPermanent.setImageDrawable(d);
		}
	}
	
	@Override
	public void onDestroy() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			stopForeground(true);
		}
		super.onDestroy();
		
		destroyPermanentButton();
	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		
		// Ask for the service to be restarted
		Intent intent = new Intent("com.ss.start.RESTART_SERVICE");
		sendBroadcast(intent);
		
		Log.d("ReadyService", "onDestroy");
	}

	private void destroyPermanentButton() {
		// unregisterReceiver throws when the receiver is not registered, as on the first
		// createPermanentButton call, so the exception is ignored.
		try {
			unregisterReceiver(screenOffReceiver);
		}
		catch (Exception ex) {}
		try {
			unregisterReceiver(screenOnReceiver);
		}
		catch (Exception ex) {}
		
		hides = null;
		// Clearing checkTopActivity ends the polling loop and makes both screen receivers do
		// nothing.
		if (checkTopActivity != null) {
			handler.removeCallbacks(checkTopActivity);
		}
		checkTopActivity = null;
		
		if (btnPermanent != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(btnPermanent);
			btnPermanent = null;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d("ReadyService", "onBind");
		return null;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("permanentButton")) {
			// The default true matches onStartCommand, so an unset preference means the button is
			// shown.
			if (sharedPreferences.getBoolean(key, true)) {
				createPermanentButton();				
			}
			else {
				destroyPermanentButton();
			}
		}
		else if (key.equals("permanentButtonAlignment") || key.equals("x") || key.equals("y")) {
			// Alignment or offset changes rebuild the whole button, placing it at the new stored
			// offsets.
			createPermanentButton();
		}
		else if (key.equals("permanentButtonIcon")) {
			updatePermanentButtonIcon(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
		}
		else if (key.equals("hidePermanentFor")) {
			try {
				// The new list takes effect the next time the front activity changes.
				hides = new JSONArray(sharedPreferences.getString(key, "[]"));
			} catch (JSONException e) {
				hides = new JSONArray();
			}
		} 
	}
	
	/**
	 * Visibility is checked first so repeated calls do not restart the fade; resetCheckTopActivity
	 * makes the next poll re-apply the hide list.
	 */
	public static void hidePermanentButton(boolean resetCheckTopActivity) {
		if (btnPermanent != null && btnPermanent.getVisibility() != View.GONE) {
			btnPermanent.setVisibility(View.GONE);
			AlphaAnimation aa = new AlphaAnimation(1, 0);
			aa.setDuration(300);
			btnPermanent.startAnimation(aa);
		}
		if (resetCheckTopActivity) {
			prevTopActivity = null;
		}
	}
	
	public static void showPermanentButton(boolean resetCheckTopActivity) {		
		// Mirrors hidePermanentButton with a fade-in of the same 300 ms.
		if (btnPermanent != null && btnPermanent.getVisibility() != View.VISIBLE) {
			btnPermanent.setVisibility(View.VISIBLE);
			AlphaAnimation aa = new AlphaAnimation(0, 1);
			aa.setDuration(300);
			btnPermanent.startAnimation(aa);
		}
		if (resetCheckTopActivity) {
			prevTopActivity = null;
		}
	}
	
	@SuppressWarnings("deprecation")
	private ComponentName queryTopActivity() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the single most recent task, including ones excluded from recents; an
		// empty list returns null and the poll then clears prevTopActivity.
		List<ActivityManager.RecentTaskInfo> l = am.getRecentTasks(1, ActivityManager.RECENT_WITH_EXCLUDED);
		if (l.isEmpty()) return null;
		ActivityManager.RecentTaskInfo topInfo = l.get(0);
		ComponentName topActivity;
		// Prefers origActivity and falls back to the base intent's component.
		if (topInfo.origActivity == null)
			topActivity = topInfo.baseIntent.getComponent();
		else
			topActivity = topInfo.origActivity;
		 return topActivity;
	}
	
	private void onTopActivityChanged(ComponentName topActivity) {
		// A key found in the hide list hides the button; any other activity shows it, and
		// unreadable entries are skipped.
		String find = U.getApplicationKey(topActivity.getPackageName(), topActivity.getClassName());
		for (int i = 0; i < hides.length(); i++) {
			try {
				String str = hides.getString(i);
				if (str.equals(find)) {
					ReadyService.hidePermanentButton(false);
					return;
				}
			} catch (JSONException e) {}
		}
		ReadyService.showPermanentButton(false);
	}
}
