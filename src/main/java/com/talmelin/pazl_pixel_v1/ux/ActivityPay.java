/*
 * Subscription purchase screen. Each of the three plan buttons checks the network and then starts
 * a purchase flow with its product id through SubscriptionManagerImpl, while the member button
 * restores earlier purchases. When billing completes, onBillingOver opens ActivityCategory and
 * finishes this screen. The manager is created in onCreate and released in onDestroy.
 */
package com.talmelin.pazl_pixel_v1.ux;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.talmelin.pazl_pixel_v1.R;
import com.talmelin.pazl_pixel_v1.lib.subscription.NetworkChecker;
import com.talmelin.pazl_pixel_v1.lib.subscription.SubscriptionManager;
import com.talmelin.pazl_pixel_v1.lib.subscription.SubscriptionManagerImpl;

public class ActivityPay extends AppCompatActivity implements View.OnClickListener, SubscriptionManager.BillingOverListener {
	private SubscriptionManager mSubsManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		mSubsManager = new SubscriptionManagerImpl(this, null);

		findViewById(R.id.top_bar_back).setOnClickListener(this);
		findViewById(R.id.week_btn).setOnClickListener(this);
		findViewById(R.id.month_btn).setOnClickListener(this);
		findViewById(R.id.year_btn).setOnClickListener(this);
		findViewById(R.id.member_btn).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the manager created in onCreate, so it must not be used after this point.
		mSubsManager.onDestroy();
	}

	@Override
	public void billingIsOver() {

	}

	@Override
	public void onBillingOver() {
		startActivity(new Intent(this, ActivityCategory.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_bar_back) {
			onBackPressed();
		} else if (id == R.id.week_btn) {
			// Without a network the tap only shows a toast and no purchase flow starts.
			if (!checkNetwork()) return;
			mSubsManager.startPurchaseFlow("one_week_subs", this);
		} else if (id == R.id.month_btn) {
			if (!checkNetwork()) return;
			mSubsManager.startPurchaseFlow("one_month_subs", this);
		} else if (id == R.id.year_btn) {
			if (!checkNetwork()) return;
			mSubsManager.startPurchaseFlow("one_year_subs", this);
		} else if (id == R.id.member_btn) {
			if (!checkNetwork()) return;
			// Restores existing purchases instead of buying a new plan.
			mSubsManager.restorePurchases(false);
		}
	}

	private boolean checkNetwork() {
		if (!NetworkChecker.isNetworkAvailable(ActivityPay.this)) {
			Toast.makeText(ActivityPay.this, R.string.no_network, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
