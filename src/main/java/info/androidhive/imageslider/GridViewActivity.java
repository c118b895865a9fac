/*
 * Lists the image files of one folder and shows them as a grid of equal square thumbnails that
 * fill the screen width. The folder path arrives as an intent extra, and Utils.getFilePaths builds
 * the sorted list once in onCreate. The adapter decodes each cell's bitmap from that list at
 * thumbnail size. A tap starts FullScreenViewActivity with the same path and the tapped position.
 */
package info.androidhive.imageslider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import info.androidhive.imageslider.helper.AppConstant;
import info.androidhive.imageslider.helper.Utils;

/*
 * Grid of the images in the folder given by the "path" extra. A tap opens
 * FullScreenViewActivity at that image.
 */
public class GridViewActivity extends Activity {

	private Utils utils;
	private ArrayList<String> imagePaths;
	private GridView gridView;
	private int columnWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid_view);

		gridView = (GridView) findViewById(R.id.grid_view);
		utils = new Utils(this);

		// A missing extra becomes "", and a folder that cannot be listed gives an empty list, so
		// the grid shows nothing instead of crashing.
		final String path = getIntent().getStringExtra("path") == null ? "" : getIntent().getStringExtra("path");
		imagePaths = utils.getFilePaths(path);

		// Equal columns filling the screen width, GRID_PADDING dp apart.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppConstant.GRID_PADDING,
				getResources().getDisplayMetrics());
		// N columns need N + 1 gaps: two edge paddings plus N - 1 spacings. For example, 3 columns
		// with 24 px padding on a 1080 px screen give (1080 - 4 * 24) / 3 = 328 px, floored.
		columnWidth = (getResources().getDisplayMetrics().widthPixels - (AppConstant.NUM_OF_COLUMNS + 1) * padding)
				/ AppConstant.NUM_OF_COLUMNS;
		gridView.setNumColumns(AppConstant.NUM_OF_COLUMNS);
		gridView.setColumnWidth(columnWidth);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setPadding(padding, padding, padding, padding);
		gridView.setHorizontalSpacing(padding);
		gridView.setVerticalSpacing(padding);

		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return imagePaths.size();
			}

			@Override
			public Object getItem(int position) {
				return imagePaths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells already have their size and scale type; only the bitmap is
				// replaced.
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(GridViewActivity.this);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(new GridView.LayoutParams(columnWidth, columnWidth));
				}
				// Decoded on each bind, sampled down only while both sides stay at least
				// columnWidth; an undecodable file gives null.
				imageView.setImageBitmap(Utils.decodeFile(imagePaths.get(position), columnWidth));
				return imageView;
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GridViewActivity.this, FullScreenViewActivity.class);
				intent.putExtra("path", path);
				// position indexes the name-sorted list for this path, so the same folder listing
				// gives the same order.
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}
}
