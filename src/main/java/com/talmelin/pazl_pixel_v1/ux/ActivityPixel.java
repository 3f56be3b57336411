/*
 * Builds the screen from the Pole that PixelCash reads for the intent's hash and hands it to the
 * surface, which reports taps and fills back through touchPoint and touchPour. The palette circles
 * are kept in the same order as pole.colors, so a colour's index finds its circle. Unsubscribed
 * users spend from a fill count in shared preferences. The subscription manager refreshes that
 * count through billingIsOver and the free state through onBillingOver.
 */
package com.talmelin.pazl_pixel_v1.ux;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelin.pazl_pixel_v1.R;
import com.talmelin.pazl_pixel_v1.lib.BaseActivity;
import com.talmelin.pazl_pixel_v1.lib.PixelCash;
import com.talmelin.pazl_pixel_v1.lib.SPK;
import com.talmelin.pazl_pixel_v1.lib.subscription.SubscriptionManager;
import com.talmelin.pazl_pixel_v1.lib.subscription.SubscriptionManagerImpl;
import com.talmelin.pazl_pixel_v1.ux.pixel.ColorCircleView;
import com.talmelin.pazl_pixel_v1.ux.pixel.ColorSurfaceView;
import com.talmelin.pazl_pixel_v1.ux.pixel.MyScaleListener;
import com.talmelin.pazl_pixel_v1.ux.pixel.Pole;
import com.talmelin.pazl_pixel_v1.ux.pixel.PouringDialog;
import com.talmelin.pazl_pixel_v1.ux.pixel.PouringView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Colouring screen for one pixel picture: the surface, one numbered swatch per colour of the
 * picture, the fill button with its count, zoom and pen. Progress is saved on pause; once every
 * colour is finished, true is stored under the picture's hash, which ActivityPazle reads.
 */
public class ActivityPixel extends BaseActivity implements View.OnClickListener, ColorSurfaceView.ITouchPoint,
		MyScaleListener, SubscriptionManager.BillingOverListener {
	private String hash;
	Pole pole;
	private ColorSurfaceView surface;
	private PouringView pouringView;
	private View zoomBtn;
	private View penBtn;
	private List<ColorCircleView> circles = new ArrayList<>();
	private PouringDialog pouringDialog;
	private SubscriptionManagerImpl mSubsManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pixel);

		// The hash is also the key for saving the preview in onPause and for the finished flag in
		// touchPoint.
		hash = getIntent().getStringExtra("color image ID");
		TextView textView = (TextView) findViewById(R.id.pixel_name);
		textView.setText(getIntent().getStringExtra("color image NAME"));

		// The saved progress, or a fresh grey picture.
		pole = new PixelCash(this).readPoleFromId(hash);
		surface = (ColorSurfaceView) findViewById(R.id.pixel_surface);
		surface.setPole(pole);
		surface.setiTouchPoint(this);
		surface.setScaleListener(this);

		LinearLayout palette = (LinearLayout) findViewById(R.id.pixel_palette);
		// 48 dp in pixels: at density 2.0 each swatch is 96 px square.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pole.colors.size(); i++) {
			ColorCircleView circle = new ColorCircleView(this);
			// Swatches are numbered from 1, so pole.colors index 0 is shown as 1; circles.get(i)
			// must stay in step with pole.colors.get(i).
			circle.setVal(i + 1, pole.colors.get(i));
			// A colour that is already complete in the loaded progress starts out fixed.
			circle.setFix(pole.testPixel(pole.colors.get(i)));
			circle.setOnClickListener(this);
			palette.addView(circle, size, size);
			circles.add(circle);
		}

		pouringView = (PouringView) findViewById(R.id.pixel_pouring);
		pouringView.setIsFree(isSubscription());
		pouringView.setOnClickListener(this);
		zoomBtn = findViewById(R.id.pixel_zoom);
		zoomBtn.setOnClickListener(this);
		penBtn = findViewById(R.id.pixel_pen);
		penBtn.setOnClickListener(this);

		pouringDialog = new PouringDialog(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.bue_fill) {
					mSubsManager.startPurchaseFlow(SubscriptionManager.ADS_SKU);
				} else if (id == R.id.pour_sub) {
					startActivity(new Intent(ActivityPixel.this, ActivityPay.class));
				}
			}
		});

		// The dialog's listener reads mSubsManager only when clicked, so creating the manager
		// after the dialog is enough.
		mSubsManager = new SubscriptionManagerImpl(this, this);
		// Consumes a fills pack that a former purchase left unconsumed.
		mSubsManager.restorePurchases();

		// The interstitial is shown as soon as it loads, and only when the caller asked for it and
		// there is no subscription.
		if (getIntent().getBooleanExtra("ext_is_ad_mob", false) && !isSubscription()) {
			final InterstitialAd interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getSpString(SPK.SP_AD_INTERSTITIAL));
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					interstitialAd.show();
				}
			});
			interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(TEST_DEVICE_KEY).build());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		new PixelCash(this).savePreview(pole.preview, hash);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSubsManager.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pixel_pouring) {
			// The button and the surface are toggled together, so their pouring states stay equal.
			boolean pouring = !pouringView.isActive();
			pouringView.setActive(pouring);
			surface.setPouring(pouring);
		} else if (id == R.id.pixel_zoom) {
			if (surface.isScaled()) {
				surface.scaleToMin();
			} else {
				surface.scaleToMax();
			}
			// Brings the zoom button's selected state in line with the new scale.
			onScale();
		} else if (id == R.id.pixel_pen) {
			penBtn.setSelected(!penBtn.isSelected());
			surface.setPen(penBtn.isSelected());
		} else {
			// Any other clicked view is taken to be a palette circle: only it is marked active,
			// and its colour becomes the surface's colour.
			for (ColorCircleView circle : circles) {
				circle.setActive(circle == v);
			}
			surface.setColor(((ColorCircleView) v).getColor());
		}
	}

	@Override
	public void onScale() {
		zoomBtn.setSelected(surface.isScaled());
	}

	/**
	 * Called on the UI thread after a tap, and on the render thread every frame once a fill has
	 * run, so only a colour that has just been finished goes on to the UI thread.
	 */
	@Override
	public void touchPoint(int color) {
		final int i = pole.colors.indexOf(color);
		// The isFix check keeps a colour that was finished earlier from reaching the UI thread
		// again; indexOf gives -1 for a colour that is not in the palette.
		if (i < 0 || circles.get(i).isFix() || !pole.testPixel(color)) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				circles.get(i).setFix(true);
				for (ColorCircleView circle : circles) {
					// The flag is written only once the last circle is fixed; commit writes it
					// synchronously.
					if (!circle.isFix()) return;
				}
				getSp().edit().putBoolean(hash, true).commit();
			}
		});
	}

	@Override
	public boolean touchPour() {
		if (isSubscription()) return true;
		// With nothing stored, 50 fills are available; with 1 stored, 0 is written and the fill
		// goes ahead, and the next call shows the dialog instead.
		int total = getSp().getInt(SPK.SP_TOTAL_POURING, 50);
		if (total <= 0) {
			pouringDialog.show();
			return false;
		}
		getSp().edit().putInt(SPK.SP_TOTAL_POURING, total - 1).commit();
		// Reuses the billing callback to show the lowered count.
		billingIsOver();
		return true;
	}

	/** Shows the stored count of fills anew. */
	@Override
	public void billingIsOver() {
		pouringView.setTotal(getSp().getInt(SPK.SP_TOTAL_POURING, 50));
		pouringView.invalidate();
	}

	@Override
	public void onBillingOver() {
		pouringView.setIsFree(isSubscription());
		pouringView.invalidate();
	}
}
