/*
 * Shows one content item as an article in a WebView. The page shell is a bundled HTML asset, and
 * once it finishes loading, the WebView client injects the title and body, cross links, related
 * items, the stored rating and any video through JavaScript calls. The content object comes in
 * through a constructor or, after recreation, from the saved state as JSON. Buttons on the page
 * toggle a larger font through a script call, share the item, and add it to or remove it from a
 * bookmark store keyed by id. Pausing the fragment pauses video and reloads the page, which runs
 * the injection again.
 */
package nl.dalrolor.mobile.kpnservice.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.adobe.mobile.Analytics;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.activity.BaseFragment;
import nl.dalrolor.mobile.kpnservice.activity.MainActivity;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.ContentResult;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.PopularResult;
import nl.dalrolor.mobile.kpnservice.utils.BodyOnTouchListener;
import nl.dalrolor.mobile.kpnservice.utils.Helper;
import nl.dalrolor.mobile.kpnservice.utils.WebPageJSInterface;
import nl.dalrolor.mobile.kpnservice.utils.menu.MenuData;
import nl.dalrolor.mobile.kpnservice.utils.storage.KeyValueStorage;

/**
 * The system does not recreate a fragment with its constructor arguments, which is why onCreate
 * restores the content from the saved state.
 */
@SuppressLint("ValidFragment")
public class HtmlPageFragment extends BaseFragment {
	

	private static final String TAG = "HtmlPageFragment";
	private WebView mWebView;
	private MediaPlayer mPlayer;
	private VideoView mVideoView;
	/**
	 * Digits of the video id found by replaceVideoIfExist; when it is set, onPageFinished asks the
	 * page to insert a player for it.
	 */
	private String mVideoID;
	String mUrl;
	private String mTitle;
	private ToggleButton mFontSizeButton;
	private Button mShareButton;
	private ToggleButton mAddBookmarkButton;
	/**
	 * Bar that BodyOnTouchListener receives together with the bottom panel; the no-argument
	 * constructor takes it from MainActivity.
	 */
	private View mCrumbsWrapper;
	private FrameLayout mProgressBarLayout;
	private MyWebChromeClient mChromeClient;
	private View mFragmentView;
	int mPosition = 0;
	private ContentResult mContentResult;
	FrameLayout mRootView;

	public HtmlPageFragment(ContentResult contentResult) {
		mContentResult = contentResult;
	}

	@SuppressLint("ValidFragment")
	public HtmlPageFragment() {
		// The system calls this one on recreation, so the content is null here until onCreate
		// reads it back from the saved state.
		this(null, MainActivity.mCrumbsWrapper);
	}

	@SuppressLint("ValidFragment")
	public HtmlPageFragment(ContentResult contentResult, View v) {
		this(contentResult);
		mCrumbsWrapper = v;
	}

	@Override
	public void onBackCallBack() {
		super.onBackCallBack();
		if (mProgressBarLayout != null
				&& mProgressBarLayout.getVisibility() == View.VISIBLE) {
			mProgressBarLayout.setVisibility(View.GONE);
		}
		// Stops any load in progress, so the page does not keep loading after the progress overlay
		// is hidden.
		mWebView.stopLoading();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The progress overlay belongs to the activity layout, not to this fragment;
		// onPageFinished fades it out.
		mProgressBarLayout = (FrameLayout) activity
				.findViewById(R.id.progressBarContainer);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
		// A fragment the system recreated through the no-argument constructor reads its content back.
		if (mContentResult == null && savedInstanceState != null) {
			mContentResult = new Gson().fromJson(savedInstanceState.getString("content"), ContentResult.class);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return createHtmlMainLayout(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as JSON because onCreate rebuilds the content with Gson when the fragment is
		// recreated without it.
		outState.putString("content", new Gson().toJson(mContentResult));
		if (mWebView != null) {
			mWebView.saveState(outState);
		}
	}

	@Override
	public void onViewCreated(View view,
			@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mFragmentView = view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private View createHtmlMainLayout(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = (FrameLayout) inflater.inflate(R.layout.fragment_html_main,
				container, false);
		mWebView = (WebView) mRootView.findViewById(R.id.webView);
		mFontSizeButton = (ToggleButton) mRootView
				.findViewById(R.id.biggerFontBtn);
		mShareButton = (Button) mRootView.findViewById(R.id.shareBtn);
		mAddBookmarkButton = (ToggleButton) mRootView
				.findViewById(R.id.addToBookmarks);
		configureButtons();
		RelativeLayout bottomPanel = (RelativeLayout) mRootView
				.findViewById(R.id.bottomPanel);

		if (mCrumbsWrapper != null) {
			// Touches on the body go to a listener that also gets the crumbs bar and the bottom
			// panel; without a crumbs bar no listener is set.
			mWebView.setOnTouchListener(new BodyOnTouchListener(getActivity()
					.getApplicationContext(), mCrumbsWrapper, bottomPanel));
		}
		// If the content or its clicked parent is null, the title falls back to the activity's
		// title.
		try {
			mTitle = mContentResult.getClickedParent().getTitle();
			mTitle = mContentResult.getTitle();

		} catch (NullPointerException e) {
			mTitle = (mContentResult != null && mContentResult.getTitle() != null && isTitleCorrect(mContentResult
					.getTitle()) == true) ? mContentResult.getTitle() : "";
			mTitle = ((MainActivity)getActivity()).getmTitle().toString();
			Log.e("HTMLFRAGMENT", "ERROR");
		}
		
		try {
			// The body is the solution text with any video loader replaced, followed by the
			// cross-link list; the title is HTML-encoded, but the content is used as markup.
			String content = replaceVideoIfExist(mContentResult.getSolution());
			content +=  getCrossLinks();
			final String htmlBody = "<h1 class=\"title\">" + TextUtils.htmlEncode(mTitle) + "</h1>"
					+ "<div class=\"text\">" + content + "</div>";

			// Plugin state applies only below API 18, where the setting still exists.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			}
			mWebView.getSettings().setBuiltInZoomControls(false);
			mWebView.getSettings().setSupportZoom(false);
			mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().getJavaScriptEnabled();
			// The body is not loaded now: the client injects it after base.html has loaded, by
			// calling functions such as insertBodyHtml that the asset page must define.
			mWebView.setWebViewClient(new MyWebViewClient(htmlBody));

			mChromeClient = new MyWebChromeClient();
			mWebView.setWebChromeClient(mChromeClient);

			WebPageJSInterface jsInterface = new WebPageJSInterface(
					mContentResult);
			jsInterface.setActivity(getActivity());
			// Page scripts reach this object as window.Android.
			mWebView.addJavascriptInterface(jsInterface, "Android");
			mWebView.loadUrl("file:///android_asset/base.html");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is detached from the layout before destroy is called.
		if (mWebView != null && mRootView != null) {
			mRootView.removeView(mWebView);
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}

	/**
	 * Returns an HTML list with one item per cross-navigation link, with both url and title
	 * HTML-encoded. Returns an empty string when there are no links or when the package checked
	 * below is not installed.
	 */
	public String getCrossLinks() {
		String returnValue = "";
		if (mContentResult != null && mContentResult.getCrossNavsList() != null
				&& mContentResult.getCrossNavsList().size() > 0) {
			PackageManager packageManager = getActivity().getPackageManager();
			boolean installed = false;
			try {
				// Installation is tested by looking up the package; NameNotFoundException leaves
				// installed false.
				packageManager.getPackageInfo("nl.kpn.mijn",
						PackageManager.GET_ACTIVITIES);
				installed = true;

			} catch (PackageManager.NameNotFoundException e) {
			}
			if (installed) {
				for (MenuData.CrossNav nav : mContentResult.getCrossNavsList()) {
					returnValue += String
							.format("<li class=\"blue\"><a href=\"%s\"><span class=\"icn icncolor\"></span><span class=\"title\">%s</span><span class=\"arrow icncolor\"></span></a></li>",
									TextUtils.htmlEncode(String.valueOf(nav.getUrl())),
									TextUtils.htmlEncode(String.valueOf(nav.getTitle())));
				}
				if (!TextUtils.isEmpty(returnValue)) {
					returnValue = String.format(
							"<ul class=\"crossnav\">%s</ul>", returnValue);
				}
			}
		}
		return returnValue;
	}

	private void configureButtons() {
		try {
			mFontSizeButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The page script gets '1' when checked and '0' when unchecked.
							int bigSize = isChecked == true ? 1 : 0;
							mWebView.loadUrl("javascript:setBigFontSize('"
									+ bigSize + "')");
						}
					});

			mShareButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Shares the title as the subject and the solution converted from HTML to
					// styled text, so tags do not appear in the shared text.
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/html");
					String shareSubject = mContentResult.getTitle();
					String shareBody = mContentResult.getSolution();
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
					sharingIntent.putExtra(Intent.EXTRA_TEXT,
							Html.fromHtml(shareBody));
					startActivity(Intent.createChooser(sharingIntent,
							"Share via"));
				}
			});
			final KeyValueStorage storage = new KeyValueStorage(getActivity()
					.getApplicationContext(), "bookmarks");
			// A bookmark is keyed by the clicked parent's id when it is positive, otherwise by the
			// content id; for example, parent id 0 and content id 42 give the key "42". The parent
			// gets the content's title so the saved JSON carries it.
			final PopularResult pResult = mContentResult.getClickedParent();
			if (pResult != null) {
				pResult.setTitle(mContentResult.getTitle());
				String key = "";
				if (pResult.getId() > 0) {
					key = String.valueOf(pResult.getId());
				} else {
					key = String.valueOf(mContentResult.getId());
				}
				if (!TextUtils.isEmpty(key)) {
					// This runs before the listener below is attached, so restoring the checked
					// state does not save or track anything.
					mAddBookmarkButton.setChecked(storage.getString(key) != null);
				}
			}
			mAddBookmarkButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							HashMap<String, Object> contextData = new HashMap<String, Object>();
							if (isChecked) {
								String key = "";
								String pResultJson = "";
								String id = "";
								// The same key rule decides what is saved: the parent's own JSON,
								// or the whole content serialized with Gson.
								if (pResult != null && pResult.getId() > 0) {
									key = String.valueOf(pResult.getId());
									pResultJson = pResult.toJsonObject();
									id = String.valueOf(pResult.getId());
								} else if (mContentResult != null) {
									key = String.valueOf(mContentResult.getId());
									Gson gson = new Gson();
									pResultJson = gson.toJson(mContentResult);
									id = String.valueOf(mContentResult.getId());
								}
								storage.saveString(key, pResultJson);
								contextData.put("favorite",
										"added-to-favorites");
								contextData.put("faqid", id);
								Analytics.trackAction("added-to-favorites",
										contextData);
							} else {
								// Removal uses the same key rule, so this id matches the key used
								// when saving.
								String id = "";
								if (pResult != null && pResult.getId() > 0) {
									contextData.put("faqid", pResult.getId());
									id = String.valueOf(pResult.getId());
									contextData.put("faqid", pResult.getId());
								} else if (mContentResult != null) {
									id = String.valueOf(mContentResult.getId());
									contextData.put("faqid",
											mContentResult.getId());
								}
								contextData.put("favorite",
										"removed-from-favorites");
								Analytics.trackAction("removed-from-favorites",
										contextData);
								storage.remove(id);
							}
						}
					});
		} catch (NullPointerException e) {
			// A missing button, activity or content aborts the rest of the wiring, which leaves
			// the later buttons without listeners.
			Log.e(TAG, "Buttons or storage not init", e);
		}
	}

	/**
	 * True only when the title has nothing but ASCII letters, digits and spaces: "Wifi 5G" passes,
	 * "Wi-Fi" fails on the hyphen, and an empty title passes.
	 */
	public static boolean isTitleCorrect(String title) {
		Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(title);
		boolean b = m.find();
		return !b;
	}

	// Remembers the video id and swaps the video loader call for the player script.
	private String replaceVideoIfExist(String s) {
		String returnValue = "";
		// Text without a loader call comes back unchanged. Empty, null or loader-containing text
		// goes through the regex: null makes the matcher throw and yields an empty string, and
		// empty text finds no match.
		if (!TextUtils.isEmpty(s) && !s.contains("loadBBWVideo")) {
			returnValue = s;
		} else {
			Pattern p;
			Matcher m;
			try {
				// Group 1 is the numeric id, and the optional third argument is matched but not
				// used. The character before the call, which must not be a slash, is consumed too.
				// With DOTALL and the trailing .*, a match runs to the end of the text, so
				// replaceAll swaps the call and everything after it for one script tag.
				String regex =

				"[^//]loadBBWVideo\\('cc','(\\d+)'(,'(\\d*)')?\\).*";

				p = Pattern.compile(regex, Pattern.DOTALL);
				m = p.matcher(s);
				if (m.find()) {
					mVideoID = m.group(1).replaceAll("[^0-9]", "");
					s = m.replaceAll("<script type='text/javascript' src='https://video.example/p/iosapp/c/$1.js?forcedPlaymode=html5'></script>");
				}
			} catch (IllegalStateException e) {

			} catch (NullPointerException e) {
				return returnValue;
			}

			returnValue = s;
		}

		return returnValue;
	}

	/**
	 * Picks up the full-screen video view that the WebView hands out, and keeps the latest
	 * MediaPlayer reported to it in mPlayer.
	 */
	private class MyWebChromeClient extends WebChromeClient implements
			MediaPlayer.OnBufferingUpdateListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
			MediaPlayer.OnPreparedListener {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			if (view instanceof FrameLayout) {
				FrameLayout frame = (FrameLayout) view;
				// Only a focused VideoView child is picked up, and this client becomes its
				// completion listener.
				if (frame.getFocusedChild() instanceof VideoView) {
					mVideoView = (VideoView) frame.getFocusedChild();
					mVideoView.setOnCompletionListener(this);

				}
			}

		}

		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			mPlayer = mp;
			return false;
		}

		public void onCompletion(MediaPlayer mp) {
			mPlayer = mp;

		}

		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mPlayer = mp;

		}

		public void onPrepared(MediaPlayer mp) {
			mPlayer = mp;

		}
	}

	/**
	 * Holds the body HTML until the asset page has loaded; links clicked in the page are opened
	 * outside the app.
	 */
	private class MyWebViewClient extends WebViewClient implements
			MediaPlayer.OnBufferingUpdateListener,
			MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener {

		private String mHtml;

		public MyWebViewClient(String html) {
			mHtml = html;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean returnValue = false;
			try {
				// Every navigation is handed to an external activity, and true stops the WebView
				// from loading it. If no app can handle the URL, false lets the WebView load it
				// itself.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				returnValue = true;
			} catch (ActivityNotFoundException anf) {
				Log.e(TAG, "Not found application to handle this action", anf);
			} catch (SecurityException e) {
				Log.e(TAG, "Secuirity exeption", e);
			}

			return returnValue;
		}

		public void onPageFinished(WebView view, String url) {

			// Skipped when the fragment is detached, since the activity is needed for storage and
			// screen size.
			if (view != null && getActivity() != null) {
				// Encoded so the body fits inside the single-quoted script argument.
				final String htmlBody = encodeHtml(mHtml);
				view.loadUrl("javascript:insertBodyHtml('" + htmlBody + "')");

				try {
					if (mContentResult != null
							&& mContentResult.getRelatedPopularResults() != null) {
						if (mContentResult.getRelatedPopularResults().size() > 0) {
							String jsonString = mContentResult
									.getRelatedPopularResultsJsonString();
							view.loadUrl("javascript:addRelated('" + jsonString + "')");
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				try {
					KeyValueStorage storage = new KeyValueStorage(
							getActivity().getApplicationContext(),
							"RatedContent");
					// Ratings are stored per content id in a separate store; -1 is treated as no
					// rating.
					int rate = storage.getInt(String.valueOf(mContentResult
							.getId()));
					if (rate != -1) {
						view.loadUrl("javascript:setActiveRate('" + rate + "')");
					}
				} catch (NullPointerException e) {
					Log.e(TAG, "", e);
				}

				if (mVideoID != null) {
					int width = convertPixelsToDp(getActivity()
							.getResources().getDisplayMetrics().widthPixels,
							getActivity());
					// The height is 9/16 of the width: a screen 1080 px wide at 480 dpi is 360 dp,
					// which gives a height of 202.
					int height = (int) (width * 0.5625);
					view.loadUrl("javascript:insertVideo(" + mVideoID + ","
							+ width + "," + height + ")");
					mUrl = mWebView.getUrl();
				}
				if (mProgressBarLayout != null) {
					// Hides the progress overlay once the content has been injected.
					Helper.clearAlphaTransparency(mProgressBarLayout, 0.0f);
				}
			}

		}

		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mPlayer = mp;
		}

		public void onCompletion(MediaPlayer mp) {
			mPlayer = mp;
		}

		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			mPlayer = mp;
			return false;
		}
	}

	/**
	 * Divides by the density relative to 160 dpi and truncates: 1080 px at 480 dpi is 1080 / 3 =
	 * 360.
	 */
	public static int convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
		return (int) dp;

	}

	private String encodeHtml(String html) {
		// htmlEncode turns quotes, ampersands and angle brackets into entities, and the control
		// characters are removed, so the result can sit on one line inside a JavaScript string
		// literal.
		return TextUtils.htmlEncode(html).replace("\n", "").replace("\r", "")
				.replace("\t", "").replace("\b", "").replace("\f", "");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reloading the asset page after pausing the video makes onPageFinished inject the body
		// again.
		mWebView.loadUrl("javascript:pauseVideo()");
		mWebView.reload();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Same pause-and-reload as onPause, callable from outside the fragment lifecycle.
	 */
	public void toggleWebViewState() {
		mWebView.loadUrl("javascript:pauseVideo()");
		mWebView.reload();
	}
}
