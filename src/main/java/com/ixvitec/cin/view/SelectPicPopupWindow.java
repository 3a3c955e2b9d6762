/*
 * Builds a full-width, wrap-height popup from the authen_photo layout. The camera and gallery
 * buttons share the caller's single listener, which must tell them apart by view id. The cancel
 * button only dismisses the popup. Being focusable lets the popup take key and touch input. A
 * translucent dark ColorDrawable fills its background, and the AnimBottom style animates showing
 * and hiding.
 */
package com.ixvitec.cin.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.ixvitec.cin.R;

/**
 * The avatar's source chooser at the bottom of the screen: camera (btn_take_photo) or gallery
 * (btn_pick_photo), both reported to the caller's listener, or cancel.
 */
public class SelectPicPopupWindow extends PopupWindow {

	@SuppressLint("InflateParams")
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = context.getLayoutInflater().inflate(R.layout.authen_photo, null);
		menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(menuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0x40000000));
	}
}
