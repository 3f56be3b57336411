package com.talmelin.pazl_pixel_v1.ux;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.talmelin.pazl_pixel_v1.R;

/**
 * Full-screen banner dialog. Its picture and its close button both close it and then pass their
 * view to the caller's listener, which tells them apart by id.
 */
public class FullBanner implements View.OnClickListener {

	private Dialog dialog;
	private View.OnClickListener onClickListener;

	public FullBanner(Activity context, View.OnClickListener clickListener) {
		this.onClickListener = clickListener;
		View layout = context.getLayoutInflater().inflate(R.layout.full_banner, null);

		layout.findViewById(R.id.full_img_bt).setOnClickListener(this);
		layout.findViewById(R.id.s_pay_coint_close).setOnClickListener(this);

		dialog = new AlertDialog.Builder(context).setView(layout).create();
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		dialog.cancel();
		onClickListener.onClick(view);
	}
}
