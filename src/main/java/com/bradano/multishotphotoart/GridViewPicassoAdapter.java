package com.bradano.multishotphotoart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows file names as a grid, loaded from assets or from folder_save in external storage. The
 * selected position gets a gray background.
 */
public class GridViewPicassoAdapter extends ArrayAdapter {
	private Context context;
	private int layoutResourceId;
	/** data query */
	private ArrayList data = new ArrayList();
	/** determine whether load from external (file) or asset (internal) storage */
	private boolean isAsset = false;
	/** hold selected position to easier track */
	public int selected=-1;
	
	/**
	 * Construct method
	 * 
	 * @param context
	 *            current context
	 * @param layoutResourceId
	 *            layout resource id
	 * @param data
	 *            file names to display
	 * @param isAsset
	 *            load from asset or external storage
	 * */
	public GridViewPicassoAdapter(Context context, int layoutResourceId, ArrayList data,boolean isAsset) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		// The same list goes to super, so add or remove on the adapter also changes the caller's
		// list.
		this.data = data;
		this.isAsset=isAsset;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ImageView iv;
		if (convertView == null) {
			// The context must be an Activity or this cast throws.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			v = inflater.inflate(layoutResourceId, parent, false);
			// Any layout other than grid_item_layout must contain gridBigImageView.
			if (layoutResourceId==R.layout.grid_item_layout) iv=(ImageView) v.findViewById(R.id.gridImageView);
			else iv=(ImageView) v.findViewById(R.id.gridBigImageView);
			// The ImageView is cached in the tag so recycled views skip findViewById.
			v.setTag(iv);
		} else {
			iv = (ImageView) v.getTag();
		}
		// The background is set on every call because a recycled view keeps the previous
		// highlight.
		if (position==selected) iv.setBackgroundColor(Color.parseColor("#5f5f5f"));
		else iv.setBackgroundColor(Color.TRANSPARENT);
		String file_name = (String) data.get(position);
		if (isAsset) Picasso.with(context).load("file:///android_asset/" +file_name).into(iv);
		else {
			File f = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save+"/"+file_name);
			Picasso.with(context).load(f).into(iv);
		}
		return v;
	}
}
