/*
 * Drives the reader end to end under Robolectric. Each test has TestHost build a PDF, call the
 * module's openPdf and start the DocumentActivity that the module asked for. It then touches the
 * pager with made-up motion events or calls the activity and adapter directly. Looper time is run
 * through TestHost.idle so that posted page loads finish before anything is checked. Views are
 * found through the pager by item tag and page view id, and the checks look at page numbers,
 * bitmaps, pixels, search hits, dialogs, started intents and the reading-time records.
 */
package com.artifex.mupdf.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.artifex.mupdf.fitz.Quad;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import analytics.AnalyticsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets its own host activity and
	 * module.
	 */
	private final TestHost host = new TestHost();

	private static PageView view(DocumentActivity reader, int item, int id) {
		// Relies on the adapter tagging each item's view with its position; on the spread layout
		// the id picks one of that item's two page views.
		return reader.pager.findViewWithTag(item).findViewById(id);
	}

	// A finger put down at the first point and lifted at the last, moving through the others.
	private static void touch(View view, float... xy) {
		// Event times step by 20 ms a point because i goes up by two. A single point would send a
		// down with no up, so taps pass the same point twice.
		long t = SystemClock.uptimeMillis();
		int last = xy.length - 2;
		for (int i = 0; i <= last; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xy[i], xy[i + 1], 0));
		}
		// Runs the looper so that work posted by the gesture, such as a page load or a turn, is
		// done before the checks.
		TestHost.idle();
		// nothing draws here: two steps run a page turn to its end
		view.computeScroll();
		view.computeScroll();
	}

	@Test
	public void openPdfShowsThePageFittedToTheWidth() throws Exception {
		// loadData reads the reading-active flag, which stays false until the reader's onCreate
		// sets it.
		assertEquals(false, host.resolve(host.module::loadData));
		// Default qualifiers give a phone-sized screen, so there are no spreads and item 1 is page
		// 1.
		DocumentActivity reader = host.openPdf(TestHost.pdf(3, null), 1, "");
		assertEquals("show pdf complete", host.callback);
		assertEquals(1, reader.pager.getCurrentItem());
		PageView page = view(reader, 1, R.id.page_view);
		assertEquals(1, page.pageNumber);
		// Fitted to the width: the rendered bitmap is exactly as wide as the view.
		assertEquals(page.getWidth(), page.bitmap.getWidth());
		// A corner pixel falls in the blank page margin.
		assertEquals(Color.WHITE, page.bitmap.getPixel(2, 2));
		// Counts dark pixels across one row that runs through the text, so a page with no text
		// would fail.
		int ink = 0;
		// the text line stands 25 to 48 pixels from the top
		for (int x = 0; x < page.bitmap.getWidth(); x++)
			ink += Color.red(page.bitmap.getPixel(x, 40)) < 100 ? 1 : 0;
		assertTrue(ink > 10);
		// The title comes from the document information that TestHost.pdf writes.
		assertEquals("Magazine", reader.adapter.title);
		assertEquals(true, host.resolve(host.module::loadData));
	}

	@Test
	public void tapsTurnPagesAndToggleTheBarsAndDragsMoveATallPage() throws Exception {
		// Starts at item 1 so that a forward tap and two backward taps all have room.
		DocumentActivity reader = host.openPdf(TestHost.pdf(3, null), 1, "");
		int w = reader.pager.getWidth();
		// At x = w - 10, tap() works out at = (w - 10) / w, which is above 0.75, so it calls
		// goForward; the taps at x = 10 fall below 0.25 and go back: 2 to 1, then 1 to 0.
		touch(reader.pager, w - 10, 100, w - 10, 100);
		assertEquals(2, reader.pager.getCurrentItem());
		touch(reader.pager, 10, 100, 10, 100);
		touch(reader.pager, 10, 100, 10, 100);
		assertEquals(0, reader.pager.getCurrentItem());
		// A tap in the middle half toggles the action bar, hiding it the first time and showing it
		// the second.
		touch(reader.pager, w / 2, 100, w / 2, 100);
		assertFalse(reader.getActionBar().isShowing());
		touch(reader.pager, w / 2, 100, w / 2, 100);
		assertTrue(reader.getActionBar().isShowing());
		PageView page = view(reader, 0, R.id.page_view);
		// An upward drag of 280 pixels scrolls page 0 down past its bottom. scrollTo's clamp
		// leaves it at bitmap height minus view height.
		touch(reader.pager, w / 2, 300, w / 2, 200, w / 2, 20, w / 2, 20);
assertEquals(page.bitmap.getHeight() - page.getHeight(), page.getScrollY());
	}

	// Page 0 alone, then 1-2, 3-4, ...: every page shows once, for an even and an odd page count.
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletInLandscapeShowsSpreads() throws Exception {
		// Four and five pages cover both cases: a last spread holding one page and a last spread
		// holding two.
		for (int pages = 4; pages <= 5; pages++) {
			DocumentActivity reader = host.openPdf(TestHost.pdf(pages, null), 0, "");
			List<Integer> shown = new ArrayList<>();
			for (int item = 0; item < reader.adapter.getCount(); item++) {
				// Each item is made current and the looper run, so its pages are loaded before the
				// views are read.
				reader.pager.setCurrentItem(item, false);
				TestHost.idle();
				for (int id : new int[] {R.id.page_view1, R.id.page_view2}) {
					PageView page = view(reader, item, id);
					// A hidden half, such as the second view beside page 3 of four, adds nothing;
					// a visible view with no bitmap adds -1 and breaks the order check.
					if (page.getVisibility() == View.VISIBLE)
						shown.add(page.bitmap == null ? -1 : page.pageNumber);
				}
			}
			// For 4 pages the items hold [0], [1, 2] and [3], so the list must read 0, 1, 2, 3
			// with nothing left over.
			for (int n = 0; n < pages; n++)
				assertEquals(n, (int) shown.get(n));
			assertEquals(pages, shown.size());
		}
	}

	private static AlertDialog answer(String password, int button) {
		// The dialog's own view is the password field. The dialog returned afterwards is a new one
		// when the password is asked for again.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		dialog.getButton(button).performClick();
		TestHost.idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void passwordIsAskedUntilRightOrCancelled() throws Exception {
		// "secret" is the user password that the reader's dialog must be given.
		File pdf = TestHost.pdf(3, "secret");
		// While the document is locked the adapter has one item, so the move to page 2 only takes
		// effect after the unlock.
		DocumentActivity reader = host.openPdf(pdf, 2, "");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(reader.getString(R.string.dlog_password_title), shadowOf(dialog).getTitle());
		assertEquals(reader.getString(R.string.dlog_password_message), shadowOf(dialog).getMessage());
		// A wrong password brings up another dialog, this time with the retry message.
		dialog = answer("wrong", DialogInterface.BUTTON_POSITIVE);
		assertEquals(reader.getString(R.string.dlog_password_retry), shadowOf(dialog).getMessage());
		answer("secret", DialogInterface.BUTTON_POSITIVE);
		// The right password makes loadDocument set the real page count of 3, notify the pager and
		// call gotoPage(2).
		assertEquals(3, reader.adapter.getCount());
		assertEquals(2, reader.pager.getCurrentItem());
		// Walks from page 2 back to page 0 so that every page is loaded after the unlock.
		for (int item = 2; item >= 0; item--) {
			reader.pager.setCurrentItem(item, false);
			TestHost.idle();
			assertEquals(item, view(reader, item, R.id.page_view).pageNumber);
			assertTrue(view(reader, item, R.id.page_view).bitmap != null);
		}
		reader = host.openPdf(pdf, 0, "");
		// A second open of the same file, cancelled at the dialog, finishes the reader.
		answer("", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(reader.isFinishing());
	}

	@Test
	public void tappedLinkToAPageMovesThere() throws Exception {
		DocumentActivity reader = host.openPdf(TestHost.pdf(5, null, "#3"), 0, "");
		// the link box: 100-300 x 120-200 points, at 0.8 pixels a point
		touch(reader.pager, 160, 128, 160, 128);
		// In pixels the box spans 80-240 x 96-160, so the tap at (160, 128) lands inside it. The
		// link has no URI, so tap() calls the adapter's gotoPage(3).
		assertEquals(3, reader.pager.getCurrentItem());
	}

	@Test
	public void pagesLoadedAfterASearchNeedleMarkItsPlaces() throws Exception {
		DocumentActivity reader = host.openPdf(TestHost.pdf(3, null), 0, "");
		// Page 1 was loaded next to item 0 before any needle was set, so it has no hits.
		assertEquals(null, view(reader, 1, R.id.page_view).hits);
		reader.adapter.setSearchNeedle("WORD");
		// Moving to item 1 makes the pager load item 2, which is the first page loaded after the
		// needle was set. The uppercase needle still matches "word".
		reader.goForward();
		TestHost.idle();
		PageView page = view(reader, 2, R.id.page_view);
		assertEquals(1, page.hits.length);
		Quad hit = page.hits[0];
		// "word" stands after "Page 2 " on a 40 point line whose baseline is 60 points from the top
		assertTrue(hit.ul_x > 100 && hit.lr_x < 250 && hit.ul_y < 40 && hit.lr_y > 46 && hit.lr_y < 50);
		// Drawing the view paints hitPaint's half-transparent yellow over the page bitmap, which
		// sits at scroll 0.
		Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(drawn));
		int marked = drawn.getPixel((int) hit.ul_x + 1, (int) hit.ul_y + 1);
		// Over white, 0xFFEB3B at alpha 0x80 keeps red at 255 and brings blue down to about (0x3B
		// + 0xFF) / 2 = 157.
		assertTrue(Color.red(marked) > 200 && Color.blue(marked) < 200);
	}

	@Test
	public void eachPageLoadRecordsTheReadingTime() throws Exception {
		DocumentActivity reader = host.openPdf(TestHost.pdf(3, null), 0, "");
		// The list is static and grows with every load, so the test works from its size at this
		// point rather than from zero.
		int recorded = DocumentActivity.timestampCache.size();
		Timestamp running = DocumentActivity.timestamp;
		reader.goForward();
		TestHost.idle();
		assertEquals(recorded + 1, DocumentActivity.timestampCache.size());
		// The record that was running is moved into the list as the same object.
		assertEquals(running, DocumentActivity.timestampCache.get(recorded));
		// the record that page 2's load closes is the one that page 1's load started
		assertEquals(1, running.getPageNumber());
		assertEquals(2, DocumentActivity.timestamp.getPageNumber());
		// Both records carry the magazine name that the module passed for productName "A & B" and
		// productId "7".
		assertEquals("AandB_7", running.getMagazineName());
		assertEquals(running.getEndTimestamp() - running.getStartTimestamp(), running.getTimeDifference());
		assertEquals("AandB_7", DocumentActivity.timestamp.getMagazineName());
		// Each load starts a new record.
		assertTrue(DocumentActivity.timestamp != running);
	}

	@Test
	public void swipingCanBeTurnedOff() throws Exception {
		DocumentActivity reader = host.openPdf(TestHost.pdf(3, null), 0, "");
		// With swiping off, SwipePager's intercept and touch handlers both return false.
		reader.adapter.setViewPagerEnable(false);
		// A leftward drag of 280 pixels ending at x = 20, which with swiping on turns to the next
		// item.
		touch(reader.pager, 300, 200, 280, 200, 150, 200, 20, 200, 20, 200);
		assertEquals(0, reader.pager.getCurrentItem());
		reader.adapter.setViewPagerEnable(true);
		touch(reader.pager, 300, 200, 280, 200, 150, 200, 20, 200, 20, 200);
		assertEquals(1, reader.pager.getCurrentItem());
	}

	@Test
	public void aSizeChangeRedrawsThePage() throws Exception {
		DocumentActivity reader = host.openPdf(TestHost.pdf(3, null), 0, "");
		PageView page = view(reader, 0, R.id.page_view);
		// Laying the view out at a new size calls onSizeChanged and then the adapter. No idle runs
		// in between, so the re-render at width 200 finishes within layout.
		page.layout(0, 0, 200, 300);
		assertEquals(200, page.bitmap.getWidth());
	}

	// Web links post their analytics and open in a viewer; a YouTube link plays in the app instead, a Vimeo link too.
	@Test
	public void tappedWebLinksReachTheAnalyticsServerAndOpen() throws Exception {
		BlockingQueue<String> queries = new LinkedBlockingQueue<>();
		// Port 0 takes a free port, and every decoded query goes to the queue.
		HttpServer server = AnalyticsServer.start(0, queries::add);
		String[] links = {"https://example.com/a", "mailto:me@example.com", "https://www.youtube.com/watch?v=x", "https://vimeo.com/1"};
		// The serverURL points the module's analytics requests at this local server.
		DocumentActivity reader = host.openPdf(TestHost.pdf(1, null, links),
				0, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		String[] types = {"LinkTapped", "Mail", "Watch_Youtube"};
		Intent started = null;
		for (int i = 0; i < 3; i++) {
			// Link i spans pixels 96 + 80i to 160 + 80i from the top, so y = 128 + 80i hits the
			// middle of its box: 128, 208 and 288 for the first three.
			touch(reader.pager, 160, 128 + 80 * i, 160, 128 + 80 * i);
			// The request runs off the main thread. poll waits up to 10 s and returns null on a
			// timeout, which fails the check.
			String query = queries.poll(10, TimeUnit.SECONDS);
			assertEquals("userKey=key-1&guid=guid-1&pushToken=token&linkType=" + types[i] + "&productId=7&link=" + links[i], query);
			// one screen a tap
			started = shadowOf(reader).getNextStartedActivity();
			// The first two links start ACTION_VIEW on the link itself; the YouTube link starts a
			// named activity that has no action.
			assertEquals(i < 2 ? Intent.ACTION_VIEW : null, started.getAction());
			assertEquals(i < 2 ? links[i] : null, started.getDataString());
			assertEquals(null, shadowOf(reader).getNextStartedActivity());
		}
		// started holds the intent from the third tap, the YouTube one.
		assertEquals(YoutubeVideoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(links[2], started.getStringExtra("mUrl"));
		// The Vimeo link at y = 368; its analytics query is not checked.
		touch(reader.pager, 160, 128 + 80 * 3, 160, 128 + 80 * 3);
		Intent vimeo = shadowOf(reader).getNextStartedActivity();
		assertEquals(VimeoWebView.class.getName(), vimeo.getComponent().getClassName());
		VimeoWebView player = Robolectric.buildActivity(VimeoWebView.class, vimeo).setup().get();
		// setContentView put the WebView in as the only child of the content frame.
		WebView web = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(links[3], shadowOf(web).getLastLoadedUrl());
		// stop(0) shuts the server down without waiting for exchanges still running.
		server.stop(0);
	}
}
