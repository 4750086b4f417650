/*
 * Handles the listing reply from fetchDralaVia and starts a download for each file whose date has
 * changed. On failure, timeout or an unreadable listing, it goes straight to loadIndexPage, so the
 * page already on disk is shown.
 */
package com.dralavia;

import android.app.Activity;
import android.text.TextUtils;

import com.drateto.telegram.request.RequestBuilder;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

import com.drateto.appwidget.resource.MessageResource;
import com.drateto.finance.sqlite.util.CryptoUtil;
import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramDataFactory;
import com.drateto.variable.utility.ToastUtil;

class UpdateCallback implements TelegramCallback {
	final DralaViaDialog dialog;
	final Activity activity;
	final String server;

	UpdateCallback(DralaViaDialog dialog, Activity activity, String server) {
		this.dialog = dialog;
		this.activity = activity;
		this.server = server;
	}

	/**
	 * Loads the page only when pendingCount equals total, that is, once every listed file has been
	 * handled.
	 */
	final void checkAllDone(int total) {
		if (dialog.pendingCount == total) {
			dialog.hideProgress();
			dialog.loadIndexPage();
		}
	}

	@Override
	public void onResponse(TelegramResponse response) {
		if (!response.isSuccess()) {
			if (!TextUtils.isEmpty(response.message)) {
				ToastUtil.show(dialog.getContext(), response.message);
			}
			dialog.loadIndexPage();
			return;
		}
		String results = CryptoUtil.decode(TelegramDataFactory.createTelegram(
				activity, response).data);
		if (!TextUtils.isEmpty(results)) {
			PreferenceStore pref = new PreferenceStore(dialog.getContext());
			pref.load();
			String[] columns = results.split("\r\n");
			int total = 0;
			try {
				// The decoded listing is a set of CRLF-separated lines. The first line is "@N"
				// with the file count, followed by N lines of the form "date;...;name"; for
				// example, "@2" gives a total of 2.
				total = Integer.valueOf(columns[0].replace("@", ""));
				// An empty listing leaves nothing to wait for, so the page loads at once.
				if (total == 0) {
					dialog.hideProgress();
					dialog.loadIndexPage();
				}
				for (int i = 1; i <= total; i++) {
					String cols[] = columns[i].split(";");
					String savedPreference = cols.length > 2 ? pref.getString("PWD_" + cols[2] + "_DATE",
							"") : "";

					// A file is fetched only when its listed date differs from the one stored
					// under PWD_<name>_DATE, and the new date is stored before the download
					// starts. Unchanged lines and lines with fewer than three fields count as done
					// at once.
					if (cols.length > 2 && !cols[0].equals(savedPreference)) {
						dialog.showMessage("網頁功能開啟處理中，若有檔案需更新，因網路速度不同最慢約須耗時20秒，請稍後~~~");
						pref.putString("PWD_" + cols[2] + "_DATE", cols[0]);
						// 檔案日期:cols[0]
						if (cols.length > 2) {
							String fileName = RequestBuilder.getInstance().buildFileRequest(cols[2],
									"00000000000000",
									"COM", "");

							PublishTelegram
									.getInstance()
									.send("p", "TP_SERVER", server, fileName,
											new FileCallback(this, total));
						}
					} else {
						dialog.pendingCount++;
						checkAllDone(total);
					}
				}// end of for loop
			} catch (Exception e) {
				dialog.hideProgress();
				e.printStackTrace();
				dialog.loadIndexPage();
			}
		} else {
			dialog.hideProgress();
			dialog.loadIndexPage();
		}// end of if check empty
	}

	@Override
	public void onTimeout() {
		ToastUtil
				.show(dialog.getContext(), MessageResource.getProperties(dialog.getContext())
						.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
		dialog.loadIndexPage();
	}

}
