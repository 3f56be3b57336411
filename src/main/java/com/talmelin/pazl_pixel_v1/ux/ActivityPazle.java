/*
 * Shows one category's puzzle as a size-by-size grid over a mask image and opens the pixel screen
 * for a tapped cell. The grid setka holds 1 for finished cells and is saved as JSON in preferences
 * under the category hash. onResume marks at most one cell finished from a per-item preference
 * flag and saves the grid. It then has PzlCompileImage build the image, and postAfterCompile shows
 * the cached result. onTouch maps a touch through the inverted image matrix and scale to a cell
 * whose index x + y * size selects the PixItem.
 */
package com.talmelin.pazl_pixel_v1.ux;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelin.pazl_pixel_v1.R;
import com.talmelin.pazl_pixel_v1.lib.BaseActivity;
import com.talmelin.pazl_pixel_v1.lib.PazleCash;
import com.talmelin.pazl_pixel_v1.lib.PzlCompileImage;
import com.talmelin.pazl_pixel_v1.lib.SPK;
import com.talmelin.pazl_pixel_v1.lib.dto.CatItem;
import com.talmelin.pazl_pixel_v1.lib.dto.PixItem;
import com.google.gson.Gson;

public class ActivityPazle extends BaseActivity implements View.OnTouchListener {
	static final String EXT_CAT_ITEM = "ext_cat_item";
	private CatItem catItem;
	private float scale;
	private ImageView imageView;
	private int[][] setka;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pazle);

		imageView = (ImageView) findViewById(R.id.pazle_img);
		imageView.setOnTouchListener(this);

		// Requires the category passed under EXT_CAT_ITEM, as ActivityCategory.closeFullBanner
		// does; without extras this line fails.
		catItem = (CatItem) getIntent().getExtras().getSerializable(EXT_CAT_ITEM);

		TextView textView = (TextView) findViewById(R.id.pazle_title);
		textView.setText(catItem.title);

		// No saved JSON means no cell is finished yet, so a zero grid of size by size is made.
		String json = getSp().getString(catItem.hash, null);
		if (json == null) {
			//noinspection ConstantConditions
			setka = new int[catItem.size][catItem.size];
			for (int i = 0; i < catItem.size; i++) {
				for (int j = 0; j < catItem.size; j++) {
					setka[i][j] = 0;
				}
			}
		} else {
			setka = new Gson().fromJson(json, int[][].class);
		}

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.maska512);
		// Bitmap pixels per cell: 512 wide with size 8 gives 64, and size 10 gives 51.2.
		scale = bitmap.getWidth() / (float) catItem.size;
		imageView.setImageBitmap(bitmap);

		int bgID = getSp().getInt(SPK.SP_APP_BG, 0);
		if (bgID != 0) {
			ImageView bgImg = (ImageView) findViewById(R.id.c_bg);
			bgImg.setImageResource(bgID);
		}

		initBanner();
	}

	private void initBanner() {
		if (!isSubscription()) {
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.p_banner);
			showBanner(frameLayout);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		boolean isChanged = false;
		int i = 0;
		int x, y;
		for (PixItem colorItem : catItem.pixItems) {
			if (getSp().getBoolean(colorItem.hash, false)) {
				// For size 4, i = 6 gives x = 2 and y = 1, so setka[2][1] is set.
				x = i % catItem.size;
				y = i / catItem.size;
				// Stored as setka[x][y] with i = x + y * size, the same index onTouch uses to pick
				// from pixItems.
				setka[x][y] = 1;
				// The flag is removed so the same item is not applied again on the next resume.
				getSp().edit().remove(colorItem.hash).commit();

				isChanged = true;
				// Only the first flagged item is handled per resume.
				break;
			}
			++i;
		}
		if (isChanged) {
			Gson gson = new Gson();
			getSp().edit().putString(catItem.hash, gson.toJson(setka)).commit();
		}

		PzlCompileImage ci = new PzlCompileImage(ActivityPazle.this);
		ci.setOnPostAfter(new PzlCompileImage.OnPostAfter() {
			@Override
			public void onPostAfter() {
				postAfterCompile();
			}
		});
		ci.compile(catItem.hash, setka, catItem.pixItems, isSubscription());
	}

	private void postAfterCompile() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.maska512);
		int bs = bitmap.getWidth();
		bitmap = new PazleCash(ActivityPazle.this).readPzlImg(catItem.hash, catItem.size);
		// Scaled to the mask width so the displayed bitmap keeps the pixel size that scale was
		// computed for in onCreate.
		bitmap = Bitmap.createScaledBitmap(bitmap, bs, bs, false);
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float[] coordinates = new float[] { event.getX(), event.getY() };

		Matrix inverse = new Matrix();
		imageView.getImageMatrix().invert(inverse);
		inverse.mapPoints(coordinates);

		int x = (int) (coordinates[0] / scale);
		int y = (int) (coordinates[1] / scale);

		// touches outside the image map to cells beyond the grid
		if (x >= 0 && y >= 0 && x < catItem.size && y < catItem.size) {
			// For size 8, a touch in cell x = 3, y = 2 gives item 3 + 2 * 8 = 19.
			int itemId = x + y * catItem.size;
			PixItem colorItem = catItem.pixItems.get(itemId);
			if (colorItem.vip && !isSubscription()) {
				startActivity(new Intent(this, ActivityPay.class));
			} else {
				Intent intent = new Intent(this, ActivityPixel.class);
				intent.putExtra("color image ID", colorItem.hash);
				intent.putExtra("color image NAME", colorItem.name);
				// Even item indices pass true, so item 19 passes false.
				intent.putExtra("ext_is_ad_mob", itemId % 2 == 0);

				startActivity(intent);
			}
		}

		// Returns false, so the touch is not consumed here.
		return false;
	}
}
