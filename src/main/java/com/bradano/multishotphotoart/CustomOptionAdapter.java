/*
 * Renders each CustomOption as one TextView inflated from R.layout.custom_option, or reuses the
 * row the list passes back. Each row gets the option's title, text colour, typeface when one is
 * set, and its icon drawn at the left.
 */
package com.bradano.multishotphotoart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each {@link CustomOption} as its icon and title, in its colorText and font.
 */
public class CustomOptionAdapter extends ArrayAdapter<CustomOption> {
	public CustomOptionAdapter(Context context, ArrayList<CustomOption> list_co) {
		super(context, R.layout.custom_option, list_co);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		// The cast assumes the layout's root is a TextView. A recycled row keeps its old values,
		// so each property is set again below to overwrite the previous item's.
		if (tv == null) tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_option, parent, false);
		CustomOption co = getItem(position);
		tv.setText(co.title);
		tv.setTextColor(co.colorText);
		if (co.font != null) tv.setTypeface(co.font);
		tv.setCompoundDrawablesWithIntrinsicBounds(co.icon, null, null, null);
		return tv;
	}
}
