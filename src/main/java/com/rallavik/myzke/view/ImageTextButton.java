/*
 * Builds an icon-over-text button from a TextView: the constructor reads the custom attributes
 * once, applies text colour and size only when they are set, and puts the icon in the top compound
 * drawable slot, sized either explicitly or by the icon itself.
 */
package com.rallavik.myzke.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.rallavik.myzke.R;

/**
 * A button showing its icon (itb_icon, itb_icon_size) above its text (itb_text, itb_text_color,
 * itb_text_size), itb_icon_text_marggin apart.
 */
public class ImageTextButton extends TextView {

    public ImageTextButton(Context context) {
        this(context, null);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        // textViewStyle as the default style keeps TextView's look when nothing else is given.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ImageTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
        // No default style is passed here, so only the view's own attributes and its style
        // attribute supply these values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextButton);
        Drawable icon = a.getDrawable(R.styleable.ImageTextButton_itb_icon);
        // 0 when absent, which selects the intrinsic size below.
        int iconSize = a.getDimensionPixelSize(R.styleable.ImageTextButton_itb_icon_size, 0);
        CharSequence text = a.getText(R.styleable.ImageTextButton_itb_text);
        // Guarded so the style's colour is kept when the attribute is missing.
        if (a.hasValue(R.styleable.ImageTextButton_itb_text_color)) {
            setTextColor(a.getColorStateList(R.styleable.ImageTextButton_itb_text_color));
        }
        if (a.hasValue(R.styleable.ImageTextButton_itb_text_size)) {
            // Pixel units because the attribute is already converted to px; the plain setTextSize
            // would take it as sp and scale it again.
            setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    a.getDimensionPixelSize(R.styleable.ImageTextButton_itb_text_size, 0));
        }
        // Gap between icon and text, 0 when unset.
        setCompoundDrawablePadding(a.getDimensionPixelSize(R.styleable.ImageTextButton_itb_icon_text_marggin, 0));
        a.recycle();
        if (text != null) {
            setText(text);
        }
        if (icon != null) {
            if (iconSize > 0) {
                // setCompoundDrawables needs bounds set; a 48 px size forces a 48×48 square
                // whatever the icon's shape.
                icon.setBounds(0, 0, iconSize, iconSize);
            } else {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
            // Top slot, so the icon sits above the centred text.
            setCompoundDrawables(null, icon, null, null);
        }
    }
}
