/*
 * Shows a swipeable full-screen pager of images. It reads a folder path and a start position from
 * the launching intent's extras, asks Utils for the file paths in that folder, passes them to
 * FullScreenImageAdapter and opens the pager at the given page. Closing the activity plays a slide
 * transition.
 */
package info.androidhive.imageslider;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import info.androidhive.imageslider.adapter.FullScreenImageAdapter;
import info.androidhive.imageslider.helper.Utils;

/*
 * Activity shows the full screen image
 */
public class FullScreenViewActivity extends Activity {

	private Utils utils;
	private FullScreenImageAdapter adapter;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);

		viewPager = (ViewPager) findViewById(R.id.pager);

		utils = new Utils(getApplicationContext());

		// get intent data
		Bundle b = getIntent().getExtras();
		// Folder path of the images
		String path = b.getString("path");
		// A missing or empty path becomes an empty string, so getFilePaths is never given null.
		if(path==null || path.isEmpty()) path="";
		int position = b.getInt("position", 0);

		adapter = new FullScreenImageAdapter(FullScreenViewActivity.this, utils.getFilePaths(path));
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
	}

	@Override
	public void finish() {
		// The transition override follows super.finish() so it applies to this closing activity.
		super.finish();
		// slide transition when closing this activity
		overridePendingTransition(R.animator.anim_obj_slide_in_left, R.animator.anim_obj_slide_out_right);
	}

}
