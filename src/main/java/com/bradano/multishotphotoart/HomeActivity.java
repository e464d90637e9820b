/*
 * Start screen with two buttons that both go through open(). open() starts the chosen activity
 * only when HelperUI.getSDCardWarning returns false. The home tests show that with storage
 * unmounted a warning dialog appears and nothing is started.
 */
package com.bradano.multishotphotoart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The start: opens the create-new screen or the collection, each only while external storage is
 * mounted.
 */
public class HomeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		findViewById(R.id.createNewBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(CreateNewActivity.class);
			}
		});
		findViewById(R.id.collectionBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(CollectionActivity.class);
			}
		});
	}
	
	private void open(Class<?> screen) {
		if (!HelperUI.getSDCardWarning(this)) startActivity(new Intent(this, screen));
	}
}
