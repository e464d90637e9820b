/*
 * Plain holder for an option's icon, title, font and preset text color.
 */
package com.bradano.multishotphotoart;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class CustomOption {
	public Drawable icon;
	public CharSequence title;
	public Typeface font;
	public int colorText=Color.parseColor("#acadac");
}
