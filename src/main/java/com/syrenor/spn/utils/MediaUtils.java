/*
 * Combines a video file and an audio file into one MP4 in two independent ways. One uses Android's
 * MediaExtractor and MediaMuxer to copy samples. The other uses mp4parser to merge two movies.
 * Both report success as a boolean and log or print errors instead of throwing. The muxer path
 * copies every video sample first, then every audio sample, and rebuilds the video timestamps from
 * a fixed step estimated from the first frames. The parser path writes through a channel that
 * gathers bytes in a 10,000,000-byte array before passing them to the output stream.
 */
package com.syrenor.spn.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaUtils {

    private static String TAG = "MediaUtils";

    /**
     * Any exception, including a missing format key or a bad path, makes this return false after
     * logging.
     */
    public static boolean muxVideoAudio(String videoPath, String audioPath, String output) {
        try {
            MediaExtractor videoExtractor = null;
            int videoTrackIndex = -1;

            MediaExtractor audioExtractor = null;
            int audioTrackIndex = -1;

            MediaMuxer muxer = null;

            Log.d(TAG, "Video path " + videoPath);
            Log.d(TAG, "Audio Path " + audioPath);
            Log.d(TAG, "Output Path " + output);

            // Set up MediaExtractor to read from the video file
            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(videoPath);

            // Set up MediaExtractor to read from the audio file
            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(audioPath);

            muxer = new MediaMuxer(output,
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // Track 0 of each input is used without checking its MIME type.
            videoExtractor.selectTrack(0);
            MediaFormat videoFormat = videoExtractor.getTrackFormat(0);
            videoTrackIndex = muxer.addTrack(videoFormat);

            audioExtractor.selectTrack(0);
            MediaFormat audioFormat = audioExtractor.getTrackFormat(0);
            audioTrackIndex = muxer.addTrack(audioFormat);


            Log.d(TAG, "Video Format " + videoFormat.toString());
            Log.d(TAG, "Audio Format " + audioFormat.toString());

            // The buffers are sized to the largest sample each format declares. getInteger throws
            // if a format lacks this key, which ends in the generic catch.
            int videoSampleSize = videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            int audioSampleSize = audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);

            ByteBuffer videoBuf = ByteBuffer.allocate(videoSampleSize);
            ByteBuffer audioBuf = ByteBuffer.allocate(audioSampleSize);

            MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            // All tracks must be added before start(), and samples can only be written after it.
            muxer.start();

            // Frame duration estimated from the first sample timestamps
            final long VIDEO_FRAME_DURATION = getSampleTime(videoExtractor, videoBuf);
            // getSampleTime has already seeked back to the start, so this loop reads video from
            // the first sample.
            boolean bSample = false;
            while (!bSample) {
                videoBufferInfo.offset = 0;
                videoBufferInfo.size = videoExtractor.readSampleData(videoBuf, 0);
                // readSampleData returns a negative size at end of stream, which ends the loop.
                if (videoBufferInfo.size < 0) {
                    videoBufferInfo.size = 0;
                    bSample = true;
                } else {
                    // Source video timestamps are discarded. BufferInfo starts at 0, so sample n,
                    // counted from 0, gets (n+1)×step; with a step of 33333 µs the times are
                    // 33333, 66666, 99999.
                    videoBufferInfo.presentationTimeUs += VIDEO_FRAME_DURATION;
                    videoBufferInfo.flags = videoExtractor.getSampleFlags();
                    muxer.writeSampleData(videoTrackIndex, videoBuf, videoBufferInfo);
                    videoExtractor.advance();
                }
            }
            boolean bSample1 = false;
            while (!bSample1) {
                audioBufferInfo.offset = 0;
                audioBufferInfo.size = audioExtractor.readSampleData(audioBuf, 0);

                if (audioBufferInfo.size < 0) {
                    audioBufferInfo.size = 0;
                    bSample1 = true;
                } else {
                    // Audio keeps the extractor's own timestamps and is written only after all
                    // video samples.
                    audioBufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
                    audioBufferInfo.flags = audioExtractor.getSampleFlags();
                    muxer.writeSampleData(audioTrackIndex, audioBuf, audioBufferInfo);
                    audioExtractor.advance();
                }
            }
            // stop() must come before release() so the muxer finalizes the file.
            muxer.stop();
            muxer.release();

            videoExtractor.release();
            audioExtractor.release();

            Log.d(TAG, "Output: " + output);
            return true;
        } catch (IOException e) {
            Log.d(TAG, "Mixer Error 1 " + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Mixer Error 2 " + e.getMessage());
        }
        return false;
    }

    /**
     * Estimates a frame interval from sample times. It skips the first sample when its flags equal
     * the sync flag exactly, reads the times of the next three samples, sorts them and returns the
     * smaller of the two gaps. For example, times 33333, 100000 and 66666 sort to 33333, 66666 and
     * 100000, giving gaps of 33333 and 33333, so it returns 33333.
     */
    private static long getSampleTime(MediaExtractor mMediaExtractor, ByteBuffer byteBuffer) {
        mMediaExtractor.readSampleData(byteBuffer, 0);
        // The check is equality, so a sync sample that also carries other flags is not skipped.
        if (mMediaExtractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
            mMediaExtractor.advance();
        }
        List<Long> pts = new ArrayList<Long>();
        mMediaExtractor.readSampleData(byteBuffer, 0);
        pts.add(mMediaExtractor.getSampleTime());
        mMediaExtractor.advance();
        mMediaExtractor.readSampleData(byteBuffer, 0);
        pts.add(mMediaExtractor.getSampleTime());
        mMediaExtractor.advance();
        mMediaExtractor.readSampleData(byteBuffer, 0);
        pts.add(mMediaExtractor.getSampleTime());
        // Sorting allows for samples whose timestamps are out of presentation order; past end of
        // stream getSampleTime gives -1, which is sorted in too.
        Collections.sort(pts);
        Log.d(TAG,String.format("MediaUtils pts1:%d, pts2:%d, pts3:%d",pts.get(0),pts.get(1),pts.get(2)));
        long dropThreshold = Math.min(Math.abs(pts.get(1) - pts.get(0)),
                Math.abs(pts.get(2) - pts.get(1)));
        // Rewinds so the caller's copy loop starts from the first sample.
        mMediaExtractor.seekTo(0,MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        return dropThreshold;

    }

    /**
     * The first build catches RuntimeException and IOException, but the second catches only
     * IOException and NullPointerException, so other runtime errors from the audio file propagate.
     */
    public static boolean muxWitMp4Parser(String videoPath, String audioPath, String outputPath) {
        Movie movie1, movie2;
        try {
            movie1 = MovieCreator.build(videoPath);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            movie2 = MovieCreator.build(audioPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }

        // All tracks of the video movie are kept, and only the first track of the audio movie is
        // added.
        movie1.addTrack(movie2.getTracks().get(0));

        Container c = new DefaultMp4Builder().build(movie1);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(outputPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // Closing the channel writes out the bytes still buffered; only after that is the file
            // stream closed.
            BufferedWritableFileByteChannel byteBufferByteChannel = new BufferedWritableFileByteChannel(fos);
            c.writeContainer(byteBufferByteChannel);
            byteBufferByteChannel.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Collects writes in rawBuffer through byteBuffer, which wraps it, so the buffer's position is
     * the count of pending bytes in rawBuffer.
     */
    private static class BufferedWritableFileByteChannel implements WritableByteChannel {
        private static final int BUFFER_CAPACITY = 10000000;
        private boolean isOpen = true;
        private final OutputStream outputStream;
        private final ByteBuffer byteBuffer;
        private final byte[] rawBuffer = new byte[BUFFER_CAPACITY];

        private BufferedWritableFileByteChannel(OutputStream outputStream) {
            this.outputStream = outputStream;
            this.byteBuffer = ByteBuffer.wrap(rawBuffer);
            Log.e("Audio Video", "13");
        }

        @Override
        public int write(ByteBuffer inputBuffer) throws IOException {
            int inputBytes = inputBuffer.remaining();

            // When the input does not fit, the pending bytes are written out and the buffer is
            // emptied. For example, with 9,999,000 bytes pending and 5,000 incoming, the 9,999,000
            // are written, then the 5,000 are buffered. A single input larger than the whole
            // capacity still throws BufferOverflowException.
            if (inputBytes > byteBuffer.remaining()) {
                Log.e("Size ok ", "song size is ok");
                dumpToFile();
                byteBuffer.clear();

                if (inputBytes > byteBuffer.remaining()) {
                    Log.e("Size ok ", "song size is not okssss ok");
                    throw new BufferOverflowException();
                }
            }

            // put moves inputBuffer's position to its limit, so the caller sees every byte
            // consumed.
            byteBuffer.put(inputBuffer);

            return inputBytes;
        }

        @Override
        public boolean isOpen() {
            return isOpen;
        }

        @Override
        public void close() throws IOException {
            // Writes the remaining bytes and marks the channel closed, but leaves the underlying
            // stream open.
            dumpToFile();
            isOpen = false;
        }

        private void dumpToFile() {
            try {
                // An IOException is wrapped unchecked, so muxWitMp4Parser's IOException catch does
                // not see write failures from this method.
                outputStream.write(rawBuffer, 0, byteBuffer.position());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
