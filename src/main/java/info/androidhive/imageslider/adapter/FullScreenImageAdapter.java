/*
 * Supplies a ViewPager with one full-screen page per image path. Each page is inflated from a
 * layout, its image is decoded at screen size, and its close button finishes the host activity.
 */
package info.androidhive.imageslider.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import info.androidhive.imageslider.R;
import info.androidhive.imageslider.helper.Utils;

/**
 * One page per image path; each page has the image and a close button that ends the activity.
 */
public class FullScreenImageAdapter extends PagerAdapter {

	private Activity activity;
	private ArrayList<String> imagePaths;

	public FullScreenImageAdapter(Activity activity, ArrayList<String> imagePaths) {
		this.activity = activity;
		this.imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its root view, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated unattached and added to the container below, because instantiateItem must add
		// the page itself.
		View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container, false);

		ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
		View btnClose = viewLayout.findViewById(R.id.btnClose);

		// Using the larger screen side keeps the image sharp in either orientation. For a 1080 x
		// 1920 screen, an 8000 x 6000 image is sampled by 2 to 4000 x 3000, because halving again
		// would bring 1500 under 1920.
		int size = Math.max(activity.getResources().getDisplayMetrics().widthPixels,
				activity.getResources().getDisplayMetrics().heightPixels);
		imgDisplay.setImageBitmap(Utils.decodeFile(imagePaths.get(position), size));

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		container.addView(viewLayout);
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
