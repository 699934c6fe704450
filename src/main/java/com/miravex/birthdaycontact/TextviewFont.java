/*
 * A TextView whose three constructors all apply the Raleway-Light.ttf font from the app's assets,
 * whether the view is inflated or built in code.
 */
package com.miravex.birthdaycontact;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextviewFont extends TextView {
	
	public TextviewFont(Context context) {
		super(context);		
		setType(context);
	}

	public TextviewFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		setType(context);	
	}

	public TextviewFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setType(context);	
	}

	/**
	 * Loads a new Typeface from assets for each view created.
	 */
	private void setType(Context context) {
		Typeface type = Typeface.createFromAsset(context.getAssets(),"Raleway-Light.ttf");
		setTypeface(type);
	}
}
