/*
 * Records 16-bit mono PCM from the microphone at 44.1 kHz, encodes it to AAC-LC with MediaCodec,
 * and writes each encoded frame to a file with a 7-byte ADTS header in front. The constructor gets
 * the AudioRecord, the encoder and the output stream in that order, undoes the earlier steps if a
 * later one fails, and then starts both encoder and recording. run, on its own thread, alternates
 * feedInput and drainOutput until the thread is interrupted, then releases everything. The peak
 * sample level reaches other threads through consumePeak, under this object's lock.
 */
package media;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.audiofx.AutomaticGainControl;
import android.net.Uri;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AacEncoderTask implements Runnable {
    private final AudioRecord audioRecord;
    private final MediaCodec codec;
    private final FileOutputStream outputStream;
    /**
     * Field initializers run before the constructor body, so this size is ready when
     * createAudioRecord and createEncoder use it. 16 and 2 are AudioFormat.CHANNEL_IN_MONO and
     * ENCODING_PCM_16BIT. This is also the exact chunk that each feedInput call reads and queues.
     */
    private final int bufferSize = AudioRecord.getMinBufferSize(44100, 16, 2);
    /**
     * Largest absolute sample seen since the last consumePeak. The recording thread writes it and
     * other threads read it, both under this object's lock.
     */
    private int peakAmplitude = 0;
    private AutomaticGainControl automaticGainControl;
    private final PlayerEventListener errorListener;
    
    public AacEncoderTask(Uri outputUri, PlayerEventListener errorListener) throws IOException {
        audioRecord = createAudioRecord();
        // Each later failure releases what was already acquired before rethrowing, so a failed
        // constructor leaves no recorder, codec or open file behind.
        try {
            codec = createEncoder();
        } catch (IOException e) {
            releaseAudioRecord();
            throw e;
        }
        try {
            outputStream = new FileOutputStream(outputUri.getPath());
        } catch (IOException e) {
            codec.release();
            releaseAudioRecord();
            throw e;
        }
        this.errorListener = errorListener;
        // The encoder starts before recording begins. If startRecording throws, all three
        // resources are released and the cause is wrapped in an IOException.
        codec.start();
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            e.getMessage();
            codec.release();
            releaseAudioRecord();
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
            throw new IOException(e);
        }
    }
    
    private AudioRecord createAudioRecord() {
        // Source 1 is MediaRecorder.AudioSource.MIC. The internal buffer is ten times the minimum,
        // so audio can queue while the encoder loop is busy. State 1 is
        // AudioRecord.STATE_INITIALIZED.
        AudioRecord result = new AudioRecord(1, 44100, 16, 2, this.bufferSize * 10);
        if (result.getState() != 1) {
            throw new RuntimeException("Unable to initialize audio record");
        }
        // The gain control is bound to this recorder's session, and releaseAudioRecord releases it
        // along with the recorder. create may return null, hence the check.
        if (AutomaticGainControl.isAvailable()) {
            automaticGainControl = AutomaticGainControl.create(result.getAudioSessionId());
            if (automaticGainControl != null) {
                automaticGainControl.setEnabled(true);
            }
        }
        return result;
    }
    
    private MediaCodec createEncoder() throws IOException {
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        // Equal to the chunk size feedInput queues, so each chunk fits in one input buffer.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, this.bufferSize);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 32000);
        format.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        try {
            // Flag 1 is MediaCodec.CONFIGURE_FLAG_ENCODE. On failure the codec is released here,
            // so the constructor only has to undo the recorder.
            codec.configure(format, null, null, 1);
            return codec;
        } catch (Exception e) {
            Log.w("VoiceRecordingThread", e);
            codec.release();
            throw new IOException(e);
        }
    }
    
    /**
     * Returns the peak since the previous call and resets it to zero, so each caller sees only the
     * loudest sample in its own interval.
     */
    public synchronized int consumePeak() {
        int result = peakAmplitude;
        peakAmplitude = 0;
        return result;
    }
    
    private boolean feedInput(ByteBuffer[] codecInputBuffers, boolean hasMoreInput) {
        byte[] buf = new byte[this.bufferSize];
        // -2 and -3 are AudioRecord.ERROR_BAD_VALUE and ERROR_INVALID_OPERATION. Any result other
        // than a full chunk reports code 3 to the listener, if one is set, and returns false; run
        // then skips draining and reads again.
        int bytes = audioRecord.read(buf, 0, this.bufferSize);
        if (bytes == -2 || bytes == -3 || bytes != this.bufferSize) {
            if (bytes != this.bufferSize && errorListener != null) {
                errorListener.onError(3);
            }
            return false;
        }
        
        int amp = 0;
        // Samples are little-endian: byte 2i is the low half and 2i+1 the high half. For bytes
        // 0x00, 0x80 the short is -32768, and its absolute value as an int is 32768, the largest
        // possible peak.
        for (int i = 0; i < bytes / 2; i++) {
            amp = Math.abs((short) ((buf[i * 2 + 1] << 8) | (buf[2 * i] & 0xff)));
            synchronized (this) {
                if (amp > peakAmplitude) {
                    peakAmplitude = amp;
                }
            }
        }
        // Waits up to 10,000 microseconds for a free input buffer. If none comes, this chunk is
        // not queued, but the method still returns true. Flag 4 is BUFFER_FLAG_END_OF_STREAM, used
        // only when hasMoreInput is false.
        int inputBufferIndex = this.codec.dequeueInputBuffer(10000);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = codecInputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(buf);
            this.codec.queueInputBuffer(inputBufferIndex, 0, bytes, 0, hasMoreInput ? 0 : 4);
        }
        return true;
    }
    
    
    /**
     * Takes every ready output buffer without waiting and ends on -1,
     * MediaCodec.INFO_TRY_AGAIN_LATER.
     */
    private void drainOutput(ByteBuffer[] codecOutputBuffers, MediaCodec.BufferInfo bufferInfo) throws IOException {
        int result = codec.dequeueOutputBuffer(bufferInfo, 0);
        while (result != -1) {
            if (result >= 0) {
                ByteBuffer outBuffer = codecOutputBuffers[result];
                outBuffer.position(bufferInfo.offset);
                outBuffer.limit(bufferInfo.offset + bufferInfo.size);
                // Flag 2 is BUFFER_FLAG_CODEC_CONFIG. That buffer holds codec setup data rather
                // than audio, so it is not written; each ADTS header carries the stream settings
                // itself.
                if ((bufferInfo.flags & 2) != 2) {
                    outputStream.write(adtsHeader(bufferInfo.size));
                    byte[] buf = new byte[outBuffer.remaining()];
                    outBuffer.get(buf);
                    outputStream.write(buf);
                }
                outBuffer.clear();
                this.codec.releaseOutputBuffer(result, false);
            } else if (result == -3) {
                // -3 is INFO_OUTPUT_BUFFERS_CHANGED. The refreshed array lives only inside this
                // call, which is why run fetches it again after each drain.
                codecOutputBuffers = codec.getOutputBuffers();
            }
            result = codec.dequeueOutputBuffer(bufferInfo, 0);
        }
    }
    
    @Override
    public void run() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
        try {
            // Thread.interrupted clears the flag as it reads it. The check runs between
            // iterations, so the current read and drain finish before the loop ends.
            while (!Thread.interrupted()) {
                if (feedInput(codecInputBuffers, Thread.currentThread().isAlive())) {
                    drainOutput(codecOutputBuffers, bufferInfo);
                    codecOutputBuffers = codec.getOutputBuffers();
                }
            }
        } catch (IOException e) {
            // A failed write, e.g. on a full disk, ends the recording and is reported like a
            // failed read.
            if (errorListener != null) {
                errorListener.onError(3);
            }
        } finally {
            releaseResources();
        }
    }
    
    /**
     * All steps share one try block, so the first one that throws is printed and the steps after
     * it are skipped.
     */
    private void releaseResources() {
        try {
            this.codec.stop();
            this.audioRecord.stop();
            this.codec.release();
            releaseAudioRecord();
            this.outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }
    }
    
    private void releaseAudioRecord() {
        if (automaticGainControl != null) {
            automaticGainControl.release();
        }
        this.audioRecord.release();
    }
    
    // ADTS header for one AAC-LC, 44.1 kHz, mono frame
    private byte[] adtsHeader(int length) {
        // The 13-bit frame length counts header plus payload and is spread over three bytes. Bits
        // 11-12 go to the low two bits of byte 3, bits 3-10 fill byte 4, and bits 0-2 go to the
        // top of byte 5. For a 200-byte payload, 207 gives 0x40, 25 and 0xFF.
        int frameLength = length + 7;
        byte[] result = new byte[7];
        result[0] = -1;
        result[1] = -15;
        // Profile field 1 (AAC-LC), then sampling-frequency index 4 (44.1 kHz) on the next line.
        // The 1<<6 in byte 3 completes channel configuration 1.
        result[2] = (byte) ((1 << 6) | 0);
        result[2] = (byte) (result[2] | (4 << 2));
        result[3] = (byte) ((1 << 6) | ((frameLength & 6144) >> 11));
        result[4] = (byte) ((frameLength & 2040) >> 3);
        result[5] = (byte) (((frameLength & 7) << 5) | 31);
        result[6] = -4;
        return result;
    }
}
