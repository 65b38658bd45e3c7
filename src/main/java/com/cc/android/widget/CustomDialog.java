/*
 * Builds a title-less dialog from a layout id and then lets the subclass wire up its views.
 */
package com.cc.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 自定义布局的对话框，子类在initViews()中初始化布局中的控件
 */
public abstract class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layoutId) {
		super(context);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		// initViews runs inside this constructor, before the subclass's field initializers and
		// constructor body. A value it stores in a field that has an initializer is overwritten
		// afterwards.
		initViews();
	}

	public abstract void initViews();

	public void closeDialog() {
		dismiss();
	}
}
