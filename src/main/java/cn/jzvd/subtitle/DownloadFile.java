package cn.jzvd.subtitle;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a file into the app cache directory. The callback receives the saved File after the
 * task finishes, or only the failure.
 */
class DownloadFile extends AsyncTask<String, String, String> {


    private final Context context;
    private final DownloadCallback listener;
    private File outputFile;

    public DownloadFile(Context context, DownloadCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Downloads url_filename[0] into the cache directory under the name url_filename[1].
     */
    @Override
    protected String doInBackground(String... url_filename) {
        int count;
        try {
            URL url = new URL(url_filename[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
            connection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream(),
                    8192);

            // A cache file with the same name is overwritten by the FileOutputStream below.
            outputFile = new File(context.getCacheDir(), url_filename[1]); // the File to save

            OutputStream output = new FileOutputStream(outputFile);

            byte data[] = new byte[1024];

            // read returns the number of bytes filled, up to 1024, and returns -1 at end of
            // stream.
            while ((count = input.read(data)) != -1) {
                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
            return outputFile.getPath();

        } catch (Exception e) {
            listener.onFail(e);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground returns; result is null after onFail, and
        // a failed download is not handed on.
        if (listener != null && result != null) listener.onDownload(outputFile);
    }

}
