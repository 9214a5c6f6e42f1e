/*
 * Plays the host app's side for the tests. It builds a Robolectric activity that is set up and
 * resumed, a React context attached to it, and the module taken from the package the way the app
 * registers it. openPdf calls the module as the JavaScript side would, then launches the
 * DocumentActivity from the intent the module started on the host activity. resolve reads what a
 * module call hands its promise. pdf writes PDFs with text, links and an optional password through
 * PDFBox.
 */
package com.artifex.mupdf.mini;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.galdario.ac.ReactNativeEncryptPdfPackage;
import com.galdario.ac.ReactNativeMupdfModule;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.Consumer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.robolectric.Robolectric;

/** The React Native app's part in tests: a resumed host activity, the module as the package hands it, and PDFs. */
public class TestHost {
	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	public final ReactNativeMupdfModule module;
	public String callback;

	public TestHost() {
		ReactApplicationContext context = new ReactApplicationContext(activity);
		// Resuming the context makes the activity its current one, which the module needs in order
		// to start the reader from it.
		context.onHostResume(activity);
		// The package returns exactly one module.
		module = (ReactNativeMupdfModule) new ReactNativeEncryptPdfPackage().createNativeModules(context).get(0);
	}

	// What a module call resolves its promise with.
	public Object resolve(Consumer<Promise> call) {
		// A one-slot array lets the lambda store the value. The value is only seen if the call
		// resolves before returning; a rejection fails the test.
		Object[] value = {null};
		call.accept(new PromiseImpl(args -> value[0] = args[0], args -> fail("rejected")));
		return value[0];
	}

	// openPdf as the JS app calls it, then the reader that it asked for, laid out and drawn.
	public DocumentActivity openPdf(File pdf, int page, String serverURL) {
		// The product map, push token, guid and user key are what the analytics queries later
		// carry; the callback keeps the module's message, such as "show pdf complete".
		module.openPdf(pdf.getPath(), page, JavaOnlyMap.of("productName", "A & B", "productId", "7"), "token", "guid-1",
				"key-1", serverURL, args -> callback = (String) args[0]);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		DocumentActivity reader = Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
		// Lets the first page renders posted to the main looper run.
		idle();
		return reader;
	}

	public static void idle() {
		// Runs every task due within the next second of looper time, delayed ones included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	// A PDF of 400 x 800 point pages, each with "Page n word" at its top; page 0 holds one link a
	// target below that text, "#n" a link to page n.
	public static File pdf(int pages, String password, String... links) throws IOException {
		File file = File.createTempFile("doc", ".pdf");
		file.deleteOnExit();
		try (PDDocument doc = new PDDocument()) {
			doc.getDocumentInformation().setTitle("Magazine");
			for (int n = 0; n < pages; n++) {
				PDPage page = new PDPage(new PDRectangle(400, 800));
				doc.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
					content.beginText();
					content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 40);
					// PDF coordinates start at the bottom-left, so a baseline at 740 is 60 points
					// from the top of an 800-point page.
					content.newLineAtOffset(20, 740);
					content.showText("Page " + n + " word");
					content.endText();
				}
			}
			for (int i = 0; i < links.length; i++) {
				PDAnnotationLink link = new PDAnnotationLink();
				// The rectangle is x, y, width, height from the bottom: link i covers x 100-300
				// and 120 + 100i to 200 + 100i from the top.
				link.setRectangle(new PDRectangle(100, 600 - 100 * i, 200, 80));
				if (links[i].startsWith("#")) {
					PDPageFitDestination dest = new PDPageFitDestination();
					// "#n" needs n below pages, or there is no page to point at.
					dest.setPage(doc.getPage(Integer.parseInt(links[i].substring(1))));
					link.setDestination(dest);
				} else {
					PDActionURI action = new PDActionURI();
					action.setURI(links[i]);
					link.setAction(action);
				}
				doc.getPage(0).getAnnotations().add(link);
			}
			if (password != null)
				doc.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
			doc.save(file);
		}
		return file;
	}
}
