/*
 * Shows web pages in an embedded WebView, with a bar of home, back, forward and refresh buttons.
 * onCreate reads the title, home URL, start URL and bar mode from intent extras. It then wires the
 * WebView callbacks that drive the progress bar and the back/forward button states, and finally
 * loads the start URL. Downloads started by a page go to AppUtils.downloadApp. onClick maps the
 * bar buttons onto WebView navigation, and onDestroy releases the WebView.
 */
package cn.com.bellarex.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ZoomButtonsController;

import cn.com.bellarex.R;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.util.AppUtils;

public class AmsBrowserActivity extends BaseActivity implements View.OnClickListener {
	private final String fTag = "AmsBrowserActivity";
	
	private Context mContext;
	
    private String mHomeURL;
    
	private WebView mWebView;

	private ZoomButtonsController mZoomButtonsController;

	private ImageView mHome, mBack, mFroward, mRefresh;

	private ProgressBar mViewProgress;
	
	private LinearLayout mNavigate;
	
	/**
	 * Intent-extra keys read in onCreate. ACTION_URL gives the first page to load, ACTION_NAVIGATE
	 * the bar mode, ACTION_HOME the home page and ACTION_TITLE the window title.
	 */
	public static final String ACTION_URL = "cn.com.bellarex.logic.AccountLogic.URL_IMG";
	public static final String ACTION_NAVIGATE = "cn.com.bellarex.logic.AccountLogic.ACTION_NAVIGATE";
	public static final String ACTION_HOME = "cn.com.bellarex.logic.AccountLogic.ACTION_HOME";
	public static final String ACTION_TITLE = "cn.com.bellarex.logic.AccountLogic.ACTION_TITLE";


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String defaultName = getString(R.string.title_ams_brower);
		setContentView(R.layout.activity_ams_browser);

		// When the caller passes no ACTION_TITLE extra, the title falls back to the
		// title_ams_brower string resource.
		setTitle(getIntent().getExtras().getString(
				ACTION_TITLE) != null ? getIntent().getExtras()
				.getString(ACTION_TITLE) : defaultName);
		mContext = this;
		String homeurl = getIntent().getExtras().getString(ACTION_HOME);
		// The home URL is chosen in this order: the ACTION_HOME extra, then the stored
		// BROWSER_HOME user setting, then the fettion_url resource. mHomeURL therefore always
		// holds a value after this block.
		if(homeurl != null){
			mHomeURL = homeurl;
		}else if (Config.UserConfig.getString3("BROWSER_HOME", null) != null) {
            mHomeURL = Config.UserConfig.getString3("BROWSER_HOME", null);
        }else{
			mHomeURL = getString(R.string.fettion_url);
		}
		mNavigate = (LinearLayout)findViewById(R.id.webview_navigate);
		mViewProgress = (ProgressBar) findViewById(R.id.webview_progressbar);
		mWebView = (WebView) findViewById(R.id.webview_ams_browser);
		mWebView.setWebViewClient(new WebViewClient(){
			// Loading the URL here and returning true keeps link navigation inside this WebView
			// instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			// The button fields are assigned further down in onCreate, but page callbacks only
			// fire after the loadUrl at the end of onCreate, so the fields are set by then.
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				mViewProgress.setVisibility(View.VISIBLE);
				mFroward.setEnabled(view.canGoForward());
				mBack.setEnabled(view.canGoBack());
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				mViewProgress.setVisibility(View.GONE);
				// Back and forward are enabled from canGoBack/canGoForward at each page start and
				// finish, so the buttons track the WebView history.
				mFroward.setEnabled(view.canGoForward());
				mBack.setEnabled(view.canGoBack());
			}
		});
		
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100. Only the bar's fill changes here; its visibility
				// is switched by the WebViewClient.
				mViewProgress.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			};
		});
		
		
		mWebView.setDownloadListener(new DownloadListener() {

            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
            	// Every download a page triggers, whatever its MIME type or size, is passed to
            	// AppUtils.downloadApp by URL alone.
            	AppUtils.downloadApp(mContext, url);
            }
        });
		
		WebSettings webSettings = mWebView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setBlockNetworkImage(false);
		
		// Together with overview mode, a wide viewport lays the page out at its declared width and
		// zooms it out to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		

		mHome = (ImageView) findViewById(R.id.imgview_ams_browser_home);
		mBack = (ImageView) findViewById(R.id.imgview_ams_browser_back);
		mFroward = (ImageView) findViewById(R.id.imgview_ams_browser_forward);
		mRefresh = (ImageView) findViewById(R.id.imgview_ams_browser_refresh);

		mHome.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mFroward.setOnClickListener(this);
		mRefresh.setOnClickListener(this);

		String incomeURL = getIntent().getExtras().getString(
				ACTION_URL);
		String navi = getIntent().getExtras().getString(
				ACTION_NAVIGATE);
		// The bar is hidden only when ACTION_NAVIGATE equals the full-screen resource string. A
		// missing extra is null, equals returns false, and the bar is shown.
		if(getString(R.string.activity_brower_full_screen).equals(navi)){
			mNavigate.setVisibility(View.GONE);
		}else{
			mNavigate.setVisibility(View.VISIBLE);
		}
		// The first page is the ACTION_URL extra, not mHomeURL; the home page is loaded only from
		// the Home button.
		mWebView.loadUrl(incomeURL);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgview_ams_browser_home:
			if(mHomeURL != null){
				
				mWebView.loadUrl(mHomeURL);
			}
			break;
		case R.id.imgview_ams_browser_back:
			// This relies on the button's enabled state, which is set from canGoBack as of the
			// last page start or finish.
			mWebView.goBack();
			break;
		case R.id.imgview_ams_browser_forward:
			mWebView.goForward();
			break;
		case R.id.imgview_ams_browser_refresh:
			mWebView.reload();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy so its resources are freed while the
		// activity is being torn down.
		if(mWebView != null){
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
