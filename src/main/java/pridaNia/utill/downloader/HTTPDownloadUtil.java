/*
 * Opens one HTTP download and leaves its response stream open for the caller. downloadFile must
 * run first; getFileName, getContentLength and getInputStream then give the file's name, size and
 * bytes. disconnect closes the stream and the connection at the end. All four values live in
 * fields, so one instance serves one download at a time.
 */
package pridaNia.utill.downloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FilenameUtils;

/**
 * Opens the download of one file over HTTP: its name comes from the Content-Disposition header, or
 * from the URL's path when there is none.
 */
public class HTTPDownloadUtil {

    private HttpURLConnection httpConn;
    private InputStream inputStream;
    private String fileName;
    private long contentLength;

    public void downloadFile(String fileURL) throws IOException {
        httpConn = (HttpURLConnection) new URL(fileURL).openConnection();
        int responseCode = httpConn.getResponseCode();
        // Any code other than 200 drops the connection and throws before any field is set, so
        // getters keep their earlier values.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("No file to download. Server replied HTTP code: " + responseCode);
        }
        String disposition = httpConn.getHeaderField("Content-Disposition");
        int index = disposition == null ? -1 : disposition.indexOf("filename=");
        if (index >= 0) {
            // 9 is the length of "filename=". For attachment; filename="invoice.txt" the rest of
            // the header loses every quote and its outer spaces, giving invoice.txt.
            fileName = disposition.substring(index + 9).replace("\"", "").trim();
        } else {
            // Takes the last segment of the connection's URL path, so /files/invoice.txt gives
            // invoice.txt.
            fileName = FilenameUtils.getName(httpConn.getURL().getPath());
        }
        // The value is -1 when the server sends no Content-Length.
        contentLength = httpConn.getContentLengthLong();
        inputStream = httpConn.getInputStream();
    }

    /**
     * Needs downloadFile to have run first, because httpConn is null before that.
     */
    public void disconnect() throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
        httpConn.disconnect();
    }

    public String getFileName() {
        return fileName;
    }

    public long getContentLength() {
        return contentLength;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
