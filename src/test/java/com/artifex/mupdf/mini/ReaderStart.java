package com.artifex.mupdf.mini;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the React Native app's part, openPdf on -Dpdf (a sample when none) at -Dpage,
 * on a screen of -Dqualifiers, with -DserverURL; writes target/reader.png of the reader's window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderStart {
	@Test
	public void start() throws Exception {
		// An empty value keeps Robolectric's default screen.
		RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", ""));
		String pdf = System.getProperty("pdf", "");
		TestHost host = new TestHost();
		// Without -Dpdf a five-page unprotected sample is generated.
		DocumentActivity reader = host.openPdf(pdf.isEmpty() ? TestHost.pdf(5, null) : new File(pdf),
				Integer.getInteger("page", 0), System.getProperty("serverURL", "http://127.0.0.1:8099/"));
		View window = reader.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		// FileOutputStream throws when target/ does not exist, so run from the project folder.
		try (FileOutputStream out = new FileOutputStream("target/reader.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(host.callback);
		System.out.println("pages: " + reader.adapter.doc.countPages());
	}
}
