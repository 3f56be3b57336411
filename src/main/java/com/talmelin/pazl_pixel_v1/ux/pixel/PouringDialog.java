/*
 * Wraps an AlertDialog around an inflated layout with three clickable views. A click on any of
 * them closes the dialog and hands the clicked view to the supplied listener, which can tell them
 * apart by id. The builder and layout are kept, and each show builds a new dialog from them.
 */
package com.talmelin.pazl_pixel_v1.ux.pixel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmelin.pazl_pixel_v1.R;

public class PouringDialog  implements View.OnClickListener {

    private Dialog dialog;
    private View.OnClickListener onClickListener;
    private AlertDialog.Builder builder;
    private View layout;

    public PouringDialog(Activity context, View.OnClickListener clickListener) {
        builder = new AlertDialog.Builder(context);
        this.onClickListener = clickListener;
        LayoutInflater inflater = context.getLayoutInflater();
        layout = inflater.inflate(R.layout.pouring_dialog, null);

        layout.findViewById(R.id.pour_close).setOnClickListener(this);
        layout.findViewById(R.id.bue_fill).setOnClickListener(this);
        layout.findViewById(R.id.pour_sub).setOnClickListener(this);

        builder.setView(layout);
    }

    public void show() {
        // A new dialog is created on each show, so the layout leaves the former one first. hide
        // needs show to have run first.
        if (layout.getParent() != null) ((ViewGroup) layout.getParent()).removeView(layout);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Closing first lets the listener reopen the dialog from its click handler.
        this.hide();
        onClickListener.onClick( view );
    }

    public void hide() {
        // Cancels the dialog made by the latest show.
        dialog.cancel();
    }
}
