package com.bradano.multishotphotoart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class CollectionActivity extends Activity {
	private GridView collectionGV;
	private RelativeLayout collection_layout;
	private ImageView coliv;
	private ImageButton close_colbtn, set_colbtn, share_colbtn, del_colbtn;
	
	private ArrayList<String> list_files;
	private GridViewPicassoAdapter gridCollection;
	private String selectFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_layout);
		// force to change layout
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// AD Mob
		AdView mAdView = (AdView) findViewById(R.id.collectionAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// End AD Mob
		
		// default setup
		collectionGV = (GridView) findViewById(R.id.collectionGridView);
		collection_layout = (RelativeLayout) findViewById(R.id.collectionLayoutView);
		coliv = (ImageView) findViewById(R.id.collectionIV);
		// button listener
		close_colbtn = (ImageButton) findViewById(R.id.closeColBtn);
		close_colbtn.setOnClickListener(clickClose);
		set_colbtn = (ImageButton) findViewById(R.id.setAsColBtn);
		set_colbtn.setOnClickListener(clickSetAs);
		share_colbtn = (ImageButton) findViewById(R.id.shareColBtn);
		share_colbtn.setOnClickListener(clickShare);
		del_colbtn = (ImageButton) findViewById(R.id.delColBtn);
		del_colbtn.setOnClickListener(clickDel);
		
		// Only bare file names are kept. Every use rebuilds the path under folder_save in external
		// storage.
		list_files = getListItem();
		// get the grid view
		collectionGV = (GridView) findViewById(R.id.collectionGridView);
		// apply adapter
		gridCollection = new GridViewPicassoAdapter(CollectionActivity.this, R.layout.grid_item_big,
				list_files, false);
		collectionGV.setAdapter(gridCollection);
		// set action on item click
		collectionGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while the detail layout is open, so selectFile changes only
				// while nothing is shown.
				if (collection_layout.getVisibility()==View.GONE) {
					collection_layout.setVisibility(View.VISIBLE);
					// selectFile is what the set-as, share and delete buttons act on. It stays
					// null until an item is tapped.
					selectFile = list_files.get(position);
					File fileSelect = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save +"/"+selectFile);
					Picasso.with(CollectionActivity.this).load(fileSelect).into(coliv);
				}
				
			}
		});
	}
	
	
	/**
	 * Return array of list files from the HelperUI.folder_save folder in the 
	 * external storage that end with .jpg
	 * 
	 * @return list of files
	 * */
	private ArrayList<String> getListItem() {
		ArrayList<String> list_item = new ArrayList<String>();
		File folder = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save);
		File[] files = folder.listFiles();
		if (files == null) {
			// folder missing or unreadable
			return list_item;
		}
		for (int i = 0; i < files.length; i++) {
			// The match ignores case, so "IMG.JPG" is listed too. Other formats never appear.
			if (files[i].getName().toLowerCase().endsWith(".jpg")) {
				list_item.add(files[i].getName());
			}
		}
		return list_item;
	}
	
	/**
	 * Close image detail layout
	 * */
	private View.OnClickListener clickClose = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			collection_layout.setVisibility(View.GONE);
		}
	};
	/**
	 * Click set as button, call method setAs
	 * @see setAs(String)
	 * */
	private View.OnClickListener clickSetAs = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setAs(selectFile);
		}
	};
	/**
	 * click the share button, call method shareImage 
	 * @see shareImage(String)
	 * */
	private View.OnClickListener clickShare = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			shareImage(selectFile);
		}
	};
	/**
	 * click the delete button, call method delImage
	 * @see delImage(String)
	 * */
	private View.OnClickListener clickDel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			delImage(selectFile);
		}
	};
	/**
	 * Share / send the image.
	 * @param fileImage
	 *            file name that want to share
	 * */
	private void shareImage(String fileImage) {
		File f_share = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save+"/"+fileImage);
		Intent share_intent = new Intent(Intent.ACTION_SEND);
		share_intent.setType("image/*");
		Uri uri_share = Uri.fromFile(f_share);
		share_intent.putExtra(Intent.EXTRA_STREAM, uri_share);
		String share_text = getResources().getString(R.string.share) + " " + fileImage;
		startActivity(Intent.createChooser(share_intent, share_text));
	}
	/**
	 * 
	 * Set image as (e.g. wallpaper) through an attach data chooser.
	 * It is like share action 
	 * */
	private void setAs(String fileImage) {
		File f_set = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save+"/"+fileImage);
		Intent set_intent = new Intent(Intent.ACTION_ATTACH_DATA);
		set_intent.addCategory(Intent.CATEGORY_DEFAULT);
		Uri uri_set = Uri.fromFile(f_set);
		set_intent.setDataAndType(uri_set, "image/*");
		set_intent.putExtra("mimeType", "image/*");
		String text_set = getResources().getString(R.string.set_as);
		startActivity(Intent.createChooser(set_intent, text_set));
	}
	
	/**
	 * 
	 * Delete the image, when user click delete, a warning dialog will be
	 * displayed, press yes to delete the image.
	 *
	 * @param fileImage
	 *            file name that want to delete
	 * */
	private void delImage(final String fileImage) {
		// a warning dialog will appear
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.delete_picture) + " " + fileImage + "?");
		builder.setCancelable(true);
		builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// File treats a child starting with "/" as relative to the parent, so this is the
				// same path the other methods build.
				File f_img = new File(Environment.getExternalStorageDirectory(), "/" + HelperUI.folder_save+"/"+fileImage);
				// On failure the grid and the detail view are left as they are.
				boolean isDel = f_img.delete();
				if (isDel) {
					// The adapter keeps the list it was built with, so this also removes the name
					// from list_files. Tap positions then still match the file names.
					gridCollection.remove(fileImage);
					collection_layout.setVisibility(View.GONE);
					// show message delete ok
					Toast.makeText(CollectionActivity.this, R.string.file_deleted, Toast.LENGTH_SHORT).show();
				} else {
					// show message delete no
					Toast.makeText(CollectionActivity.this, R.string.file_not_deleted, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// A null listener means "No" only dismisses the dialog.
		builder.setNegativeButton(getResources().getString(R.string.no), null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// if image detail layout is visible, set invisible only
		if (collection_layout.getVisibility()==View.VISIBLE) {
			collection_layout.setVisibility(View.GONE);
		} else {
			// else go back to previous layout
			super.onBackPressed();
		}
	}
}
