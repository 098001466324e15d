package cn.jzvd.subtitle;

import java.io.File;

/**
 * Hears how a DownloadFile ended: onDownload after a success, onFail after a failure.
 */
public interface DownloadCallback {
	void onDownload(File file);

	void onFail(Exception e);
}
