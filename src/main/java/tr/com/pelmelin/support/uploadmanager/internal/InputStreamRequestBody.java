/*
 * Adapts an already-open InputStream into an OkHttp request body of the given media type with
 * unknown length, copying the whole stream into the sink when written.
 */
package tr.com.pelmelin.support.uploadmanager.internal;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class InputStreamRequestBody extends RequestBody {

    private final MediaType mediaType;

    private final InputStream inputStream;

    public InputStreamRequestBody(InputStream inputStream, MediaType mediaType) {
        this.mediaType = mediaType;
        this.inputStream = inputStream;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public long contentLength() {
        // The full length of the stream is not known in advance, so it is reported as unknown.
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(inputStream);
            // writeAll copies until the stream ends; closing the source afterwards also closes the
            // stream, so this body can be written only once.
            sink.writeAll(source);
        } finally {
            if (source != null) {
                try {
                    // A failure to close is ignored, so only errors from reading or writing reach
                    // the caller.
                    source.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
