/*
 * Maps an effect name to one fixed BitmapEncoder call, and builds a preview list that pairs each
 * effect name with its result. getPhotoEffect compares names case-insensitively. getListEffectItem
 * feeds each constant through it and stores the name with the result in a GridItem, so an item's
 * text is always a valid argument to getPhotoEffect.
 */
package com.bradano.multishotphotoart;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class PhotoEffect {
	public static final String SHINE_OVERLAY = "OVERLAY";
	public static final String SHINE_SCREEN = "SCREEN";
	public static final String SHINE_SOFT = "SOFT";
	public static final String GREYSCALE = "GREYSCALE";
	public static final String CONTRAS = "CONTRAS";
	public static final String POLAROID = "POLAROID";
	public static final String SEPIA_RED = "SEPIA_RED";
	public static final String SEPIA_BLUE = "SEPIA_BLUE";
	public static final String SEPIA_YELLOW = "SEPIA_YELLOW";
	public static final String SWAP = "SWAP";
	/**
	 * These three names contain a space rather than an underscore, and getPhotoEffect matches them
	 * only in that form.
	 */
	public static final String WARM_RED = "WARM RED";
	public static final String WARM_GREEN = "WARM GREEN";
	public static final String WARM_BLUE = "WARM BLUE";
	/**
	 * NORMAL has no branch in getPhotoEffect, so it falls through and returns the input bitmap
	 * unchanged.
	 */
	public static final String NORMAL =  "NORMAL";

	/**
	 * Walks the if-else chain in order and applies the first matching preset. An unknown name
	 * returns bm itself, and a null name throws NullPointerException at the first equalsIgnoreCase
	 * call. The numeric arguments are fixed per preset; for example, the three sepia variants
	 * differ only in the values passed to createSepiaToningEffect.
	 */
	public static Bitmap getPhotoEffect(Bitmap bm,String efek){
		if(efek.equalsIgnoreCase(PhotoEffect.SHINE_OVERLAY)){
			bm = BitmapEncoder.shineOverlay(bm);
		} else if(efek.equalsIgnoreCase(PhotoEffect.SHINE_SCREEN)){
			bm = BitmapEncoder.shineScreen(bm);
		}else if(efek.equalsIgnoreCase(PhotoEffect.SHINE_SOFT)){
			bm = BitmapEncoder.shineSoft(bm);
		} else if(efek.equalsIgnoreCase(PhotoEffect.GREYSCALE)){
			bm = BitmapEncoder.greyscaleBitmap(bm);
		} else if(efek.equalsIgnoreCase(PhotoEffect.CONTRAS)){
			bm = BitmapEncoder.doContrast(bm, 80.0);
		} else if(efek.equalsIgnoreCase(PhotoEffect.SEPIA_RED)){
			bm = BitmapEncoder.createSepiaToningEffect(bm, 60, 0.6, 0.2, 0.1);
		} else if(efek.equalsIgnoreCase(PhotoEffect.SEPIA_BLUE)){
			bm = BitmapEncoder.createSepiaToningEffect(bm, 80, 0.1, 0.3, 0.1);
		} else if(efek.equalsIgnoreCase(PhotoEffect.SEPIA_YELLOW)){
			bm = BitmapEncoder.createSepiaToningEffect(bm, 50, 0.6, 0.4, 0.1);
		} else if(efek.equalsIgnoreCase(PhotoEffect.SWAP)){
			bm = BitmapEncoder.rgbTobgrBitmap(bm);
		} else if(efek.equalsIgnoreCase(PhotoEffect.WARM_RED)){
				bm = BitmapEncoder.boost(bm, 1, 0.3f);
		} else if(efek.equalsIgnoreCase(PhotoEffect.WARM_GREEN)){
				bm = BitmapEncoder.boost(bm, 2, 0.2f);	
		} else if(efek.equalsIgnoreCase(PhotoEffect.WARM_BLUE)){
				bm = BitmapEncoder.boost(bm, 3, 0.2f);
		} else if(efek.equalsIgnoreCase(PhotoEffect.POLAROID)){
			bm = BitmapEncoder.polaroidBitmap(bm);
		} 
		return bm;
	}
	
	/**
	 * Returns fourteen items in a fixed order: NORMAL first, then the effects, with POLAROID
	 * placed after CONTRAS rather than in declaration order. The NORMAL entry holds
	 * Bitmap.createBitmap(bm). Every other entry holds whatever its BitmapEncoder call returns for
	 * the same bm.
	 */
	public static ArrayList<GridItem> getListEffectItem(Bitmap bm) {
		ArrayList<GridItem> list_item = new ArrayList<GridItem>();

		GridItem item0 = new GridItem();
		item0.text = NORMAL;
		item0.gbr = Bitmap.createBitmap(bm);
		list_item.add(item0);

		GridItem item1 = new GridItem();
		item1.text = SHINE_OVERLAY;
		item1.gbr = getPhotoEffect(bm, SHINE_OVERLAY);
		list_item.add(item1);
		
		GridItem item2 = new GridItem();
		item2.text = SHINE_SCREEN;
		item2.gbr = getPhotoEffect(bm, SHINE_SCREEN);
		list_item.add(item2);
		
		GridItem item3 = new GridItem();
		item3.text = SHINE_SOFT;
		item3.gbr = getPhotoEffect(bm, SHINE_SOFT);
		list_item.add(item3);
		
		GridItem item4 = new GridItem();
		item4.text = GREYSCALE;
		item4.gbr = getPhotoEffect(bm, GREYSCALE);
		list_item.add(item4);
		
		GridItem item5 = new GridItem();
		item5.text = CONTRAS;
		item5.gbr = getPhotoEffect(bm, CONTRAS);
		list_item.add(item5);
		
		GridItem item6 = new GridItem();
		item6.text = POLAROID;
		item6.gbr = getPhotoEffect(bm, POLAROID);
		list_item.add(item6);
		
		GridItem item7 = new GridItem();
		item7.text = SEPIA_RED;
		item7.gbr = getPhotoEffect(bm, SEPIA_RED);
		list_item.add(item7);
		
		GridItem item8 = new GridItem();
		item8.text = SEPIA_BLUE;
		item8.gbr = getPhotoEffect(bm, SEPIA_BLUE);
		list_item.add(item8);
		
		GridItem item9 = new GridItem();
		item9.text = SEPIA_YELLOW;
		item9.gbr = getPhotoEffect(bm, SEPIA_YELLOW);
		list_item.add(item9);
		
		GridItem item10 = new GridItem();
		item10.text = SWAP;
		item10.gbr = getPhotoEffect(bm, SWAP);
		list_item.add(item10);
		
		GridItem item11 = new GridItem();
		item11.text = WARM_RED;
		item11.gbr = getPhotoEffect(bm, WARM_RED);
		list_item.add(item11);
		
		GridItem item12 = new GridItem();
		item12.text = WARM_GREEN;
		item12.gbr = getPhotoEffect(bm, WARM_GREEN);
		list_item.add(item12);
		
		GridItem item13 = new GridItem();
		item13.text = WARM_BLUE;
		item13.gbr = getPhotoEffect(bm, WARM_BLUE);
		list_item.add(item13);

		return list_item;
	}
}
