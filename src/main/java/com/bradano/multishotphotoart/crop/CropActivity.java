/*
 * onCreate decodes the photo from the Intent's data Uri and the frame named by the
 * MainActivity.id_frame extra from assets/frame/big. It then builds a vertical layout of a square
 * custom view above a crop button. The view's touch handler moves offset, and onDraw and crop()
 * both read it through cropRect(), so the preview and the saved square cover the same photo
 * pixels. crop() scales that square to ART_SIZE and saves it to external storage when mounted,
 * else to getFilesDir(). It returns the file Uri with RESULT_OK only when the save succeeds.
 */
package com.bradano.multishotphotoart.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bradano.multishotphotoart.BitmapEncoder;
import com.bradano.multishotphotoart.HelperUI;
import com.bradano.multishotphotoart.MainActivity;
import com.bradano.multishotphotoart.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the photo in a square window with the chosen frame over it. The shorter side of the photo
 * fills the window and a drag slides it along the longer side. Crop writes what the window shows,
 * without the frame, as an ART_SIZE square JPEG and returns its Uri; back returns RESULT_CANCELED.
 */
public class CropActivity extends Activity {
	private Bitmap photo;
	private Bitmap frame;
	/** start of the window along the photo's longer side, in photo pixels */
	private float offset = 0;
	/**
	 * Coordinate along the longer axis from the previous event. Every event, including
	 * ACTION_DOWN, updates it, so a move's delta is measured from where the finger last was.
	 */
	private float lastTouch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photo = decodePhoto(getIntent().getData());
		try {
			InputStream is = getAssets().open("frame/big/" + getIntent().getStringExtra(MainActivity.id_frame));
			frame = BitmapFactory.decodeStream(is);
			// If the asset can't be opened, frame stays null and onDraw draws the photo alone.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		View window = new View(this) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Takes the smaller of the two offered sizes so the view is square. With weight 1
				// in the vertical layout, the offered height is the space left above the button.
				int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
				setMeasuredDimension(size, size);
			}
			
			@Override
			protected void onDraw(Canvas canvas) {
				Rect square = new Rect(0, 0, getWidth(), getHeight());
				canvas.drawBitmap(photo, cropRect(), square, null);
				if (frame != null) canvas.drawBitmap(frame, null, square, null);
			}
			
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// Only movement along the photo's longer side matters: x for a landscape photo, y
				// otherwise. A square photo uses y but can't move, since its end is 0.
				float touch = photo.getWidth() > photo.getHeight() ? event.getX() : event.getY();
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					int side = Math.min(photo.getWidth(), photo.getHeight());
					float end = Math.max(photo.getWidth(), photo.getHeight()) - side;
					// The finger's movement in view pixels is scaled to photo pixels by side /
					// getWidth() and subtracted, so the photo follows the finger, then clamped to
					// 0..end. For a 1600×800 photo in an 800-pixel view, side is 800 and end is
					// 800. A drag from x 300 to -2000 gives 0 - (-2300)·800/800 = 2300, clamped to
					// 800, the right end.
					offset = Math.max(0, Math.min(end, offset - (touch - lastTouch) * side / getWidth()));
					invalidate();
				}
				lastTouch = touch;
				return true;
			}
		};
		Button cropBtn = new Button(this);
		cropBtn.setText(R.string.crop);
		cropBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				crop();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(window, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(cropBtn);
		setContentView(layout);
	}
	
	/**
	 * Decodes the photo, halving it while its shorter side stays at MAX_SIZE_IMAGE or more.
	 * */
	private Bitmap decodePhoto(Uri uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bm = null;
		try {
			options.inJustDecodeBounds = true;
			InputStream is = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			options.inSampleSize = 1;
			// inSampleSize doubles while the next halving would still keep the shorter side at
			// MAX_SIZE_IMAGE or more. With a shorter side of 3000 and a MAX_SIZE_IMAGE of 700:
			// 1500 ≥ 700 gives 2, 750 ≥ 700 gives 4, and 375 stops it at 4.
			while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MainActivity.MAX_SIZE_IMAGE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			is = getContentResolver().openInputStream(uri);
			bm = BitmapFactory.decodeStream(is, null, options);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	/** the part of the photo that the window shows */
	private Rect cropRect() {
		int side = Math.min(photo.getWidth(), photo.getHeight());
		int start = Math.round(offset);
		// The window spans the whole shorter side; start moves it along x for a landscape photo
		// and along y otherwise.
		if (photo.getWidth() > photo.getHeight()) return new Rect(start, 0, start + side, side);
		return new Rect(0, start, side, start + side);
	}
	
	private void crop() {
		Bitmap art = Bitmap.createBitmap(MainActivity.ART_SIZE, MainActivity.ART_SIZE, Bitmap.Config.ARGB_8888);
		// Bitmap filtering smooths the scaling from the side-pixel square down or up to ART_SIZE.
		new Canvas(art).drawBitmap(photo, cropRect(), new Rect(0, 0, MainActivity.ART_SIZE, MainActivity.ART_SIZE),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		File f;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			f = new File(Environment.getExternalStorageDirectory(), HelperUI.tmp_crop);
		} else {
			f = new File(getFilesDir(), HelperUI.tmp_crop);
		}
		// If saving fails, no result is set and the screen stays open, so Crop can be tapped
		// again.
		if (BitmapEncoder.saveImage(art, f)) {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(f)));
			finish();
		}
	}
}
