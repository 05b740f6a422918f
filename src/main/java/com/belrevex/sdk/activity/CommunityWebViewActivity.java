package com.belrevex.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class CommunityWebViewActivity extends Activity {
	// 对HTML中的File 标签的支持
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;

	private static final String tag = "fastaccess";
	private WebView mWebView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getResources().getIdentifier("activity_cfg", "layout",
				getPackageName()));
		Bundle bundle = this.getIntent().getExtras();
		// With no extras nothing is loaded and initView is never called.
		if (bundle != null) {
			Object url = bundle.get("url");
			initView(url.toString());
		}
	}

	private void initView(String url) {
		mWebView = (WebView) findViewById(Util.getResID(this, "webview", "id"));

		if (!(url.startsWith("http://") || url.startsWith("https://"))) {
			url = "http://" + url;
		}

		mWebView.loadUrl(url);

		WebSettings settings = mWebView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setAllowContentAccess(true);
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);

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

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {

			// Only one chooser at a time: while a callback is pending, new requests are ignored
			// until onActivityResult clears it.
			if (mUploadMessage != null) {
				return;
			}

			mUploadMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);

			intent.setType(acceptType);

			CommunityWebViewActivity.this.startActivityForResult(
					Intent.createChooser(intent, "File Browser"),
					FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {

			openFileChooser(uploadMsg, acceptType);
		}

		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The window progress scale runs 0 to 10000, so a page progress of 45 becomes 4500.
			CommunityWebViewActivity.this.setProgress(newProgress * 100);
		}

		public boolean onConsoleMessage(ConsoleMessage consolemessage) {
			return super.onConsoleMessage(consolemessage);
		}
	}

	// 在用户操作加载新URL时出发
	private class MyWebViewClient extends WebViewClient {

		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// the default implementation cancels the load
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(tag, "onPageStarted: url=" + url);
			// Returning true stops the WebView from loading these URLs: the photo URL is swallowed
			// with no action and the close URL finishes the activity.
			if (url.equals("objc://open.select.photo")) {
				return true;
			} else if (url.equals("objc://close.objc.view")) {
				CommunityWebViewActivity.this.finish();
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {

			if (null == mUploadMessage) {
				return;
			}

			// A cancelled or empty result, or a path Util.getPath cannot resolve, answers null so
			// the page's input does not stay waiting.
			if (intent != null && resultCode == RESULT_OK) {
				String filePath = Util.getPath(CommunityWebViewActivity.this, intent.getData());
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

			// Clearing the callback allows the next file chooser to open.
			mUploadMessage = null;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first Back key-down (repeat 0) steps back in history; a held key, an empty
			// history or no page at all (started without extras) finishes the activity.
			if (mWebView != null && mWebView.canGoBack() && event.getRepeatCount() == 0) {
				mWebView.goBack();
			} else {
				CommunityWebViewActivity.this.finish();
			}
		}
		// Every key is reported handled, so keys other than Back never reach the default handling.
		return true;
	}

}
