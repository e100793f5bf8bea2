/*
 * Robolectric tests drive RetreiveFeedTask against a local address service, a silent socket and
 * direct onPostExecute calls, then check the shared preferences and broadcasts it leaves.
 * Overriding the AsyncTask executor makes background work inline; results reach onPostExecute only
 * when the main looper idles.
 */
package com.valrolin.aodplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.AddressService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private String get(String key) {
		return prefs.getString(key, null);
	}

	@Test
	public void launchStoresExternalAddressAndVendorAndBroadcastsThem() throws Exception {
		HttpServer service = AddressService.start(8080);
		// Must precede setupActivity, since onCreate starts the task; doInBackground then runs
		// inline while onPostExecute waits for the idle below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		service.stop(0);
		System.out.println(prefs.getAll());
		assertEquals("127.0.0.1", get("externalIP"));
		assertEquals("localhost", get("vendorName"));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("com.valrolin.android.GOT_EXTERNAL_IP", sent.get(0).getAction());
		assertEquals("no", sent.get(0).getStringExtra("com.valrolin.mywififree.isError"));
	}

	@Test
	public void failedFetchesAreStoredCountedAndOnlyTheFirstThreeBroadcast() throws Exception {
		// Accepts connections but never answers, so the fetch must give up by itself within the
		// nine-second wait.
		try (ServerSocket silent = new ServerSocket(8081)) {
			assertEquals("error", new RetreiveFeedTask(app).execute("http://localhost:8081/").get(9, TimeUnit.SECONDS));
		}
		// Set only now, so the first task ran on the real executor that get blocked on.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (int n = 0; n < 3; n++)
			new RetreiveFeedTask(app).execute("http://localhost:1/");
		// Delivers queued results from all four failed tasks, giving sentNumber 4 but three
		// broadcasts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", get("addressError"));
		assertEquals(4, prefs.getInt("sentNumber", 0));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(3, sent.size());
		for (Intent i : sent)
			assertEquals("com.valrolin.andoird.EXTERNAL_IP_ERROR", i.getAction());
	}

	@Test
	public void replyWithoutVendorKeepsAddressAndOverlongAddressIsAnError() {
		RetreiveFeedTask task = new RetreiveFeedTask(app);
		// Calls the result handler directly, skipping any fetch; a reply without a caret still
		// stores the address.
		task.onPostExecute("127.0.0.1");
		assertEquals("127.0.0.1", get("externalIP"));
		assertEquals("", get("vendorName"));
		// The part before the caret is sixteen characters, which clears externalIP.
		task.onPostExecute("1234567890123456^vendor");
		assertEquals("", get("externalIP"));
	}
}
