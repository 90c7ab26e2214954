/*
 * Fills a container view with one of five promotional banners, chosen from the current time, which
 * opens a store page when tapped and slides in from above. loadMyAd clears the container, inflates
 * the banner layout and binds a background color, icon, title and detail from the CONTENT row at
 * the same index as the LINK it opens. It then adds the banner at 320x50 dp, converted through
 * PixelFromDP, and animates it. Any exception in these steps is caught and printed, so the caller
 * never sees it.
 */
package com.ss.myad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class MyAd {
	public static final double AD_RATE=0.2;
	
	public static void loadMyAd(final ViewGroup frameAd) {
		try{
		// CONTENT rows and LINK entries are paired by index, so both arrays must keep the same
		// length and order.
		final int CONTENT[][] = new int[][] {
				// {Color, ICON, TITLE, DETAIL}
				new int[] { 0xff000000, R.drawable.ad_squarehome,
						R.string.adTitle4, R.string.adDetail4 },
				new int[] { 0xff000000, R.drawable.ad_launcher,
						R.string.adTitle1, R.string.adDetail1 },
				new int[] { 0xff000000, R.drawable.ad_popup_widget,
						R.string.adTitle2, R.string.adDetail2 },
				new int[] { 0xff3d2807, R.drawable.ad_start, R.string.adTitle3,
						R.string.adDetail3 },
				new int[] { 0xff3d2807, R.drawable.ad_more_shortcuts,
						R.string.adTitle5, R.string.adDetail5 },};

		final String LINK[] = {
				"https://play.google.com/store/apps/details?id=com.ss.squarehome",
				"https://play.google.com/store/apps/details?id=com.ss.launcher.to",
				"https://play.google.com/store/apps/details?id=com.ss.popupWidget",
				"https://play.google.com/store/apps/details?id=com.ss.start",
				"https://play.google.com/store/apps/details?id=com.ss.moreshortcuts" };

		final Context context = frameAd.getContext();
		// The time modulo the link count picks the banner; for example, a time ending in 7 gives 7
		// % 5 = 2, the third row and third link.
		final int i = (int) (System.currentTimeMillis() % LINK.length);
		
		frameAd.removeAllViews();
		
		View v = View.inflate(context, R.layout.ad, null);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK[i]));
				// The view's context need not be an activity, and starting an activity from a
				// non-activity context requires a new task.
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				v.getContext().startActivity(launchIntent);
			}
		});
		v.setBackgroundColor(CONTENT[i][0]);
		((ImageView) v.findViewById(R.id.icon)).setImageResource(CONTENT[i][1]);
		((TextView) v.findViewById(R.id.text1)).setText(CONTENT[i][2]);
		((TextView) v.findViewById(R.id.text2)).setText(CONTENT[i][3]);
		// Width and height are given in pixels, so the dp values are converted for the screen
		// density first.
		frameAd.addView(v, PixelFromDP(context, 320), PixelFromDP(context, 50));
		
		// Starts one banner height above its final place and slides down to rest over 1000 ms.
		TranslateAnimation ani = new TranslateAnimation(0, 0, -PixelFromDP(context, 50), 0);
		ani.setDuration(1000);
		v.startAnimation(ani);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static int PixelFromDP(Context c, int DP){
		DisplayMetrics metrics = c.getResources().getDisplayMetrics();
		// Multiplying before dividing keeps integer precision; at 480 dpi, 50 dp gives 480*50/160
		// = 150 px.
		return metrics.densityDpi*DP/DisplayMetrics.DENSITY_DEFAULT;
	}
	
	/**
	 * Private, since the class is only used through its static method.
	 */
	private MyAd(){
		
	}
}
