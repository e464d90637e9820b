package com.bradano.multishotphotoart;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bradano.multishotphotoart.crop.CropActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks a frame and gets a photo from the gallery or camera. The photo goes through CropActivity,
 * and the crop result is handed to MainActivity before this screen finishes.
 */
public class CreateNewActivity extends Activity {
	
	// request activity for result code
	/** request code to select photo from gallery */
	private static final int REQ_GALLERY = 1;
	/** request code to take picture from camera */
	private static final int REQ_CAMERA = 2;
	/** request code to crop the picked photo */
	private static final int REQ_CROP = 3;
	// end request activity for result code
	
	private GridView frameGV;
	
	// to handle click event from gallery and camera
	private LinearLayout GalleryLL, CameraLL;
	
	
	// to hold variable
	/** this hold name of the selected frame/pattern in asset */
	private String frame = "01.png";
	
	/** file to hold photo from camera*/
	private File fileCam;
	// class adapter
	/** to display preview of thumbnail frame */
	private GridViewPicassoAdapter gridFrame;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_layout);
		// force to change layout
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// variable before load asset image
		frameGV = (GridView) findViewById(R.id.frameGridView);
		// gallery and camera onclick is LinearLayout (relative with camera/gallery icon)
		GalleryLL = (LinearLayout) findViewById(R.id.galleryClick);
		CameraLL = (LinearLayout) findViewById(R.id.cameraClick);
		// The camera output file goes to external storage when it is mounted, otherwise to the app
		// files dir. The capture URI below repeats the same check.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			fileCam = new File(Environment.getExternalStorageDirectory(), HelperUI.tmp_camera);
		} else {
			fileCam = new File(getFilesDir(), HelperUI.tmp_camera);
		}
		// get list frame in asset
		final ArrayList<String> list_frame = HelperUI.listAssetFiles("frame/thumb",this);
		// apply adapter for frame
		gridFrame = new GridViewPicassoAdapter(CreateNewActivity.this, R.layout.grid_item_layout, list_frame,true);
		// to define default selected position (0, first)
		gridFrame.selected = 0;
		frameGV.setAdapter(gridFrame);
		// end load asset image
		
		// set action on frame grid view item click
		frameGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// get selected frame
				frame = list_frame.get(position).replace("frame/thumb/", "");
				// update the selected grid (to define which position selected)
				gridFrame.selected = position;
				gridFrame.notifyDataSetChanged();
			}
		});
		
		// on click gallery
		// send intent to gallery to get a photo
		GalleryLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// to pick image from gallery
				final Intent picker = new Intent();
				picker.setType("image/*");
				picker.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(picker, getResources().getString(R.string.select_photo)), REQ_GALLERY);

			}
		});
		
		// on click camera
		// send intent to camera / cam app to take a photo
		CameraLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// delete previous temporary camera file if exist
				if (fileCam.exists()) {
					fileCam.delete();
				}
				// cam intent to ask cam to take picture
				final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// to handle error when no app can handle the camera intent
				try {
					String st = Environment.getExternalStorageState();
					Uri mImageCaptureUri;
					if (Environment.MEDIA_MOUNTED.equals(st)) {
						mImageCaptureUri = Uri.fromFile(fileCam);
					} else {
						// When storage is not mounted, the camera gets this content URI. The
						// result handler still reads fileCam.
						mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
					intent.putExtra("return-data", true);
					// to ask cam app to take picture
					startActivityForResult(intent, REQ_CAMERA);
				} catch (ActivityNotFoundException e) {
					// If no app handles the intent, the user sees nothing and only this log line
					// is written.
					Log.d(CreateNewActivity.class.getSimpleName(), "cannot take picture", e);
				}
			}
		});
		
		// check if savedInstance is not null (not the first time open activity)
		// then load variable value
		if (savedInstanceState != null) {
			frame = savedInstanceState.getString("frame");
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only frame is saved. fileCam is rebuilt in onCreate with the same fixed name, so a
		// camera result after recreation still finds its file.
		outState.putString("frame", frame);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode determines the calling intent
		// resultCode is the result of the intent, if not RESULT_OK means error (cancel, unpredictable error)
		// data determines the result
		if (resultCode == Activity.RESULT_OK) {
			// determine where the result come from
			switch (requestCode) {
				case REQ_GALLERY:
					// result from gallery activity
					// get photo uri picked from gallery
					Uri uriPhoto = data.getData();
					// then send the just picked photo to cropping activity
					Intent i_crop = new Intent(CreateNewActivity.this, CropActivity.class);
					// The frame is forwarded at every step so cropping and the main screen use the
					// same selection.
					i_crop.putExtra(MainActivity.id_frame, frame);
					i_crop.setData(uriPhoto);
					startActivityForResult(i_crop, REQ_CROP);
					break;
				case REQ_CAMERA:
					// result from camera activity
					Uri uri_cam = Uri.fromFile(fileCam);
					// almost the same with case picking photo from gallery method
					Intent in_crop = new Intent(CreateNewActivity.this, CropActivity.class);
					in_crop.putExtra(MainActivity.id_frame, frame);
					in_crop.setData(uri_cam);
					startActivityForResult(in_crop, REQ_CROP);
					break;
				// Any request code other than gallery or camera lands here; in this class that is
				// only REQ_CROP.
				default:
					// result from cropping activity
					// get the cropped photo uri
					// then send it to the main activity
					Uri uri_crop = data.getData();
					Intent i_main = new Intent(CreateNewActivity.this, MainActivity.class);
					i_main.putExtra(MainActivity.id_frame, frame);
					i_main.setData(uri_crop);
					startActivity(i_main);
					// Finishing removes this screen, so back from MainActivity does not return
					// here.
					finish();
					break;
			}
		}
	}
}
