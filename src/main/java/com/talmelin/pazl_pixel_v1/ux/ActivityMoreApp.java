/*
 * Lists other apps in a horizontal list, reusing the category screen layout, and opens an app's
 * link when its row is tapped. The items come from JSON stored in preferences. onResume decodes
 * them into moreAppItems, and onItemClick indexes that list by the tapped position.
 */
package com.talmelin.pazl_pixel_v1.ux;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.talmelin.pazl_pixel_v1.R;
import com.talmelin.pazl_pixel_v1.lib.BaseActivity;
import com.talmelin.pazl_pixel_v1.lib.SPK;
import com.talmelin.pazl_pixel_v1.lib.dto.MoreAppItem;
import com.talmelin.pazl_pixel_v1.ux.category.MyRecyclerView;
import com.talmelin.pazl_pixel_v1.ux.more.RVAdapterMore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ActivityMoreApp extends BaseActivity implements RVAdapterMore.ItemClickListener {
	private List<MoreAppItem> moreAppItems;
	private MyRecyclerView rv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);

		rv = (MyRecyclerView) findViewById(R.id.rv_category);
		LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		rv.setLayoutManager(llm);
		rv.setHasFixedSize(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Gson gson = new Gson();
		Type listType = new TypeToken<List<MoreAppItem>>() {}.getType();
		// The list is stored as JSON under SPK.SP_MORE_APP and is re-read on every resume.
		String s = getSpStringSt(SPK.SP_MORE_APP);
		moreAppItems = gson.fromJson(s, listType);
		RVAdapterMore rvAdapter = new RVAdapterMore(moreAppItems, this);
		rv.setAdapter(rvAdapter);
		rvAdapter.setmClickListener(this);
	}

	@Override
	public void onItemClick(View view, int position) {
		// Positions match the adapter built from this same list in the latest onResume.
		MoreAppItem moreAppItem = moreAppItems.get(position);
		// The item holds a string resource id rather than a URL, so the address is resolved from
		// resources here.
		showLink(getResources().getString(moreAppItem.getUrlId()));
	}
}
