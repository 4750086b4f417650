/*
 * Full-screen dialog that shows a local HTML page in a web view after first syncing that page's
 * files from the TP server. onCreate builds the web view and calls fetchDralaVia, whose reply goes
 * to UpdateCallback. That callback requests each changed file with a FileCallback, which stores
 * the file through saveFile and, for zip archives, unzipData; both write under the app's files/com
 * folder. The callbacks raise the shared pendingCount, and once it reaches the listed file count,
 * loadIndexPage opens files/com/pwdcenter/index.html.
 */
package com.dralavia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.function.util.DialogUtil;

import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.finance.sqlite.util.DebugLog;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.view.TradeWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DralaViaDialog extends Dialog {
	private DratetoWebViewExt webView;
	private Activity activity;
	/**
	 * Counts listed files already handled, whether skipped, saved, failed or timed out. The
	 * callbacks increment it, and UpdateCallback.checkAllDone compares it with the listed total.
	 */
	int pendingCount = 0;

	public DralaViaDialog(Activity activity) {
		super(activity, android.R.style.Theme_Black_NoTitleBar);
		this.activity = activity;
	}

	/**
	 * Returns true whether it went back in the page history or passed the back press to the
	 * activity.
	 */
	private boolean onBack() {
		if (this.webView.canGoBack()) {
			this.webView.goBack();
		} else {
			this.activity.onBackPressed();
		}
		return true;
	}

	/**
	 * Copies the bytes of the zip entry the stream is positioned on into curpath/file, reading
	 * until read returns 0 or less at the end of that entry. The zip stream stays open, so the
	 * caller can move on to the next entry.
	 */
	private void extractEntry(ZipInputStream zis, File curpath, String file)
			throws IOException {
		File f = new File(curpath.getAbsolutePath(), file);
		FileOutputStream out = new FileOutputStream(f);
		try {
			byte[] buffer = new byte[1024];

			int cnt = zis.read(buffer);
			if (cnt > 0) {
				while (cnt > 0) {
					out.write(buffer, 0, cnt);
					out.flush();
					cnt = zis.read(buffer);
				}
			}
		} finally {
			// Close output stream for current file
			out.close();
		}
	}

	/**
	 * For example, "web/js/app.js" gives "app.js"; a name with no separator comes back unchanged.
	 */
	private String baseName(String file) {
		int index = file.lastIndexOf(File.separatorChar);
		if (index != -1) {
			file = file.substring(index + 1);
		}
		return file;
	}

	/**
	 * The index page is looked for in the pwdcenter folder of the same files/com tree that
	 * saveFile and unzipData write into.
	 */
	private String getPwdCenterDir() {
		return activity.getFilesDir().getPath() + "/com/pwdcenter/";
	}

	/**
	 * For example, "web/js/app.js" gives "web/js". It returns null when there is no separator,
	 * which callers take to mean no subfolder.
	 */
	private String parentPath(String path) {
		int index = path.lastIndexOf(File.separatorChar);
		return index == -1 ? null : path.substring(0, index);
	}

	private boolean isInsideDirectory(File base, File target) throws IOException {
		// The trailing separator stops a sibling such as .../comx/a from matching a base of
		// .../com, and it means base itself does not count as inside. Canonical paths resolve ".."
		// parts first.
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Returns "" for an empty path, null when the file cannot be read, and otherwise the file's
	 * bytes passed through CryptoUtil.decode.
	 */
	private String readEncodedFile(String file) {
		if (TextUtils.isEmpty(file)) {
			return "";
		}
		byte[] data = null;
		try {
			File f = new File(file);
			FileInputStream input = new FileInputStream(f);
			try {
				data = new byte[input.available()];
				input.read(data);
			} finally {
				input.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (data != null)
			return CryptoUtil.decode(data);
		else
			return null;
	}

	/**
	 * Does nothing when index.html is missing. The decoded content only decides whether to load,
	 * because the page itself is opened by file URL.
	 */
	final void loadIndexPage() {
		String path = getPwdCenterDir() + "index.html";
		if (fileExists(path)) {
			String html = readEncodedFile(path);
			DebugLog.print("Load DralaVia url == " + path);
			if (html != null) {
				webView.loadPage("file://" + path);
			}
			hideProgress();
		}
	}

	private File ensureDirectory(File parent, String child) {
		File curpath = new File(parent, child);

		if (!curpath.exists()) {
			curpath.mkdirs();
		}
		return curpath;
	}

	final void showMessage(String msg) {
		messageHandler.sendMessage(messageHandler.obtainMessage(1, msg));
	}

	final void hideProgress() {
		messageHandler.sendEmptyMessage(2);
	}

	/**
	 * Unpacks the archive into files/com and returns that folder, or returns null for null or
	 * empty data. An exception is printed and ends the extraction, leaving earlier entries in
	 * place.
	 */
	final File unzipData(Context context, byte[] data) {
		File curpath = null;

		if (data == null || data.length == 0)
			return curpath;

		try {
			curpath = context.getFileStreamPath("com");
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			ZipInputStream zis = new ZipInputStream(bis);
			ZipEntry zipEntry;
			String entryName;

			while ((zipEntry = zis.getNextEntry()) != null) {
				entryName = zipEntry.getName();
				// Entries whose resolved path falls outside files/com are skipped.
				if (!isInsideDirectory(curpath, new File(curpath, entryName))) {
					continue;
				}
				if (zipEntry.isDirectory()) {
					File f = new File(curpath, entryName);

					if (!f.exists()) {
						f.mkdirs();
					}
				} else {
					// For a file in a subfolder, the folder is created first and the file is
					// written under its base name. For example, "web/app.js" is written as app.js
					// in files/com/web.
					String parentPath = parentPath(entryName);
					File targetDir = curpath;
					if (parentPath != null) {
						targetDir = ensureDirectory(curpath, parentPath);
						entryName = baseName(entryName);
					}
					extractEntry(zis, targetDir, entryName);
				}
			}// end of while
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curpath;
	}

	// what 1: show the message and the progress bar, what 2: hide the progress bar
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String m = (String) msg.obj;
				if (TextUtils.isEmpty(m)) {
					findViewById(R.id.message).setVisibility(View.GONE);
				} else {
					TextView message = (TextView) findViewById(R.id.message);
					message.setVisibility(View.VISIBLE);
					message.setText(m);
				}
				findViewById(R.id.pwd_center_progressbar).setVisibility(
						View.VISIBLE);
				break;
			case 2:
				findViewById(R.id.pwd_center_progressbar).setVisibility(
						View.GONE);
				break;
			}
		}

	};

	/**
	 * Writes data to the full path file and first creates any missing parent folders. Any path not
	 * under files/com is refused with an IOException.
	 */
	final void saveFile(byte[] data, String file) throws IOException {
		File path = activity.getFileStreamPath("com");
		if (!isInsideDirectory(path, new File(file))) {
			throw new IOException("Invalid file name: " + file);
		}
		String parentPath = parentPath(file);
		if (parentPath != null) {
			new File(parentPath).mkdirs();
		}
		FileOutputStream outputStream = new FileOutputStream(file);
		try {
			outputStream.write(data);
		} finally {
			outputStream.close();
		}
	}

	/**
	 * The reply to this listing request goes to UpdateCallback, which drives the per-file
	 * downloads.
	 */
	public void fetchDralaVia(Activity activity) {
		String server = ACCInfo.getInstance().getTpServer();
		String fileName = RequestBuilder.getInstance().buildFileRequest("FILES",
				"00000000000000", "COM", ".TXT");
		PublishTelegram.getInstance().send("p", "TP_SERVER", server, fileName,
				new UpdateCallback(this, activity, server));
	}

	public boolean fileExists(String file) {
		boolean result = false;
		try {
			File f = new File(file);
			result = f.exists();
			if (!result)
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * The web view must exist before fetchDralaVia runs, because the callbacks it starts end in
	 * loadIndexPage on this view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.password_center_dialog);
		this.webView = new PasswordWebView(activity);
		this.webView.setWebViewClient(new PageClient());
		this.webView.setWebChromeClient(new ChromeClient());
		ViewGroup webContent = (ViewGroup) findViewById(R.id.web_content);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webContent.addView(this.webView, params);
		fetchDralaVia(activity);
	}

	// ---------------------------------------------------------
	private class PasswordWebView extends TradeWebView {

		public PasswordWebView(Activity context) {
			super(context);
		}

		@Override
		public void handleCommand(String data, String function) {
			// The command "back" runs onBack and "login" closes the dialog; any other command is
			// ignored.
			if (data.equals("back")) {
				DralaViaDialog.this.onBack();
			} else if (data.equals("login")) {
				DralaViaDialog.this.dismiss();
			}
		}

		@Override
		public String getChannel() {
			return "pwd";
		}

		@Override
		public Object getPrevious() {
			return null;
		}

	}

	private class PageClient extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Marks the page loaded on the web view and hides the progress bar that onPageStarted
			// showed.
			DralaViaDialog.this.webView.onPageLoaded();
			hideProgress();
		}

		public void onPageStarted(WebView view, String url, Bitmap icon) {
			showMessage("網頁載入中...");
			super.onPageStarted(view, url, icon);
		}

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);

                // After the default handling, an alert shows the SSL_ERROR message for the failing
                // URL.
                DialogUtil.showAlert(view.getContext(), ACCInfo.getInstance().getMessage("SSL_ERROR", error.getUrl()));
        }

	}

	private class ChromeClient extends WebChromeClient {
	}
}
