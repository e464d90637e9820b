package com.bradano.multishotphotoart;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PhotoArt {
	
	
	/**
	 * Generate art based on {@link ArtComp}.
	 * 
	 * @param uriPhoto
	 *            original Uri of photo
	 * @param c
	 *            current context
	 * @param ac
	 *            {@link ArtComp} composition hold the frame, brightness value etc
	 * @param sv
	 *            {@link StickerView} sticker view that contain collection of sticker
	 * @return Bitmap of last result, or null when the photo cannot be read
	 * */
	public static Bitmap createArt(Uri uriPhoto, Context c, ArtComp ac, StickerView sv) {
		// load image from external storage
		final AssetManager am=c.getResources().getAssets();
		Bitmap photo = null;
		InputStream is;
		try {
			is = c.getContentResolver().openInputStream(uriPhoto);
			photo = BitmapFactory.decodeStream(is);
			is.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Open and decode errors are printed, and an unreadable photo gives no art.
		if (photo==null) return null;
		final int w=photo.getWidth();
		final int h=photo.getHeight();
		// The output has the photo's size, and every pixel array below is w*h.
		Bitmap result=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Bitmap bg=null;
		Canvas canvas=new Canvas(result);
		// get the background image
		if (ac.bgAsset!=null){
			try {
				is = am.open("bg/big/"+ac.bgAsset);
				bg = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// photo effect
		if (ac.brightness==100&&ac.red==300&&ac.green==300&&ac.blue==300) {
			photo=PhotoEffect.getPhotoEffect(photo, ac.effectPhoto);
		} else {
			photo=BitmapEncoder.colorMixer(PhotoEffect.getPhotoEffect(photo, ac.effectPhoto), 
					ac.brightness/100f,
					ac.red/100f,
					ac.green/100f,
					ac.blue/100f);
		}
		// end photo effect
		// make an array of photo pixel
		final int[] pix_photo = new int[w * h];
		photo.getPixels(pix_photo, 0, w, 0, 0, w, h);
		// end photo
		// make an array of background image pixel
		int[] pix_bg = new int[w * h];
		// if bg color is not defined by user (0)
		if (ac.bgColor==0&&ac.bgAsset==null) bg = BitmapEncoder.blurFast(photo, 1f, 15);
		if (bg != null) {
			// getPixels reads a w by h region, so the background must be at least the photo's size
			// or this throws.
			bg.getPixels(pix_bg, 0, w, 0, 0, w, h);
		}
		// recycle the background
		if (bg != null&&!bg.isRecycled()) {
			bg.recycle();
		}
		// end background
		// frame/pattern image
		int[] pix_pattern=new int[w * h];
		Bitmap bm_frame=null;
		try {
			is = am.open("frame/bg/"+ac.frame);
			Bitmap bm_pattern = BitmapFactory.decodeStream(is);
			// The pattern bitmap must also be at least w by h.
			bm_pattern.getPixels(pix_pattern, 0, w, 0, 0, w, h);
			is.close();
			// recycle
			if (bm_pattern != null&&!bm_pattern.isRecycled()) {
				bm_pattern.recycle();
			}
			// load the high res frame for final image
			is = am.open("frame/big/"+ac.frame);
			bm_frame = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// end frame/pattern
		
		// merge photo and background into one image, using the transparent pattern pixels as mask
		for (int i = 0; i < pix_pattern.length; i++) {
			// Only pattern pixels equal to 0 take bgColor or the background; all others keep the
			// photo. If no background loaded, pix_bg is all 0 and those pixels become transparent.
			if (pix_pattern[i] == 0) pix_photo[i] = ac.bgColor!=0?ac.bgColor:pix_bg[i];
		}
		result.setPixels(pix_photo, 0, w, 0, 0, w, h);
		// The frame is drawn unscaled at the origin over the merged pixels.
		canvas.drawBitmap(bm_frame, 0, 0, null);
		// recycle to freeup memory
		if (bm_frame!=null&&!bm_frame.isRecycled()) bm_frame.recycle();
		// The photo is safe to recycle because its pixels were already copied into result.
		if (photo!=null&&!photo.isRecycled()) photo.recycle();
		// result is containing the art with frame and stickers
		if (sv != null) {
			sv.drawSticker(canvas);
			Paint pText=new Paint();
			pText.setColor(Color.parseColor("#acacac"));
			pText.setStyle(Paint.Style.FILL);
			pText.setAntiAlias(true);
			pText.setTextSize(32);
			// The position is fixed in pixels and not scaled to w and h, so on images narrower
			// than 620 the text is clipped.
			canvas.drawText("exampledev", 620f, 770f, pText);
		}
		return result;
	}
}
