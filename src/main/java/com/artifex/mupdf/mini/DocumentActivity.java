package com.artifex.mupdf.mini;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.artifex.mupdf.fitz.Document;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the magazine's PDF in a pager: one page an item, or two-page spreads on a tablet in
 * landscape, and records the reading time of each page.
 */
public class DocumentActivity extends Activity implements PageRender {
	//reading time of the page being read, and of the pages read before it
	public static Timestamp timestamp;
	/**
	 * Static, so it outlives this activity and keeps the records of earlier readers; tests compare
	 * sizes against a baseline.
	 */
	public static List<Timestamp> timestampCache = new ArrayList<>();
	SwipePager pager;
	CustomPagerAdapter adapter;
	private boolean spreads;
	private boolean locked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra("file");
		final int pageNo = intent.getIntExtra("pageno", 0);
		Configuration config = getResources().getConfiguration();
		// The smallest width ignores orientation, so a tablet stays a tablet when turned.
		String device = config.smallestScreenWidthDp >= 600 ? "tablet" : "phone";
		spreads = device.equals("tablet") && config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		Document document = Document.openDocument(path);
		// A protected document is counted once the adapter has its password.
		locked = document.needsPassword();
		pager = new SwipePager(this);
		adapter = new CustomPagerAdapter(this, this, locked ? 1 : document.countPages(), path, device, this,
				spreads ? R.layout.spread : R.layout.page) {
			// the pager counts the document's pages once the adapter has opened it
			@Override
			protected void loadDocument(PageView pageView, int pageNumber) {
				// Runs for every page load, so the pager count follows the unlocked document.
				setPageCount(doc.countPages());
				super.loadDocument(pageView, pageNumber);
				if (locked) {
					// Cleared first so the refresh and jump below happen only once.
					locked = false;
					notifyDataSetChanged();
					// The gotoPage in onCreate met a one-item pager, which ViewPager clamps to
					// item 0, so the jump is repeated with all pages counted.
					DocumentActivity.this.gotoPage(pageNo);
				}
			}
		};
		adapter.setMagName(intent.getStringExtra("magName"));
		adapter.setMagId(intent.getStringExtra("magId"));
		adapter.setPushToken(intent.getStringExtra("pushToken"));
		adapter.setGuid(intent.getStringExtra("guid"));
		adapter.setUserKey(intent.getStringExtra("userKey"));
		adapter.setServerURL(intent.getStringExtra("serverURL"));
		pager.setAdapter(adapter);
		setContentView(pager);
		getActionBar().setTitle(adapter.getMagName());
		gotoPage(pageNo);
		// The module's loadData reports this flag and setPDFReadingActiveStatus clears it (see
		// ModuleTest).
		getSharedPreferences("ReaderDocument", Context.MODE_PRIVATE).edit().putBoolean("isPDFReadingActive", true).apply();
	}

	//page 0 stands alone in a spread, then pages 1-2, 3-4, ...
	@Override
	public void gotoPage(int pageNumber) {
		// Page 4 gives (4 + 1) / 2 = item 2, the spread of pages 3-4; page 0 gives item 0.
		pager.setCurrentItem(spreads ? (pageNumber + 1) / 2 : pageNumber, false);
	}

	public void toggleUI() {
		ActionBar actionBar = getActionBar();
		if (actionBar.isShowing())
			actionBar.hide();
		else
			actionBar.show();
	}

	public void goBackward() {
		// ViewPager keeps the item within 0..count-1, so this does nothing on the first item.
		pager.setCurrentItem(pager.getCurrentItem() - 1);
	}

	public void goForward() {
		pager.setCurrentItem(pager.getCurrentItem() + 1);
	}

	public void setViewPagerEnable(boolean enable) {
		pager.swipe = enable;
	}

	//pager whose swiping between pages can be turned off
	static class SwipePager extends ViewPager {
		boolean swipe = true;

		SwipePager(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			// With swipe off the pager neither intercepts nor handles touches, so they reach the
			// page views and their taps still work.
			return swipe && super.onInterceptTouchEvent(event);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return swipe && super.onTouchEvent(event);
		}
	}
}
