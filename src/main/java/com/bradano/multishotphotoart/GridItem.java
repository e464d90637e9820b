/*
 * Plain holder for a grid cell's text, bitmap and background color.
 */
package com.bradano.multishotphotoart;

import android.graphics.Bitmap;

public class GridItem {
	public String text;
	public Bitmap gbr;
	public int bgColor=0;
}
