/*
 * Checks the module's calls apart from the reader, each made through TestHost's module and read
 * back with resolve. It covers what the package registers, values read from shared preferences,
 * the reading-active flag, offline data kept in a folder, JSON conversion into a map, the log mail
 * and the in-app video player. State lives in SharedPreferences files and the app's files
 * directory, so each test writes what it needs before calling the module.
 */
package com.galdario.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.artifex.mupdf.mini.TestHost;
import com.artifex.mupdf.mini.YoutubeVideoActivity;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {
	private final TestHost host = new TestHost();
	private final ReactNativeMupdfModule module = host.module;

	@Test
	public void packageHandsTheHostOneModuleAndNoViews() {
		ReactApplicationContext context = new ReactApplicationContext(host.activity);
		List<NativeModule> modules = new ReactNativeEncryptPdfPackage().createNativeModules(context);
		assertEquals(1, modules.size());
		// The name under which the JavaScript side finds the module.
		assertEquals("ReactNativeMupdfModule", modules.get(0).getName());
		assertTrue(new ReactNativeEncryptPdfPackage().createViewManagers(context).isEmpty());
	}

	@Test
	public void storedSignInGuidAndPushTokenResolve() {
		// With nothing stored, the results are false and two empty strings.
		assertEquals(false, host.resolve(module::getOldUserSignInStatus));
		assertEquals("", host.resolve(module::getGUID));
		assertEquals("", host.resolve(module::getPushToken));
		// An isLogin of 2 still reads as signed out; only the 1 written next reads as signed in.
		host.activity.getSharedPreferences("com.galdario.ac", 0).edit().putInt("isLogin", 2).commit();
		assertEquals(false, host.resolve(module::getOldUserSignInStatus));
		host.activity.getSharedPreferences("com.galdario.ac", 0).edit().putInt("isLogin", 1).commit();
		host.activity.getSharedPreferences("OneComAppPrefs", 0).edit().putString("guid", "g-1").commit();
		host.activity.getSharedPreferences("PushToken", 0).edit().putString("pushToken", "t-1").commit();
		assertEquals(true, host.resolve(module::getOldUserSignInStatus));
		assertEquals("g-1", host.resolve(module::getGUID));
		assertEquals("t-1", host.resolve(module::getPushToken));
	}

	@Test
	public void setPDFReadingActiveStatusClearsTheFlag() {
		// Sets the flag directly, as the reader's onCreate would.
		host.activity.getSharedPreferences("ReaderDocument", Context.MODE_PRIVATE).edit().putBoolean("isPDFReadingActive", true).commit();
		assertEquals(true, host.resolve(module::loadData));
		// with no activity attached, as when the app is in the background
		ReactNativeMupdfModule background = new ReactNativeMupdfModule(new ReactApplicationContext(host.activity.getApplication()));
		assertEquals(true, host.resolve(background::loadData));
		// setPDFReadingActiveStatus resolves true and clears the flag, so the next loadData gives
		// false.
		assertEquals(true, host.resolve(module::setPDFReadingActiveStatus));
		assertEquals(false, host.resolve(module::loadData));
	}

	@Test
	public void offlineDataComesBackAndAFolderWithoutItGivesEmpty() {
		String folder = host.activity.getFilesDir().getPath();
		// The same string comes back from the folder it was saved in. The cache folder holds no
		// saved data, so it gives "".
		module.saveDataAsOfflineForPhone("[{\"a\":\"1\"}]", folder);
		assertEquals("[{\"a\":\"1\"}]", host.resolve(promise -> module.getOfflineDataForPhone(folder, promise)));
		assertEquals("", host.resolve(promise -> module.getOfflineDataForPhone(host.activity.getCacheDir().getPath(), promise)));
	}

	@Test
	public void convertToHashMapKeepsWhatWasReadBeforeAnError() {
		// Every object in the array is merged into one map.
		assertEquals(Map.of("a", "1", "b", "2"), module.convertToHashMap("[{\"a\":\"1\"},{\"b\":\"2\"}]"));
		// A bad second element keeps the entries read before it and throws nothing out of the
		// call.
		assertEquals(Map.of("a", "1"), module.convertToHashMap("[{\"a\":\"1\"},oops]"));
	}

	@Test
	public void sendLogsOffersAMailWithTheLogAttached() throws Exception {
		File log = new File(host.activity.getFilesDir(), "app.log");
		Files.writeString(log.toPath(), "log");
		// The version string becomes the mail text, and the device name starts the subject.
		module.sendLogs(log.getPath(), "1.2", "phone");
		Intent chooser = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The log is attached as a content URI under the logs path rather than as a file path.
		assertEquals(Uri.parse("content://com.galdario.ac/logs/app.log"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("1.2", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("phone - Logs Attachment", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void playYoutubeVideoPlaysTheUrlInTheApp() {
		module.playYoutubeVideo("https://www.youtube.com/watch?v=x");
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		YoutubeVideoActivity player = Robolectric.buildActivity(YoutubeVideoActivity.class, intent).setup().get();
		// The player activity's only child of the content frame is its WebView.
		WebView web = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		// The URL reaches the WebView unchanged through the mUrl extra.
		assertEquals("https://www.youtube.com/watch?v=x", shadowOf(web).getLastLoadedUrl());
	}
}
