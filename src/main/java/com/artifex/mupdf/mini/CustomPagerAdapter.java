package com.artifex.mupdf.mini;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Link;
import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Quad;
import com.artifex.mupdf.fitz.android.AndroidDrawDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Class is used to create,display and show data/info(mostly related to page data) in mupdf view.
 */
public class CustomPagerAdapter extends PagerAdapter {
	/* PRIVATE CONSTANTS */
	private final String APP = "CustomPagerAdapter";
	/* PROTECTED VARIABLES */
	protected Document doc;
	protected String path;
	protected String mimetype;
	protected byte[] buffer;
	protected String title;
	protected float layoutW;
	protected float layoutH;
	protected float layoutEm;
	protected boolean fitPage;
	protected boolean hasLoaded;
	protected boolean isReflowable;
	protected String searchNeedle;
	protected boolean stopSearch;
	protected int canvasW;
	protected int canvasH;
	protected float displayDPI;
	protected boolean wentBack;
	public Link[] links;
	//bitmap for single page
	public Bitmap bitmap;
	public Quad[] hits;
	//renderer used to navigate to pages
	PageRender pageRender;
	/* PRIVATE VARIABLES */
	//current context of calling activity
	private Context mContext;
	private int pageCount;
	private DocumentActivity activity;
	//page number for nth position of landscape mode
	int currentPosition;
	//device and orientation
	String orientation, device;
	//resource layout id
	int resourceID;
	//history of visited pages
	Stack<Integer> history;
	/*
	Magazine name, id
	 */
	String magName, magId, pushToken, serverURL, guid, userKey;
	//progress Bar
	private ProgressBar progressBar;
	//queue of the analytics requests
	private RequestQueue requestQueue;
	//constructor
	public CustomPagerAdapter(Context context, DocumentActivity mActivity, int count, String mDocumentPath,
			String mDeviceType, PageRender pageHandlerRender, int id) {
		mContext = context;
		activity = mActivity;
		pageCount = count;
		path = mDocumentPath;
		device=mDeviceType;
		pageRender=pageHandlerRender;
		//layout id according to the device
		resourceID=id;
	}
	public String getMagName() {
		return magName;
	}
	public void setMagName(String magName) {
		this.magName = magName;
	}
	public String getMagId() {
		return magId;
	}
	public void setMagId(String magId) {
		this.magId = magId;
	}
	public String getPushToken() {
		return pushToken;
	}
	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}
	public String getServerURL() {
		return serverURL;
	}
	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getUserKey() {
		return userKey;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	//set current page count
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	//setter for PageRender
	public void setPageRender(PageRender pageRender) {
		this.pageRender = pageRender;
	}
	// view holder for the page views of one item
	static class ViewHolder {
		PageView pageView2;
		PageView pageView1;
		PageView pageView;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The inflated view itself is the key object returned by instantiateItem.
		return view == object;
	}
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager destroy and re-instantiate every item on
		// notifyDataSetChanged, so page numbers and spreads are rebuilt.
		return POSITION_NONE;
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return "Title";
	}
	/**
	 * Function is used to initialize,create view and set data in controls.
	 * @param container ViewGroup Container for view
	 * @param position int position
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.d(APP, "instantiateItem : " + position );
		// view holder for the page views of this item
		ViewHolder holder = new ViewHolder();
		System.out.println("ISLANDSCAPE : "+activity.getResources().getBoolean(R.bool.isLandscapeMode));
		//check is mode landscape or portrait
		if(activity.getResources().getBoolean(R.bool.isLandscapeMode))
		{
			orientation="landscape";
		}else{
			orientation="portrait";
		}
		Log.d("ORIENTATION : ", orientation);
		Log.d("DEVICE : ", device);
		// The runtime configuration decides the orientation and overrides the value taken from the
		// isLandscapeMode resource above.
		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			orientation="portrait";
		}
		else{
			orientation="landscape";
		}
		//initialize the stack
		history = new Stack<>();
		ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(resourceID, container, false);
		//set tag according to the position
		view.setTag(position);
		System.out.println("erirr phone===" + device + " ori==" + orientation);
		// Phones and any portrait screen get one page view per item. Only a tablet in landscape
		// builds the two-page spread below.
		if (device.equals("phone") || orientation.equals("portrait")) {
			try {

				System.out.println("erirr phone==="+position);
				Log.d(APP, "IF FOR PHONE : " + position);
				holder.pageView = view.findViewById(R.id.page_view);
				holder.pageView.setPageNumber(position);
				holder.pageView.setActionListener(this);
				container.addView(view);
			} catch (Exception ex) {
				System.out.println("error===" + ex.getMessage());
				ex.printStackTrace();
			}
		}
		if (device.equals("tablet") && orientation.equals("landscape")) {
			Log.d(APP, "IF FOR TAB : " + position );
			// The inflated view is detached here so that the single container.addView at the end
			// of this branch adds it once.
			if (container != null) {
				container.removeView(view);
			}
			//create view object of two pages and set data in the class
			holder.pageView1 = view.findViewById(R.id.page_view1);
			holder.pageView2 = view.findViewById(R.id.page_view2);
			// calculate position for landscape spread
			currentPosition = getLandscapePagePosition(position);
			System.out.println("currentpos==="+currentPosition);
			System.out.println("pageCount==="+pageCount);
			//check is document has 2 pages or more than 2
			if (pageCount == 2) {
				holder.pageView2.setVisibility(View.GONE);
				holder.pageView1.setPageNumber(position);
				holder.pageView1.setActionListener(this);
			} else {
				//check is page count even: then the last spread holds one page
				if (isEven(pageCount)) {
					System.out.println("pageCount==="+"even");
					if (currentPosition == 0) {
						System.out.println("pageCount==="+"even currentPosition == 0");
						holder.pageView2.setVisibility(View.GONE);
						holder.pageView1.setPageNumber(currentPosition);
						holder.pageView1.setActionListener(this);
					} else if (currentPosition == pageCount) {
						System.out.println("pageCount==="+"even currentPosition"+(currentPosition / 2+" "+(pageCount - 1)));
						holder.pageView2.setVisibility(View.GONE);
						holder.pageView1.setPageNumber(currentPosition - 1);
						holder.pageView1.setActionListener(this);
					} else {
						System.out.println("pageCount==="+"even currentPosition111 "+(currentPosition / 2+" "+(pageCount - 1)));

						holder.pageView2.setVisibility(View.VISIBLE);
						holder.pageView1.setPageNumber(currentPosition - 1);
						holder.pageView1.setActionListener(this);
						holder.pageView2.setPageNumber(currentPosition);
						holder.pageView2.setActionListener(this);
					}
				} else {
					System.out.println("pageCount==="+"odd currentPosition222=="+currentPosition);
					if (currentPosition == 0) {
						System.out.println("pageCount==="+"odd currentPosition111 =0");
						holder.pageView2.setVisibility(View.GONE);
						holder.pageView1.setPageNumber(currentPosition);
						holder.pageView1.setActionListener(this);
					} else {
						System.out.println("pageCount==="+"odd currentPosition111 ="+currentPosition);
						holder.pageView2.setVisibility(View.VISIBLE);
						holder.pageView1.setPageNumber(currentPosition - 1);
						holder.pageView1.setActionListener(this);
						holder.pageView2.setPageNumber(currentPosition);
						holder.pageView2.setActionListener(this);
						System.out.println("11111pageCount==="+"odd currentPosition111 ="+currentPosition);

					}
				}
			}
			//add view to the container
			container.addView(view);
		}
		return view;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public void toggleUI() {
		activity.toggleUI();
	}

	public void goBackward() {
		activity.goBackward();
	}

	public void goForward() {
		activity.goForward();
	}

	/**
	 * The number of views available: a tablet in landscape shows page 0 alone, then two pages a view.
	 */
	@Override
	public int getCount() {
		if (device.equals("tablet") && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			return pageCount / 2 + 1;
		return pageCount;
	}

	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}
	/**
	 * Function is called when change in pdf view.
	 * @param canvasW - canvas width
	 * @param canvasH - canvas height
	 * @param pageView - page view object
	 * @param pageNumber - page number for current page
	 */
	public void onPageViewSizeChanged(int canvasW, int canvasH, PageView pageView, int pageNumber) {
		this.canvasW = canvasW;
		this.canvasH = canvasH;
		// This converts canvas pixels to layout points at 72 per inch. For example, a 1080 px
		// width at 480 dpi gives 162 points.
		layoutW = canvasW * 72 / displayDPI;
		layoutH = canvasH * 72 / displayDPI;
		// Only the first size change opens the document. Later changes re-layout reflowable
		// documents, or just redraw fixed ones at the new size.
		if (!hasLoaded) {
			hasLoaded = true;
			openDocument(pageView, pageNumber);
		} else if (isReflowable)
			relayoutDocument(pageView, pageNumber);
		else
			loadPage(pageView, pageNumber);
	}

	protected void openDocument(PageView pageView, int pageNumber) {
		Log.i(APP, "open document");
		if (path != null) {
			doc = Document.openDocument(path);
		} else {
			doc = Document.openDocument(buffer, mimetype);
		}
		if (doc.needsPassword()) {
			askPassword(R.string.dlog_password_message, pageView, pageNumber);
		} else {
			loadDocument(pageView, pageNumber);
		}
		
	}

	protected void relayoutDocument(PageView pageView, int pageNumber) {
		try {
			// The bookmark is taken before layout so the same reading position can be found again
			// after the pages are reflowed.
			long mark = doc.makeBookmark(pageNumber);
			Log.i(APP, "relayout document");
			doc.layout(layoutW, layoutH, layoutEm);
			// A reflow can change the number of pages, so the count is refreshed, and the pager told
			// of a change, before the bookmark is resolved.
			int count = doc.countPages();
			if (pageCount != count) {
				pageCount = count;
				notifyDataSetChanged();
			}
			pageNumber = doc.findBookmark(mark);
		} catch (Throwable x) {
			throw x;
		}
		loadPage(pageView, pageNumber);
	}

	public void setSearchNeedle(String n) {
		searchNeedle = n;
	}

	protected void loadPage(PageView pageView, int pageNumber) {
		//this is for time stamp class to set start and end timestamp and other related data
		Log.d("load page",  "Load Page Called ");
		// Each page load closes the running timestamp record with its end time and duration,
		// caches it, and then starts a fresh record for this page, with its page number.
		long millis=System.currentTimeMillis();
		if ( DocumentActivity.timestamp != null) {
			long startTime = DocumentActivity.timestamp.getStartTimestamp();
			long timeDiff = millis -startTime;
			DocumentActivity.timestamp.setEndTimestamp(millis);
			DocumentActivity.timestamp.setTimeDifference(timeDiff);
			DocumentActivity.timestampCache.add(DocumentActivity.timestamp);
		}
		//set timestamp to null
		DocumentActivity.timestamp = null;
		DocumentActivity.timestamp = new Timestamp();
		DocumentActivity.timestamp.setStartTimestamp(System.currentTimeMillis());
		DocumentActivity.timestamp.setPageNumber(pageNumber);
		if(magName!=null)
		{
			// In the magazine name "&" becomes "and" and spaces are dropped. For example, "A & B"
			// with id 7 is stored as "AandB_7".
			String magazineName=magName.replaceAll("&", "and");
			magazineName=magazineName.replaceAll(" ", "");
			DocumentActivity.timestamp.setMagazineName(magazineName+"_"+magId);
		}
		System.out.println("magname==="+magName+"_"+magId);
		stopSearch = true;
		try {
			Log.i(APP, "load page " + pageNumber);
			Page page = doc.loadPage(pageNumber);
			Matrix ctm;
			Log.i(APP, "draw page " + pageNumber);

			// fitPage scales the whole page into the canvas. Otherwise the page width is fitted
			// and the height follows.
			if (fitPage)
				ctm = AndroidDrawDevice.fitPage(page, canvasW, canvasH);
			else
				ctm = AndroidDrawDevice.fitPageWidth(page, canvasW);
			bitmap = AndroidDrawDevice.drawPage(page, ctm);
			links = page.getLinks();
			// Link bounds are moved into bitmap coordinates with the same matrix as the drawing,
			// so taps line up with the rendered page.
			if (links != null)
				for (Link link : links)
					link.bounds.transform(ctm);
			hits = null;
			if (searchNeedle != null) {
				hits = page.search(searchNeedle);
				if (hits != null)
					for (Quad quad : hits)
						quad.transform(ctm);
			}
			// send bitmap to pageview for render
			if (bitmap != null)
				pageView.setBitmap(bitmap, wentBack, links, hits);
			else
				pageView.setError();
			// wentBack applies to one page load only and is cleared after it is passed on.
			wentBack = false;
		} catch (Throwable t) {
			t.printStackTrace();
			pageView.setError();
		}
	}

	protected void askPassword(int message, final PageView pageView, final int pageNumber) {
		final EditText passwordView = new EditText(activity);
		passwordView.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.dlog_password_title);
		builder.setMessage(message);
		builder.setView(passwordView);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				checkPassword(passwordView.getText().toString(), pageView, pageNumber);
			}
		});
		// Declining to enter a password closes the whole activity.
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		// Dismissing the dialog by back or outside tap also closes the activity.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	protected void checkPassword(String password, PageView pageView, int pageNumber) {
		Log.i(APP, "check password");
		if (doc.authenticatePassword(password)) {
			loadDocument(pageView, pageNumber);
		} else {
			// A wrong password reopens the dialog with the retry message. This repeats until the
			// password is accepted or the dialog is cancelled.
			askPassword(R.string.dlog_password_retry, pageView, pageNumber);
		}
	}

	protected void loadDocument(PageView pageView, int pageNumber) {
		try {
			Log.i(APP, "load document");
			String docTitle = doc.getMetaData(Document.META_INFO_TITLE);
			if (docTitle != null)
				title = docTitle;
			isReflowable = doc.isReflowable();
			if (isReflowable) {
				Log.i(APP, "layout document");
				doc.layout(layoutW, layoutH, layoutEm);
			}
		} catch (Throwable x) {
			// On failure the document reference is cleared before the error is rethrown.
			doc = null;
			throw x;
		}
		// out-of-range page numbers fall back to the first page
		if (pageNumber < 0 || pageNumber >= pageCount) {
			pageNumber = 0;
		}
		loadPage(pageView, pageNumber);
	}

	/**
	 *Function is called to go at certain page.
	 * @param pageNumber - page number to be navigate
	 */
	public void gotoPage(int pageNumber) {
		//check pageNumber is less than page count and not negative and add this number to stack
		if (pageNumber >= 0 && pageNumber < pageCount) {
			// Only in-range pages are pushed onto the history and handed to the renderer.
			history.push(pageNumber);
			pageRender.gotoPage(pageNumber);

		}
	}

	/**
	 *Function is called to play video.
	 * @param path - path of the video to be played
	 */
	public void playVimeoVideo(String path) {
		//calling vimeo player to play player with passed path
		Intent intent = new Intent(activity, VimeoWebView.class);
		intent.putExtra("path", path);
		activity.startActivity(intent);
	}
	/**
	 *Function is called when link is taped.
	 * @param uri - page link
	 */
	public void gotoURI(String uri) {
		Log.d("magzine id ", "mag id " +getServerURL());
		//check calling url and update analytics according to url (youtube and mail else linkTapped)
		if (uri.toLowerCase().contains("youtube")) {
			calUpdateAnaylytic("Watch_Youtube", uri);
		} else if (uri.toLowerCase().contains("mailto")) {
			calUpdateAnaylytic("Mail", uri);
		} else {
			calUpdateAnaylytic("LinkTapped", uri);
		}
		// This check is case-sensitive. A YouTube link plays in the app; any other link opens in
		// the generic view below.
		if (uri.contains("youtube")) {
			System.out.println("3youtube url==" + uri);
			Intent intent = new Intent(activity, YoutubeVideoActivity.class);
			intent.putExtra("mUrl", uri);
			activity.startActivity(intent);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// FLAG_ACTIVITY_NEW_DOCUMENT opens the target as its own task entry.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try {
			activity.startActivity(intent);
		} catch (Throwable t) {
			// If no activity can handle the URI, the failure is only logged.
			Log.e(APP, t.getMessage());
		}
	}
	//check number is even
	public boolean isEven(int num) {
		if (num % 2 == 0) {
			return true;
		} else {
			return false;
		}
	}
	//Get Landscape mode formatted page position
	public int getLandscapePagePosition(int position) {
		// A negative position changes nothing here and returns whatever currentPosition already
		// held.
		if (position == 0) {
			currentPosition = position;
		}
		if (position > 0) {
			currentPosition = 2 * position;
		}
		return currentPosition;
	}
	//flag to change view swipe or scrolling mood
	public void setViewPagerEnable(boolean b) {
		activity.setViewPagerEnable(b);
	}
	/** Posts the tapped link to the analytics service. */
	public void calUpdateAnaylytic(String type, String uri) {
		//make query string
		String url = serverURL + "updateAnalyticsLinks.php?userKey=" + userKey + "&guid=" +
				guid + "&pushToken=" + pushToken +"&linkType="+ type + "&productId=" + magId + "&link=" + Uri.encode(uri);
		// One request queue, made at the first analytics call, serves all of them.
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(mContext);
		//generate string request object
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Log.d("response  PAGE SESSION",  response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("TAG", String.valueOf(error.getMessage()));
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("Content-Type", "application/json;charset=UTF-8");
				return params;
			}
		};
		//set policy for request
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		//add string request to queue
		requestQueue.add(stringRequest);

	}
}
