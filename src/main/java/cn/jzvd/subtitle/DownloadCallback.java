package cn.jzvd.subtitle;

import java.io.File;

/**
 * Hears how a DownloadFile ended. onDownload also follows a failure, with a null file.
 */
public interface DownloadCallback {
	void onDownload(File file);

	void onFail(Exception e);
}
