package com.bradano.multishotphotoart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.IOException;
import java.util.ArrayList;

public class HelperUI {
	
	public static final String interstitial_id = "ca-app-pub-0000000000000000/0000000000";
	
	/**
	 * The names are fixed, so each new capture or crop overwrites the previous temp file.
	 */
	public static final String tmp_camera = "tmp_exampledev_cam.jpg";
	public static final String tmp_crop = "tmp_exampledev_crop.jpg";
	/**
	 * Relative to the external storage root. The collection lists .jpg files here and rebuilds
	 * full paths from it.
	 */
	public static final String folder_save="exampledev multishot";
	
	/**
	 * To showed the warning dialog
	 * @param msg message that want to displayed.
	 * */
	public static void setWarningMessage(String msg,Context c) {
		AlertDialog.Builder warning=new AlertDialog.Builder(c);
		warning.setTitle(c.getResources().getString(R.string.warning));
		warning.setMessage(msg);
		warning.setCancelable(true);
		warning.setIcon(R.drawable.warning);
		warning.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alert_warning=warning.create();
		alert_warning.show();
	}
	
	/**
	 * To check SDCard state, if unmounted then showed the warning
	 * @return true if unmounted, otherwise return false
	 * */
	public static boolean getSDCardWarning(Context c) {
		boolean isNotMounted=false;
		String state = Environment.getExternalStorageState();
		// Any state other than MEDIA_MOUNTED counts as unmounted, including read-only.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			isNotMounted=true;
			String msg=c.getResources().getString(R.string.warning_sdcard);
			setWarningMessage(msg,c);
		}
		return isNotMounted;
	}
	
	/**
	 * List the file in specific asset folder.
	 * 
	 * @param folderPath
	 *            folder to get the items/files
	 * @return list of asset paths
	 * */
	
	public static ArrayList<String> listAssetFiles(String folderPath,Context c) {
		ArrayList<String> listF = new ArrayList<String>();
		AssetManager am = c.getResources().getAssets();
		String[] files;
		try {
			// Names from list are relative, so the folder is prefixed. On IOException the list
			// comes back empty.
			files = am.list(folderPath);
			for (int i = 0; i < files.length; i++) {
				listF.add(folderPath + "/" + files[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return listF;
	}
}
