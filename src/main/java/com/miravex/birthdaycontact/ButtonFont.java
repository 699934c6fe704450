/*
 * A Button whose three constructors each apply the Raleway Light typeface from assets, so it takes
 * the font whether created in code or inflated from XML.
 */
package com.miravex.birthdaycontact;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFont extends Button {
	public ButtonFont(Context context) {
		super(context);
		setType(context);
	}

	public ButtonFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		setType(context);
	}

	public ButtonFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setType(context);
	}

	/**
	 * Loads the font asset afresh for every button created.
	 */
	private void setType(Context context) {
		Typeface typeface = Typeface.createFromAsset(context.getAssets(),"Raleway-Light.ttf");
		setTypeface(typeface);
	}
}
