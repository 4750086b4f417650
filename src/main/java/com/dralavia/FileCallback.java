/*
 * Handles the reply for one file requested by UpdateCallback: it stores the file under files/com,
 * unpacks a zip archive into that folder and then deletes the archive. Every outcome raises the
 * dialog's pendingCount and then calls checkAllDone, so the index page loads once all listed files
 * are accounted for.
 */
package com.dralavia;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;

import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.trade.account.TelegramDataFactory;

import java.io.File;

class FileCallback implements TelegramCallback {
	final UpdateCallback updateCallback;
	final int total;

	FileCallback(UpdateCallback updateCallback, int total) {
		this.updateCallback = updateCallback;
		this.total = total;
	}

	@Override
	public void onResponse(TelegramResponse response) {
		// The reply is counted before anything else, so a failed reply still moves the count
		// toward the total.
		updateCallback.dialog.pendingCount++;
		if (!response.isSuccess()) {
			updateCallback.checkAllDone(total);
			return;
		}

		TPTelegramData resultData = TelegramDataFactory.createTelegram(
				updateCallback.activity, response);
		try {
			String file = updateCallback.activity.getFilesDir().getPath()
					+ "/com/" + resultData.fileName;
			updateCallback.dialog.saveFile(resultData.data, file);
			if (file.endsWith(".zip")) {
				updateCallback.dialog.unzipData(updateCallback.activity,
						resultData.data);
				File f = new File(file);
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			updateCallback.checkAllDone(total);
		}
	}

	@Override
	public void onTimeout() {
		updateCallback.dialog.pendingCount++;
		updateCallback.checkAllDone(total);
	}

}
