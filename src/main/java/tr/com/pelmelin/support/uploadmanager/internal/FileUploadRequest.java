/*
 * Uploads one file from a content Uri as a multipart form POST with OkHttp and returns the
 * server's response body as a string. post() runs three steps in order. prepareBody opens the
 * Uri's stream and builds the form, prepareRequest wraps that form in a ProgressRequestBody and
 * adds the headers, and executeRequest sends it synchronously with a client built from the
 * configured timeout. All inputs are fixed at construction, so each post() call rebuilds the body
 * and opens the stream afresh.
 */
package tr.com.pelmelin.support.uploadmanager.internal;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tr.com.pelmelin.support.uploadmanager.FileUploadException;

public class FileUploadRequest {
    /**
     * value of timeout in milliseconds
     */
    public static final long DEFAULT_TIMEOUT_MILLIS = 60L * 1000;

    private final String url;
    private final String fileKey;
    private final Uri fileUri;
    private final Bundle postParams;
    private final Bundle headers;
    private final String mediaType;
    private final UploadProgressListener progressListener;
    private final long timeoutMillis;

    public FileUploadRequest(Uri fileUri, String mediaType, String url, String fileKey,
                             Bundle postParams, Bundle headers,
                             UploadProgressListener progressListener) {
        this(fileUri, mediaType, url, fileKey, postParams, headers, DEFAULT_TIMEOUT_MILLIS, progressListener);
    }

    public FileUploadRequest(Uri fileUri, String mediaType, String url, String fileKey,
                             Bundle postParams, Bundle headers, long timeoutMillis,
                             UploadProgressListener progressListener) {
        this.url = url;
        this.fileUri = fileUri;
        this.fileKey = fileKey;
        this.postParams = postParams;
        this.headers = headers;
        this.progressListener = progressListener;
        this.mediaType = mediaType;
        this.timeoutMillis = timeoutMillis;
    }

    private String executeRequest(Request request) throws IOException, FileUploadException {
        // A new client is built for every call; only the read and write timeouts come from
        // timeoutMillis, and the connect timeout stays at the OkHttp default.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
        // execute() blocks the calling thread until the response arrives or a timeout or I/O error
        // is thrown.
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            // The body is closed before throwing so the connection is released; the exception text
            // carries the response's status summary.
            response.body().close();
            throw new FileUploadException("Unexpected code " + response);
        }
        return response.body().string();
    }

    private MultipartBody prepareBody(Context context, Uri fileUri) throws FileNotFoundException
    {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The file goes in as the first part under fileKey with the fixed filename "photo".
        // openInputStream throws FileNotFoundException when the Uri cannot be opened, and the
        // stream is only read and closed later, when the body is written.
        builder.addFormDataPart(fileKey, "photo", new InputStreamRequestBody(context.getContentResolver().openInputStream(fileUri), MediaType.parse(mediaType)));
        if (postParams != null) {
            for (String key : postParams.keySet()) {
                // Only values that getString returns as non-null are sent; any other entries are
                // skipped without notice.
                String param = postParams.getString(key);
                if (param != null) {
                    builder.addFormDataPart(key, param);
                }
            }
        }
        return builder.build();
    }

    private Request prepareRequest(String url, MultipartBody requestBody) {
        // A notify step of 1 asks for a callback on every whole-percent gain.
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, 1, progressListener);
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(progressRequestBody);
        if (headers != null) {
            for (String key : headers.keySet()) {
                String header = headers.getString(key);
                // Same null-skipping rule as postParams; addHeader appends rather than replaces an
                // existing header of that name.
                if (header != null) {
                    builder.addHeader(key, header);
                }
            }
        }
        return builder.build();
    }

    public String post(Context context) throws IOException, FileUploadException {
        MultipartBody requestBody = prepareBody(context, fileUri);
        Request request = prepareRequest(url, requestBody);
        return executeRequest(request);
    }

}
