package com.artifex.mupdf.mini;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.artifex.mupdf.fitz.Link;
import com.artifex.mupdf.fitz.Quad;

/**
 * Shows one rendered page: it can be dragged when it is larger than the view, marks the search
 * hits, and hands taps on links and page edges to the adapter.
 */
public class PageView extends View {
	CustomPagerAdapter actionListener;
	int pageNumber;
	Bitmap bitmap;
	Link[] links;
	Quad[] hits;
	boolean error;
	private final Paint hitPaint = new Paint();
	private final GestureDetector detector;

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Alpha 0x80 lets the text under a hit show through.
		hitPaint.setColor(0x80FFEB3B);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down keeps the rest of the gesture coming to this view.
				return true;
			}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// scrollBy goes through the scrollTo below, so drags stop at the page edges.
				scrollBy((int) dx, (int) dy);
				return true;
			}
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				tap(e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setActionListener(CustomPagerAdapter actionListener) {
		this.actionListener = actionListener;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setBitmap(Bitmap bitmap, boolean wentBack, Link[] links, Quad[] hits) {
		this.bitmap = bitmap;
		this.links = links;
		this.hits = hits;
		error = false;
		// a page reached by going back shows its end
		scrollTo(0, wentBack ? bitmap.getHeight() : 0);
		invalidate();
	}

	public void setError() {
		bitmap = null;
		error = true;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// setActionListener has to come before the first layout, as a null listener throws here.
		actionListener.onPageViewSizeChanged(w, h, this, pageNumber);
	}

	// A page larger than the view moves within its own edges only.
	@Override
	public void scrollTo(int x, int y) {
		// A 1000-pixel-high bitmap in a 600-pixel view gives maxY 400; a bitmap no larger than the
		// view gives 0.
		int maxX = bitmap == null ? 0 : Math.max(0, bitmap.getWidth() - getWidth());
		int maxY = bitmap == null ? 0 : Math.max(0, bitmap.getHeight() - getHeight());
		super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	// A link takes the tap; elsewhere the left and right quarters of the item turn the page and the middle toggles the bars.
	private void tap(float x, float y) {
		if (links != null)
			for (Link link : links)
				if (link.bounds.contains(x + getScrollX(), y + getScrollY())) {
					if (link.uri == null)
						actionListener.gotoPage(link.page);
					else if (link.uri.contains("vimeo"))
						actionListener.playVimeoVideo(link.uri);
					else
						actionListener.gotoURI(link.uri);
					return;
				}
		// getLeft places a spread's right half within the whole item: a 300-pixel tap on the half
		// at 400 in an 800-pixel parent gives 0.875, forward.
		float at = (x + getLeft()) / ((View) getParent()).getWidth();
		if (at < 0.25f)
			actionListener.goBackward();
		else if (at > 0.75f)
			actionListener.goForward();
		else
			actionListener.toggleUI();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (error)
			canvas.drawColor(0xFFB00020);
		// setError nulls the bitmap, so an error draws only the color.
		if (bitmap == null)
			return;
		// The canvas already carries the scroll, so bitmap and hits are drawn at their own
		// coordinates.
		canvas.drawBitmap(bitmap, 0, 0, null);
		if (hits != null)
			for (Quad quad : hits)
				canvas.drawRect(quad.ul_x, quad.ul_y, quad.lr_x, quad.lr_y, hitPaint);
	}
}
