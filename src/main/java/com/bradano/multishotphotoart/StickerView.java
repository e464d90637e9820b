/*
 * Square view for placing, moving, resizing, rotating and deleting bitmap stickers over the art.
 * onMeasure derives scale; onDraw scales the canvas by it and onTouchEvent divides touches by it,
 * so all sticker geometry and hit margins stay in art units. ACTION_DOWN picks a sticker and a
 * mode from where the finger lands. ACTION_MOVE edits that sticker according to the mode, and
 * ACTION_UP commits rotation. Stickers are decoded in taskAddSticker and appended to the shared
 * list on completion.
 */
package com.bradano.multishotphotoart;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StickerView extends View{
	/**
	 * Draw and hit-test order follows list indices, and selected stores an index, so removing an
	 * entry shifts every index after it.
	 */
	private ArrayList<StickerComp> listSticker;
	private Bitmap resizeIcon,delIcon,rotateIcon;

	/**
	 * Half-size of each corner handle's hit square, and the margin around the selected rect that
	 * still counts as touching it, in art units.
	 */
	private static final int fWidth = 80; // flexible width

	private float startX,startY;
	private float sizeView = 0;
	/**
	 * Offset from the finger to the sticker's top-left at ACTION_DOWN, so a drag keeps that grip;
	 * a resize drag overwrites moveY with the offset from the bottom edge.
	 */
	private float moveX,moveY;
	private float touchX,touchY;

	private float firstRotate;

	private int selected = -1;

	/**
	 * Holds one of the four touch constants below and decides both what ACTION_MOVE edits and
	 * which overlays onDraw shows.
	 */
	private int touchState = 0;
	private float scale = 1;

	private static final int outTouch = 0;
	private static final int centerTouch = 1;
	private static final int resizeTouch = 2;
	private static final int rotateTouch = 3;

	/**
	 * rect, centre and sizes are in 800-unit space. widthSticker/heightSticker keep the decoded
	 * bitmap size so resizing can preserve its aspect ratio. rotation is in degrees about the
	 * centre.
	 */
	class StickerComp{
		Bitmap stickerBM;
		RectF rect;
		float centerX; // x center kordinat 
		float centerY; 
		float heightRect; // tinggi kotak
		float widthRect; // lebar kotak
		/**
		 * Finger angle captured at ACTION_DOWN on the rotate handle; ACTION_MOVE measures the drag
		 * as a change from this value.
		 */
		float rotationTouch = 0;
		/**
		 * Rotation committed at the end of the last rotate drag; each move sets rotation to this
		 * plus the drag delta, so successive drags add up.
		 */
		float lastRotation = 0;
		float rotation = 0;
		float widthSticker;
		float heightSticker;
	}

	public StickerView(Context context) {
		super(context);
		init();
	}

	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StickerView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	/**
	 * Forces a square of the smaller given size and sets scale to view pixels per art unit; for
	 * example, a 400-pixel view over an 800-unit art size gives 0.5.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int minW = MeasureSpec.getSize(widthMeasureSpec);
		int minH = MeasureSpec.getSize(heightMeasureSpec);
		int sizeV = Math.min(minW, minH);
		setMeasuredDimension(sizeV,sizeV);
		sizeView = sizeV;
		scale = sizeView / MainActivity.ART_SIZE;
	}
	/**
	 * Overlays depend on touchState: a frame in move and resize modes, centre guides only while
	 * resizing, delete and rotate handles only in move mode, and a circle with a line to the
	 * finger while rotating. All overlays use the unrotated rect, matching the hit tests in
	 * onTouchEvent.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.scale(scale, scale);
		drawSticker(canvas);
		if(selected > -1){
			StickerComp scSelected = listSticker.get(selected);
			if(touchState == centerTouch || touchState == resizeTouch){
				// draw rectangle frame
				Paint paintRect = new Paint();
				paintRect.setColor(Color.LTGRAY);
				paintRect.setStyle(Paint.Style.STROKE);
				paintRect.setAlpha(150);
				paintRect.setStrokeWidth(5);
				canvas.drawRect(scSelected.rect, paintRect);
			} 
			if(touchState == resizeTouch){
				Paint pResize = new Paint();
				pResize.setColor(Color.WHITE);
				pResize.setStrokeWidth(2);
				pResize.setAlpha(120);
				canvas.drawLine(scSelected.rect.left, scSelected.rect.top + (scSelected.heightRect/2) ,
						scSelected.rect.right,scSelected.rect.top + (scSelected.heightRect/2), pResize);
				canvas.drawLine(scSelected.rect.left + (scSelected.widthRect/2), scSelected.rect.top	,
						scSelected.rect.left + (scSelected.widthRect / 2), scSelected.rect.bottom, pResize);

			}


			if(touchState == resizeTouch || touchState == centerTouch){

				//draw resize icon
				canvas.drawBitmap(resizeIcon, 	
						scSelected.rect.left - (resizeIcon.getWidth()/2.0f),scSelected.rect.bottom - (resizeIcon.getHeight()/2.0f),
						null);

			} 
			if(touchState == centerTouch){
				//draw delete icon
				canvas.drawBitmap(delIcon, 
						scSelected.rect.left - (delIcon.getWidth()/2.0f),scSelected.rect.top - (delIcon.getHeight()/2.0f),
						null);
				//draw rotate icon
				canvas.drawBitmap(rotateIcon, 
						scSelected.rect.right - (rotateIcon.getWidth()/2.0f) ,scSelected.rect.bottom - (rotateIcon.getHeight()/2.0f),
						null);
			}
			if(touchState == rotateTouch){
				// draw rotate area
				Paint pRotate = new Paint();
				pRotate.setColor(Color.LTGRAY);
				pRotate.setStyle(Paint.Style.STROKE);
				pRotate.setStrokeWidth(5);
				pRotate.setAlpha(150);
				float radius = Math.min(scSelected.widthRect, scSelected.heightRect) / 2;
				canvas.drawCircle(scSelected.centerX,scSelected.centerY, radius, pRotate);

				// draw rotate line

				Paint pLine = new Paint();
				pLine.setColor(Color.WHITE);
				pLine.setStrokeWidth(2);
				pLine.setAlpha(120);
				canvas.drawLine(scSelected.centerX,scSelected.centerY, touchX,touchY, pLine);

				pLine.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(touchX, touchY, fWidth, pLine);

			}
			
		}

	}

	/**
	 * Draws from the last index down to 0, rotating each sticker about its centre; save/restore
	 * keeps one sticker's rotation out of the next. The selected sticker is skipped in its own
	 * slot and drawn after every pass instead, so it ends up above all the others.
	 */
	public void drawSticker(Canvas canvas){
		for(int i = listSticker.size() - 1 ; i > -1 ; i--){
			if(i != selected){
				StickerComp sc = listSticker.get(i);
				canvas.save();
				canvas.rotate(sc.rotation, sc.centerX, sc.centerY);
				canvas.drawBitmap(sc.stickerBM, null, sc.rect, null);
				canvas.restore();
			} 
			if(selected > -1){
				StickerComp scSelected = listSticker.get(selected);
				canvas.save();
				canvas.rotate(scSelected.rotation, scSelected.centerX, scSelected.centerY);
				canvas.drawBitmap(scSelected.stickerBM, null, scSelected.rect, null);
				canvas.restore();
			}

		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Converts view pixels to art units, the space that rect, the centre and fWidth all use.
		touchX = event.getX() / scale;
		touchY = event.getY() / scale;
		switch(action){
		case MotionEvent.ACTION_DOWN:
			selected = getSelectedSticker(touchX,touchY);
			if(selected > -1){
				StickerComp sc = listSticker.get(selected);
				moveX = touchX - sc.rect.left;
				moveY = touchY - sc.rect.top;
				// Handle tests run in this order on the unrotated corners: top-left deletes,
				// bottom-left resizes, bottom-right rotates, and only then does a touch inside
				// rect mean move. A touch that lands near the rect but in none of these zones
				// keeps the previous touchState.
				if( touchX >= sc.rect.left - fWidth && touchX <= sc.rect.left + fWidth &&
						touchY >= sc.rect.top - fWidth && touchY <= sc.rect.top + fWidth){
					// The pixels are freed before the entry leaves the list, and selected is reset
					// because its index no longer refers to this sticker.
					sc.stickerBM.recycle();
					sc.stickerBM = null;
					listSticker.remove(selected);
					selected = -1;
					touchState = outTouch;
				} else if( touchX >= sc.rect.left - fWidth && touchX <= sc.rect.left + fWidth &&
						touchY >= sc.rect.bottom - fWidth && touchY <= sc.rect.bottom + fWidth){
					touchState = resizeTouch;
					startX = touchX;
					startY = touchY;
					moveY = (touchY - sc.rect.bottom);
				} else if( touchX >= sc.rect.right- fWidth && touchX <= sc.rect.right + fWidth &&
						touchY >= sc.rect.bottom - fWidth && touchY <= sc.rect.bottom + fWidth) {
					touchState = rotateTouch;
					float tanA =  touchX - sc.centerX;
					float tanB = touchY - sc.centerY;
					// Angle from straight down using plain atan, with no quadrant correction.
					// Float division gives infinity rather than throwing when the finger is level
					// with the centre.
					sc.rotationTouch =(float)Math.toDegrees(Math.atan( tanA / tanB ));
				} else if(sc.rect.contains(touchX, touchY)){
					touchState = centerTouch;
				}
			} else {
				touchState = outTouch;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if(selected > -1){
				if(touchState == rotateTouch){
					StickerComp sc = listSticker.get(selected);
					sc.lastRotation = sc.rotation;
				}
				touchState = centerTouch;
			}else {
				touchState = outTouch;
			} 
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			if(selected > -1 ){
				StickerComp sc = listSticker.get(selected);
				if(touchState == centerTouch){
					sc.rect.left = (touchX - moveX);
					sc.rect.right = sc.rect.left + sc.widthRect;
					sc.rect.top = touchY - moveY;
					sc.rect.bottom = sc.rect.top + sc.heightRect;
					sc.centerX = sc.rect.left + (sc.widthRect/2);
					sc.centerY = sc.rect.top + (sc.heightRect/2);
				} else if( touchState ==  resizeTouch){
					// Whichever axis moved more since the drag began drives the resize, and the
					// other side follows the bitmap's aspect ratio about a fixed centre. Example:
					// widthSticker 200, heightSticker 100 and centerX 400, with the left edge
					// dragged to 250, give widthRect (400-250)*2 = 300 and heightRect 100*300/200
					// = 150.
					if(Math.abs(startX - touchX) > Math.abs(startY - touchY)){
						sc.rect.left = (touchX - moveX);
						sc.widthRect = (sc.centerX - sc.rect.left) * 2;
						sc.rect.right = sc.rect.left + sc.widthRect;
						
						sc.heightRect = sc.heightSticker * (sc.widthRect / sc.widthSticker);
						sc.rect.top = sc.centerY - (sc.heightRect/2);
						sc.rect.bottom = sc.rect.top + sc.heightRect;
					} else {
						// The bottom edge follows the finger and the height is mirrored about
						// centerY, so the top moves by the same amount in the opposite direction.
						sc.rect.bottom = touchY - moveY;
						sc.heightRect = (sc.rect.bottom - sc.centerY) * 2;
						sc.rect.top = sc.rect.bottom - sc.heightRect;
						
						sc.widthRect = sc.widthSticker * (sc.heightRect / sc.heightSticker);
						sc.rect.left = sc.centerX - (sc.widthRect/2);
						sc.rect.right = sc.rect.left + sc.widthRect;
					}
				} else if( touchState ==  rotateTouch){ 
					// A zero vertical offset is replaced by 1 to keep the division finite; the
					// exact level-and-right case is then set to 90 degrees just below.
					float tanToX = (touchX - sc.centerX) ;
					float tanToY = ((touchY - sc.centerY) != 0 ? (touchY - sc.centerY) : 1) ;
					float tanA = (float)Math.toDegrees(Math.atan( tanToX / tanToY ));
					// The finger angle is measured from straight down and grows through right
					// (90), up (180) and left (270), which is counter-clockwise on screen. The
					// change is negated because Canvas.rotate turns positive angles clockwise.
					// Below the centre the plain atan is kept, which is negative on the left.
					float dRotation = -(tanA - sc.rotationTouch);
					if(touchY == sc.centerY && touchX >= sc.centerX ){
						// 2 titik sejajar (jika sejajar sumbuy maka kemiringan sisi adalah 90)
						dRotation = -(90 - sc.rotationTouch);
					} else {
						if( touchY < sc.centerY && touchX >= sc.centerX){
							tanToX = (sc.centerY - touchY);
							tanToY = (touchX - sc.centerX);
							tanA = (float)Math.toDegrees(Math.atan( tanToX / tanToY ));
							dRotation = -((90 + tanA) - sc.rotationTouch);
						} else {
							if( touchX <= sc.centerX && touchY <= sc.centerY){
								tanToX = (sc.centerX - touchX);
								tanToY = (sc.centerY - touchY);
								tanA = (float)Math.toDegrees(Math.atan( tanToX / tanToY ));
								dRotation = -((180 + tanA) - sc.rotationTouch);
							}
						}

					}
					// One wrap keeps rotation in [0, 360) for sums between -360 and 720; for
					// example, lastRotation 350 plus dRotation 20 gives 10.
					if(sc.lastRotation + dRotation >= 360){
						sc.rotation = sc.lastRotation + dRotation - 360;
					}else if(sc.lastRotation + dRotation < 0 ){
						sc.rotation = sc.lastRotation + dRotation + 360;
					} else {
						sc.rotation = sc.lastRotation + dRotation;
					}	
				}
				invalidate();
			}
			break;

		}
		return true;
	}

	/**
	 * path is opened through AssetManager. The sticker appears only when the task finishes, and
	 * the dialog is dismissed only on success.
	 */
	public void addSticker(final String path,Dialog sticker_dialog){
		new taskAddSticker(sticker_dialog).execute(path);
	}
	
	class taskAddSticker extends AsyncTask<String, Void, StickerComp> {
		private InputStream is;
		private Dialog sticker_dialog;
		public taskAddSticker(Dialog sticker_dialog){
			this.sticker_dialog = sticker_dialog;
		}
		@Override
		protected StickerComp doInBackground(String... params) {
			AssetManager am = getContext().getResources().getAssets();

			StickerComp sc = new StickerComp();
			try {
				is = am.open(params[0]);
				sc.stickerBM = BitmapFactory.decodeStream(is);	
				sc.widthSticker = sc.stickerBM.getWidth();
				sc.heightSticker = sc.stickerBM.getHeight();
				sc.widthRect = sc.stickerBM.getWidth();
				sc.heightRect = sc.stickerBM.getHeight();
				// The sticker starts at its decoded pixel size, centred in art space. sizeView /
				// scale equals the art size once onMeasure has run; before that, sizeView 0 and
				// scale 1 would centre it on the origin.
				RectF r = new RectF();
				r.left = (sizeView / scale - sc.widthRect) / 2;
				r.right = r.left + sc.widthRect;
				r.top = (sizeView / scale - sc.stickerBM.getHeight()) / 2;
				r.bottom = r.top + sc.stickerBM.getHeight();
				sc.rect = r;
				sc.centerX = r.left + (sc.widthRect/2);
				sc.centerY = r.top + (sc.heightRect/2);
				is.close();
			} catch (IOException e) {
				// Returning null makes onPostExecute add nothing and leave the dialog open.
				e.printStackTrace();
				return null;
			}
			return sc;
		}
		@Override
		protected void onPostExecute(StickerComp result) {
			if(result != null){
				listSticker.add(result);
				invalidate();
				if(sticker_dialog != null){
					sticker_dialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * A touch within fWidth of the selected sticker's rect keeps it selected, so handles outside
	 * the rect can be grabbed. Otherwise the highest index whose rect contains the point wins, or
	 * -1 if none does.
	 */
	private int getSelectedSticker(float x,float y){
		int intTemp;
		if(selected > -1){
			RectF r = listSticker.get(selected).rect;
			if( x >= r.left - fWidth && x <= r.right + fWidth &&
					y >= r.top - fWidth && y <= r.bottom + fWidth){
				intTemp = selected;
			} else { 
				intTemp = -1;
				for(int i = listSticker.size() - 1 ; i > -1 ; i--){

					if(listSticker.get(i).rect.contains(x, y)){
						intTemp = i;
						break;
					}
				}
			}		
		} else {
			intTemp = -1;
			for(int i = listSticker.size() - 1 ; i > -1 ; i--){

				if(listSticker.get(i).rect.contains(x, y)){
					intTemp = i;
					break;
				}
			}
		}

		return intTemp;
	}

	private void init(){
		listSticker = new ArrayList<StickerComp>();
		Resources res = getContext().getResources();
		resizeIcon = BitmapFactory.decodeResource(res, R.drawable.resize_sticker);
		delIcon = BitmapFactory.decodeResource(res, R.drawable.del_sticker);
		rotateIcon = BitmapFactory.decodeResource(res, R.drawable.rotate_sticker);
	}
}
