/*
 * Checks the in-house banner that MyAd.loadMyAd puts into a frame. The choice depends on the
 * clock, so the test loads up to 500 times with a one-millisecond sleep between loads. For each
 * load it finds the table row whose title matches, and checks that the detail text and the icon
 * resource come from that same row. It also checks that a click starts a VIEW activity, and it
 * stops once all five rows have been seen.
 */
package com.ss.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.myad.MyAd;
import com.ss.start.ad.R;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class MyAdTest extends AppTest {

	/**
	 * The banner is picked by the real clock: each one shown must agree with itself, until all
	 * five have been seen.
	 */
	@Test
	public void eachBannerShowsItsOwnTextAndIcon() throws InterruptedException {
		// Each row holds the title string, the detail string and the icon drawable ids, and the
		// title alone identifies the row.
		int[][] banners = { { R.string.adTitle4, R.string.adDetail4, R.drawable.ad_squarehome }, { R.string.adTitle1, R.string.adDetail1, R.drawable.ad_launcher },
				{ R.string.adTitle2, R.string.adDetail2, R.drawable.ad_popup_widget }, { R.string.adTitle3, R.string.adDetail3, R.drawable.ad_start },
				{ R.string.adTitle5, R.string.adDetail5, R.drawable.ad_more_shortcuts } };
		FrameLayout frame = new FrameLayout(app);
		Set<Integer> seen = new HashSet<Integer>();
		for (int n = 0; n < 500 && seen.size() < banners.length; n++) {
			MyAd.loadMyAd(frame);
			// Each load leaves exactly one child in the frame, so earlier banners do not pile up.
			assertEquals(1, frame.getChildCount());
			View banner = frame.getChildAt(0);
			String title = ((TextView) banner.findViewById(R.id.text1)).getText().toString();
			int i = 0;
			// No bound check: a title missing from the table runs i past the end and fails the
			// test with ArrayIndexOutOfBoundsException.
			while (!app.getString(banners[i][0]).equals(title)) {
				i++;
			}
			assertEquals(app.getString(banners[i][1]), ((TextView) banner.findViewById(R.id.text2)).getText().toString());
			assertEquals(banners[i][2], shadowOf(((ImageView) banner.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
			banner.performClick();
			assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
			seen.add(i);
			// Moves the clock on so that the next load can pick another banner.
			Thread.sleep(1);
		}
		assertEquals(banners.length, seen.size());
	}
}
