/*
 * Shows the puzzle categories from the bundled dat.json asset in a horizontal list, with a leading
 * entry that opens ActivityMoreApp. initCategory builds two structures: the display list items and
 * a title-to-CatItem map. onItemClick uses them to turn a tapped position back into its CatItem.
 * Tapping a category shows a FullBanner: closing it opens ActivityPazle with the chosen CatItem,
 * and its image button opens a store link. initCategory must run before onResume, which builds the
 * adapter from items.
 */
package com.talmelin.pazl_pixel_v1.ux;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talmelin.pazl_pixel_v1.R;
import com.talmelin.pazl_pixel_v1.lib.BaseActivity;
import com.talmelin.pazl_pixel_v1.lib.Ff;
import com.talmelin.pazl_pixel_v1.lib.SPK;
import com.talmelin.pazl_pixel_v1.lib.dto.CItem;
import com.talmelin.pazl_pixel_v1.lib.dto.CatItem;
import com.talmelin.pazl_pixel_v1.lib.subscription.SubscriptionManagerImpl;
import com.talmelin.pazl_pixel_v1.ux.category.MyRecyclerView;
import com.talmelin.pazl_pixel_v1.ux.category.RVAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityCategory extends BaseActivity implements RVAdapter.ItemClickListener {
	/**
	 * Keyed by title, so if two categories share a title the later one overwrites the earlier and
	 * both rows open the later one.
	 */
	private HashMap<String, CatItem> catItemsByTitle;
	private List<CItem> items;
	private MyRecyclerView rv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);

		rv = (MyRecyclerView) findViewById(R.id.rv_category);
		LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		rv.setLayoutManager(llm);
		rv.setHasFixedSize(true);
		// Runs in onCreate, before any onResume, so items is filled when the adapter is built.
		initCategory();
		initBanner();

		int bgID = getSp().getInt(SPK.SP_APP_BG, 0);
		if (bgID != 0) {
			ImageView bgImg = (ImageView) findViewById(R.id.c_bg);
			bgImg.setImageResource(bgID);
		}
	}

	private void initCategory() {
		String dat = null;
		try {
			dat = new String(Ff.getBytesAssets(this, "dat.json"));
		} catch (IOException e) {
			// A missing asset stops the screen with an unchecked exception rather than showing an
			// empty list.
			throw new RuntimeException("No assets 'dat.json' file !!!");
		}

		Type listType = new TypeToken<List<CatItem>>() {}.getType();
		List<CatItem> catItems = new Gson().fromJson(dat, listType);

		items = new ArrayList<>();
		catItemsByTitle = new HashMap<>();

		// The more-apps entry sits at position 0, so each category's position in items is one
		// higher than in catItems; for example the first CatItem is at position 1.
		CItem cItem = new CItem();
		cItem.title = getString(R.string.more_app);
		cItem.imgHash = null;
		cItem.size = 0;
		cItem.isMore = true;
		items.add(cItem);

		for (CatItem ci : catItems) {
			catItemsByTitle.put(ci.title, ci);

			cItem = new CItem();
			cItem.title = ci.title;
			cItem.imgHash = ci.hash;
			cItem.size = ci.size;
			items.add(cItem);
		}
	}

	private void initBanner() {
		if (!isSubscription()) {
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.c_banner);
			showBanner(frameLayout);
		}
		// Runs on every creation, whether or not a subscription is already active.
		new SubscriptionManagerImpl(this, null).restorePurchases(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter is attached on every resume, rebuilding the list from items.
		RVAdapter rvAdapter = new RVAdapter(items, this, true);
		rv.setAdapter(rvAdapter);
		rvAdapter.setmClickListener(this);
	}

	@Override
	public void onItemClick(View view, int position) {
		if (!items.get(position).isMore) {
			// Kept in a field because the banner's click callback reads it later in
			// closeFullBanner.
			chosenCatItem = catItemsByTitle.get(items.get(position).title);
			FullBanner mFullBanner = new FullBanner(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (id == R.id.full_img_bt) {
						goToLink();
					} else if (id == R.id.s_pay_coint_close) {
						closeFullBanner();
					}
				}
			});
			mFullBanner.show();
		} else {
			startActivity(new Intent(this, ActivityMoreApp.class));
		}
	}

	@Override
	public boolean onLongClick(View v, int position) {

		return false;
	}

	private void goToLink() {
		showLink("https://play.google.com/store/apps/details?id=com.example.coloringapp");
	}

	private CatItem chosenCatItem;

	private void closeFullBanner() {
		Intent intent = new Intent(this, ActivityPazle.class);
		intent.putExtra(ActivityPazle.EXT_CAT_ITEM, chosenCatItem);
		startActivity(intent);
	}
}
