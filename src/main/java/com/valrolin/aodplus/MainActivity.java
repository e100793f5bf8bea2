/*
 * Starts a RetreiveFeedTask on launch, giving it this activity and the feed_url resource.
 */
package com.valrolin.aodplus;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new RetreiveFeedTask(this).execute(getString(R.string.feed_url));
	}
}
