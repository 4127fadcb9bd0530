/*
 * Wraps another request body and reports upload progress as a percentage. writeTo routes the
 * delegate's output through a CountingSink, which adds up the bytes passed down and compares them
 * with contentLength. The last reported percentage lives in the outer instance, so it is shared by
 * every write through this body.
 */
package tr.com.pelmelin.support.uploadmanager.internal;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ProgressRequestBody extends RequestBody
{
    private final RequestBody mDelegate;
    private final UploadProgressListener mListener;
    private final int mProgressNotifyStep;

    public ProgressRequestBody(RequestBody delegate, int progressNotifyStep, UploadProgressListener listener)
    {
        mDelegate = delegate;
        mProgressNotifyStep = progressNotifyStep;
        mListener = listener;
    }

    @Override
    public MediaType contentType()
    {
        return mDelegate.contentType();
    }

    @Override
    public long contentLength()
    {
        try
        {
            return mDelegate.contentLength();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // An IOException from the delegate is reported as -1, the same as an unknown length,
            // which CountingSink treats as no progress to report.
            return -1;
        }
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException
    {
        // Because of the buffer over the counting sink, counts are taken as buffered chunks are
        // pushed down rather than per byte; flush pushes the final chunk so the count reaches the
        // full length.
        BufferedSink bufferedSink = Okio.buffer(new CountingSink(sink));
        mDelegate.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    /**
     * Last percentage sent to the listener; it starts at 0.
     */
    private int mPreviousProgress;
    public final class CountingSink extends ForwardingSink
    {
        private long bytesWritten = 0;

        public CountingSink(Sink delegate)
        {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException
        {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // contentLength is recomputed for every chunk; a length of zero or below skips
            // notification entirely, which also avoids dividing by zero.
            long length = contentLength();
            if (length <= 0)
            {
                return;
            }
            // Float math, capped at 100 and truncated: 500 of 2000 bytes gives 25.
            int progress = (int) Math.min(100f, 100f * bytesWritten / length);
            // Fires when the gain reaches the step or the upload completes. With step 1 and a
            // previous value of 24, a chunk reaching 25 calls onProgress(25); 100 is reported
            // again for any later chunk that is still at 100.
            if (progress - mPreviousProgress >= mProgressNotifyStep || progress == 100)
            {
                mPreviousProgress = progress;
                mListener.onProgress(progress);
            }
        }
    }
}
