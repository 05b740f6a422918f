/*
 * Opens a URL in a WebView, optionally sending extra HTTP headers, and routes HTML file inputs to
 * the system content picker. startActivity packs the URL and headers into the intent, and onCreate
 * unpacks them into initView, which loads the page and installs the clients. The chrome client
 * stores a pending upload callback and opens a chooser. onActivityResult answers that callback
 * with a file Uri or null and then clears it. SSL errors cancel the load, and Back walks the
 * history before finishing.
 */
package com.belrevex.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrevex.sdk.SerializableMap;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {
	// 对HTML中的File 标签的支持
	private ValueCallback<Uri> mUploadMessage;
	private static final int FILECHOOSER_RESULTCODE = 1;

	protected static final String tag = "fastaccess";
	/**
	 * Bundle keys shared by startActivity and onCreate; protected so subclasses launched through
	 * cls use the same keys.
	 */
	protected static final String URL = "url";

	protected static final String ADDITIONAL_HTTP_HEADERS = "additionalHttpHeaders";
	protected WebView mWebView;

	public static void startActivity(Activity context, Class<?> cls, String url, SerializableMap additionalHttpHeaders) {
		Bundle bundle = new Bundle();
		bundle.putString(URL, url);
		bundle.putSerializable(ADDITIONAL_HTTP_HEADERS, additionalHttpHeaders);

		// A null cls launches this class; a subclass can be passed to reuse the same extras.
		Intent intent = new Intent(context, cls == null ? WebViewActivity.class : cls);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getResources().getIdentifier("activity_cfg", "layout", getPackageName()));
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			Object url = bundle.get(URL);
			SerializableMap additionalHttpHeaders = (SerializableMap) bundle.getSerializable(ADDITIONAL_HTTP_HEADERS);
			// The header map may be null; initView then loads the URL without extra headers.
			initView(url.toString(), additionalHttpHeaders);
		}
	}
	
	private void initView(String url, SerializableMap additionalHttpHeaders) {
		mWebView = (WebView) findViewById(Util.getResID(this, "webview", "id"));

		if (!(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:"))) {
			url = "http://" + url;
		}

		if (additionalHttpHeaders != null) {
			// The extra headers go only with this initial request, not with later navigations
			// inside the page.
			mWebView.loadUrl(url, additionalHttpHeaders.getMap());
		} else {
			mWebView.loadUrl(url);
		}

		WebSettings settings = mWebView.getSettings();
        // The mixed-content setting exists from API 21; compatibility mode lets some insecure
        // subresources load on secure pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setAllowContentAccess(true);
		settings.setAllowFileAccess(true);
		// These two setters exist from API 16, so older devices skip them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());

	}

	/**
	 * 
	 * 文件上传处理
	 * 
	 */
	private class MyWebChromeClient extends WebChromeClient {
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "image/*");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

			// Only one chooser at a time: further requests are ignored until onActivityResult
			// clears the pending callback.
			if (mUploadMessage != null) {
				return;
			}

			mUploadMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);

			intent.setType(acceptType);

			WebViewActivity.this.startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

			openFileChooser(uploadMsg, acceptType);
		}

		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The window progress scale runs 0 to 10000, so 45 percent becomes 4500.
			WebViewActivity.this.setProgress(newProgress * 100);
		}

		public boolean onConsoleMessage(ConsoleMessage consolemessage) {
			return super.onConsoleMessage(consolemessage);
		}
	}

	// 在用户操作加载新URL时出发
	private class MyWebViewClient extends WebViewClient {

		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load, so the page is not shown.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView itself load every URL the page navigates to.
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {

			if (null == mUploadMessage) {
				return;
			}

			// A cancelled or empty result, or an unresolvable path, answers null so the page's
			// file input is released.
			if (intent != null && resultCode == RESULT_OK) {
				String filePath = Util.getPath(WebViewActivity.this, intent.getData());
				if (filePath != null) {
					File file = new File(filePath);
					Uri selectedFileUri = Uri.fromFile(file);
					mUploadMessage.onReceiveValue(selectedFileUri);
				} else {
					mUploadMessage.onReceiveValue(null);
				}
			} else {
				mUploadMessage.onReceiveValue(null);
			}

			// Clearing the callback re-enables openFileChooser.
			mUploadMessage = null;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only a first, non-repeated Back key-down steps back in history; otherwise the
			// activity finishes.
			if (mWebView.canGoBack() && event.getRepeatCount() == 0) {
				mWebView.goBack();
			} else {
				WebViewActivity.this.finish();
			}
		}
		// Every key is reported handled, so no key reaches the default handling.
		return true;
	}

}
