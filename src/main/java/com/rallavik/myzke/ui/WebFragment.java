/*
 * Hosts a pull-to-refresh WebView that loads the URL given as the fragment argument, URL-decoded
 * before the first load. onPageStarted and onPageFinished are public and passed with this fragment
 * to the client objects. They show and hide the progress bar, and onPageFinished also ends the
 * pull refresh and starts analytics tracking on the first page. After that, onResume and onPause
 * record page start and end. A pull refresh reloads the newest non-file page in the history.
 * Long-pressing an image offers to download it and save it as a JPEG on external storage, and
 * file-chooser results go back to a pending upload callback.
 */
package com.rallavik.myzke.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.cc.android.widget.CustomDialog;
import com.rallavik.myzke.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;

public class WebFragment extends BaseFragment {

	public static final String TAG = WebFragment.class.getName();

	/**
	 * Pending file-chooser callback; onActivityResult answers it once for FILECHOOSER_RESULTCODE
	 * and then clears it.
	 */
	public ValueCallback<Uri> mUploadMessage;

	public static final int FILECHOOSER_RESULTCODE = 1;

	protected WebView mWebView;
	protected String mUrl;
	public static final String ARG_URL = "url";
	private PullToRefreshWebView pullWebView;
	private View progressBar;
	/**
	 * Set true through setIsRefresh to reload mUrl on every resume.
	 */
	private Boolean isRefresh = false;
	/**
	 * True until the first page finishes; it decides whether analytics start is recorded in
	 * onPageFinished or in onResume.
	 */
	boolean isFirstLoad = true;
	private CustomDialog mCustomDialog;
	private ArrayAdapter<String> adapter;

	/**
	 * Builds the given subclass by reflection and stores the URL as its argument; returns null if
	 * the class cannot be instantiated.
	 */
	public static <T extends WebFragment> T createFragment(Class<T> clazz,
			String uri) {
		T fg = null;
		try {
			fg = clazz.newInstance();
			Bundle args = new Bundle();
			args.putString(ARG_URL, uri);
			fg.setArguments(args);
		} catch (Exception e) {
			fg = null;
		}
		return fg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Relies on the arguments set by createFragment.
		mUrl = getArguments().getString(ARG_URL);
		super.onCreate(savedInstanceState);
	}

	public void setIsRefresh(Boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ccb_fg_web, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		progressBar = findViewById(R.id.progBar);
		pullWebView = (PullToRefreshWebView) findViewById(R.id.pull_to_refresh_webview);
		pullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				// Falls back to the fragment's own URL if the loop finds no non-file entry.
				String url = mUrl;
				// goBack only starts going back, so the history is read as it is now
				WebBackForwardList history = mWebView.copyBackForwardList();
				for (int i = history.getCurrentIndex(); i > 0; i--) {
					if (!history.getItemAtIndex(i).getUrl().startsWith("file:///")) {
						url = history.getItemAtIndex(i).getUrl();
						break;
					}
					mWebView.goBack();
				}
				mWebView.loadUrl(url);
			}
		});
		// Assigned after the refresh listener, which reads mWebView only when a refresh happens.
		mWebView = pullWebView.getRefreshableView();
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				WebView.HitTestResult htr = mWebView.getHitTestResult();// 获取所点击的内容        
				// Only an image opens the save dialog. Returning false lets the WebView handle
				// the long press as usual.
				if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE){
					showDialog();
				}          
				return false;
			}
		});
		// Settings and clients are applied before the first loadUrl.
		setWebViewSettings();
		try {
			mUrl = URLDecoder.decode(mUrl, "utf-8");
			Log.v(TAG, mUrl);
			mWebView.loadUrl(mUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewSettings() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(true);
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Scale 0 leaves the initial zoom at the WebView default.
		mWebView.setInitialScale(0);

		// Both clients get this fragment so they can reach its page callbacks.
		mWebView.setWebViewClient(new CCBWebViewClient(this));
		mWebView.setWebChromeClient(new CCBWebChromeClient(getActivity(), this));
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not handled here; the URL goes to whatever activity handles
				// ACTION_VIEW for it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled pick or missing intent sends null to the callback.
		if (requestCode == FILECHOOSER_RESULTCODE
				&& null != mUploadMessage) {
			Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			// Cleared so a later result cannot reach the same callback again.
			mUploadMessage = null;
		}
	}

	/**
	 * Reloads the decoded start URL, not the current page; WXpayCommand calls this after sending a
	 * payment request.
	 */
	public void refresh() {
		try {
			mWebView.loadUrl(mUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paused and emptied before destroy, then nulled so the view is not reused.
		if (mWebView != null) {
			mWebView.onPause();
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (null != progressBar)
			progressBar.setVisibility(View.VISIBLE);
	}

	public void onPageFinished(WebView view, String url) {
		// Only the first finished page records the analytics start here; later starts come from
		// onResume.
		if (isFirstLoad) {
			MobclickAgent.onPageStart(getPageTitle());
			isFirstLoad = false;
		}
		if (null != progressBar)
			progressBar.setVisibility(View.GONE);
		// Ends the pull-refresh state whether or not a pull started this load.
		pullWebView.onRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped on the first resume, because onPageFinished records that start.
		if(!isFirstLoad){
			MobclickAgent.onPageStart(getPageTitle());
		}
		if (isRefresh) {
			refresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getPageTitle());
	}
	
	//从网络获取图片
	public static Bitmap getLocalOrNetBitmap(String url) {   
        // Returns null unless the reply is 200 and the body decodes as an image; only the connect
        // wait is limited, to 5 seconds.
        Bitmap bitmap = null;   
        InputStream in = null;   
        try {   
            URL netUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) netUrl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
			conn.disconnect();
        } catch (MalformedURLException e) {   
            e.printStackTrace();  
        } catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return bitmap;   
    }
	
	/**
	 * Downloads and saves off the UI thread, then toasts the saved path or a failure message.
	 */
	private class MyAsyncTask extends AsyncTask<String, Void, File> {

		@Override
		protected File doInBackground(String... params) {
			// params[0] is the image URL; a failed download gives a null bitmap, which storeInSD
			// turns into a null result.
			return storeInSD(getLocalOrNetBitmap(params[0]));
		}
		
		@Override
		protected void onPostExecute(File result) {
			if(result != null){
				Toast.makeText(getActivity(), "保存成功,"+result.getPath(), Toast.LENGTH_SHORT).show();	
			}else{
				Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();	
			}
		}
	}
	
	public static final String SAVEPATH = "/img";
	/**
	 * Returns the written file, or null when the bitmap is null or writing fails.
	 */
	private File storeInSD(Bitmap bigImg) {
		if(bigImg == null){
			return null;
		}
		if(getSDPath() == null){
			return null;
		}
		File fileDir = new File(getSDPath() + SAVEPATH);
		if(!fileDir.exists()){
			// Creates only the last folder level; if the folder is still missing, createNewFile
			// throws and the method returns null.
			fileDir.mkdir();
		}
		// Named by the current time in milliseconds.
		File file = new File(fileDir, System.currentTimeMillis()+".jpg");
		try {
			file.createNewFile();
			FileOutputStream outStream = new FileOutputStream(file);
			// JPEG quality 50 of 100.
			bigImg.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}
	
	private String getSDPath() {
		return Environment.getExternalStorageDirectory().toString();
	}
	
	/**
	 * Builds a new one-item dialog on each image long-press.
	 */
	private void showDialog(){
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_dialog);
		adapter.add("保存到手机");
		mCustomDialog = new CustomDialog(getActivity(),R.layout.custom_dialog) {
			
			@Override
			public void initViews() {
				ListView mListView= (ListView) findViewById(R.id.lv_dialog);
				mListView.setAdapter(adapter);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						switch (position) {
						case 0:
							// The hit test is read again at tap time; for an image its extra is
							// the image URL.
							new MyAsyncTask().execute(mWebView.getHitTestResult().getExtra());
							closeDialog();
							break;

						default:
							break;
						}
					}
				});
			}
		};
		
		mCustomDialog.show();
	}
}
