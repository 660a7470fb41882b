// Stand-in for android-transcoder (net.ypresto.androidtranscoder, not served by the Maven
// registry): reads the tracks with MediaExtractor and writes them with MediaMuxer, copying the
// samples of a track the strategy leaves alone and re-encoding the others with MediaCodec (video
// through the encoder's input surface, audio as PCM).
package net.ypresto.androidtranscoder.engine;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MediaTranscoderEngine
{
    /** How long to wait when no track could make progress. */
    private static final long SLEEP_MS = 10;

    public interface ProgressCallback
    {
        void onProgress(double progress);
    }

    private final FileDescriptor mInput;
    private final String mOutputPath;
    private final MediaFormatStrategy mStrategy;
    private final ProgressCallback mCallback;

    /**
     * This stub takes the input, output path, strategy and progress callback all in its
     * constructor, and transcode() runs the job. The library's engine is built empty instead. It
     * is given these through setDataSource and setProgressCallback, and then run by
     * transcodeVideo(outputPath, strategy).
     */
    public MediaTranscoderEngine(FileDescriptor input, String outputPath, MediaFormatStrategy strategy, ProgressCallback callback)
    {
        mInput = input;
        mOutputPath = outputPath;
        mStrategy = strategy;
        mCallback = callback;
    }

    /** Runs to the end on the calling thread; throws InterruptedException when interrupted. */
    public void transcode() throws Exception
    {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        List<Track> tracks = new ArrayList<>();
        try
        {
            extractor.setDataSource(mInput);
            muxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            List<Integer> indexes = new ArrayList<>();
            List<MediaFormat> inputs = new ArrayList<>();
            List<MediaFormat> outputs = new ArrayList<>();
            long duration = 0;
            // This stub selects and transcodes every video and audio track, each in its own muxer
            // slot, while the library's engine takes only the first video track and the first
            // audio track.
            for (int i = 0; i < extractor.getTrackCount(); i++)
            {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/"))
                {
                    outputs.add(mStrategy.createVideoOutputFormat(format));
                    if (format.containsKey(MediaFormat.KEY_ROTATION))
                    {
                        muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                    }
                }
                else if (mime.startsWith("audio/"))
                {
                    outputs.add(mStrategy.createAudioOutputFormat(format));
                }
                else
                {
                    continue;
                }
                if (format.containsKey(MediaFormat.KEY_DURATION))
                {
                    duration = Math.max(duration, format.getLong(MediaFormat.KEY_DURATION));
                }
                extractor.selectTrack(i);
                indexes.add(i);
                inputs.add(format);
            }
            QueuedMuxer queuedMuxer = new QueuedMuxer(muxer, indexes.size());
            for (int slot = 0; slot < indexes.size(); slot++)
            {
                tracks.add(outputs.get(slot) == null
                        ? new PassThroughTrack(extractor, indexes.get(slot), inputs.get(slot), queuedMuxer, slot)
                        : new CodecTrack(extractor, indexes.get(slot), inputs.get(slot), outputs.get(slot), queuedMuxer, slot));
            }

            double reported = 0;
            boolean finished = false;
            while (!finished)
            {
                if (Thread.interrupted())
                {
                    throw new InterruptedException();
                }
                boolean stepped = false;
                finished = true;
                for (Track track : tracks)
                {
                    stepped |= track.step();
                    finished &= track.isFinished();
                }
                // When no track carries a duration, this stub reports 0 until the tracks finish.
                // The library's engine reports its unknown-progress value (-1) in that case.
                double progress = finished || extractor.getSampleTrackIndex() < 0 ? 1
                        : duration > 0 ? Math.min(1, extractor.getSampleTime() / (double) duration) : 0;
                if (progress - reported >= 0.01 || (finished && progress > reported))
                {
                    reported = progress;
                    mCallback.onProgress(progress);
                }
                if (!stepped && !finished)
                {
                    Thread.sleep(SLEEP_MS);
                }
            }
            muxer.stop();
        }
        finally
        {
            for (Track track : tracks)
            {
                track.release();
            }
            extractor.release();
            if (muxer != null)
            {
                muxer.release();
            }
        }
    }

    private interface Track
    {
        /** Moves the track on as far as it can without waiting; false when nothing moved. */
        boolean step();

        boolean isFinished();

        void release();
    }

    /** Starts the muxer once every track's output format is known, keeping earlier samples till then. */
    private static final class QueuedMuxer
    {
        private final MediaMuxer mMuxer;
        private final MediaFormat[] mFormats;
        private int[] mTrackIndexes;
        private final List<Object[]> mQueue = new ArrayList<>();

        QueuedMuxer(MediaMuxer muxer, int trackCount)
        {
            mMuxer = muxer;
            mFormats = new MediaFormat[trackCount];
        }

        void setOutputFormat(int slot, MediaFormat format)
        {
            mFormats[slot] = format;
            for (MediaFormat each : mFormats)
            {
                if (each == null)
                {
                    return;
                }
            }
            mTrackIndexes = new int[mFormats.length];
            for (int i = 0; i < mFormats.length; i++)
            {
                mTrackIndexes[i] = mMuxer.addTrack(mFormats[i]);
            }
            mMuxer.start();
            for (Object[] sample : mQueue)
            {
                MediaCodec.BufferInfo info = (MediaCodec.BufferInfo) sample[2];
                mMuxer.writeSampleData(mTrackIndexes[(Integer) sample[0]], ByteBuffer.wrap((byte[]) sample[1]), info);
            }
            mQueue.clear();
        }

        void writeSampleData(int slot, ByteBuffer buffer, MediaCodec.BufferInfo info)
        {
            if (mTrackIndexes != null)
            {
                mMuxer.writeSampleData(mTrackIndexes[slot], buffer, info);
                return;
            }
            byte[] bytes = new byte[info.size];
            buffer.position(info.offset);
            buffer.get(bytes);
            MediaCodec.BufferInfo copy = new MediaCodec.BufferInfo();
            copy.set(0, info.size, info.presentationTimeUs, info.flags);
            mQueue.add(new Object[]{slot, bytes, copy});
        }
    }

    /** Copies the samples of one track. */
    private static final class PassThroughTrack implements Track
    {
        private final MediaExtractor mExtractor;
        private final int mIndex;
        private final QueuedMuxer mMuxer;
        private final int mSlot;
        private final ByteBuffer mBuffer;
        private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
        private boolean mFinished;

        PassThroughTrack(MediaExtractor extractor, int index, MediaFormat format, QueuedMuxer muxer, int slot)
        {
            mExtractor = extractor;
            mIndex = index;
            mMuxer = muxer;
            mSlot = slot;
            mBuffer = ByteBuffer.allocateDirect(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20);
            muxer.setOutputFormat(slot, format);
        }

        @Override
        public boolean step()
        {
            if (mFinished)
            {
                return false;
            }
            int current = mExtractor.getSampleTrackIndex();
            if (current >= 0 && current != mIndex)
            {
                return false;
            }
            // No track left, or no sample left (-1).
            int size = current < 0 ? -1 : mExtractor.readSampleData(mBuffer, 0);
            if (size < 0)
            {
                mFinished = true;
                return true;
            }
            boolean sync = (mExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
            mInfo.set(0, size, mExtractor.getSampleTime(), sync ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            mMuxer.writeSampleData(mSlot, mBuffer, mInfo);
            mExtractor.advance();
            return true;
        }

        @Override
        public boolean isFinished()
        {
            return mFinished;
        }

        @Override
        public void release()
        {
        }
    }

    /** Decodes one track and encodes it again to the output format. */
    private static final class CodecTrack implements Track
    {
        private final MediaExtractor mExtractor;
        private final int mIndex;
        private final QueuedMuxer mMuxer;
        private final int mSlot;
        private final MediaCodec mDecoder;
        private final MediaCodec mEncoder;
        /** The encoder's input surface the decoder draws on (video), or null (audio). */
        private final Surface mSurface;
        /** Audio: bytes per second of the decoded PCM (16-bit samples). */
        private final long mPcmBytesPerSecond;
        private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
        /** Audio: the decoded buffer being handed to the encoder, and what is left of it. */
        private int mPcmIndex = -1;
        private final MediaCodec.BufferInfo mPcmInfo = new MediaCodec.BufferInfo();
        private boolean mInputDone;
        private boolean mFinished;

        CodecTrack(MediaExtractor extractor, int index, MediaFormat input, MediaFormat output, QueuedMuxer muxer, int slot) throws IOException
        {
            mExtractor = extractor;
            mIndex = index;
            mMuxer = muxer;
            mSlot = slot;
            boolean video = input.getString(MediaFormat.KEY_MIME).startsWith("video/");
            mPcmBytesPerSecond = video ? 0 : 2L * input.getInteger(MediaFormat.KEY_CHANNEL_COUNT) * input.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            mEncoder = MediaCodec.createEncoderByType(output.getString(MediaFormat.KEY_MIME));
            mEncoder.configure(output, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mSurface = video ? mEncoder.createInputSurface() : null;
            mEncoder.start();
            mDecoder = MediaCodec.createDecoderByType(input.getString(MediaFormat.KEY_MIME));
            mDecoder.configure(input, mSurface, null, 0);
            mDecoder.start();
        }

        @Override
        public boolean step()
        {
            boolean stepped = false;
            while (drainEncoder())
            {
                stepped = true;
            }
            while (feedEncoder() || drainDecoder())
            {
                stepped = true;
            }
            while (feedDecoder())
            {
                stepped = true;
            }
            return stepped;
        }

        private boolean feedDecoder()
        {
            if (mInputDone)
            {
                return false;
            }
            int current = mExtractor.getSampleTrackIndex();
            if (current >= 0 && current != mIndex)
            {
                return false;
            }
            int in = mDecoder.dequeueInputBuffer(0);
            if (in < 0)
            {
                return false;
            }
            // No track left, or no sample left (-1).
            int size = current < 0 ? -1 : mExtractor.readSampleData(mDecoder.getInputBuffer(in), 0);
            if (size < 0)
            {
                mInputDone = true;
                mDecoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                return false;
            }
            mDecoder.queueInputBuffer(in, 0, size, mExtractor.getSampleTime(), 0);
            mExtractor.advance();
            return true;
        }

        private boolean drainDecoder()
        {
            if (mPcmIndex >= 0)
            {
                return false;
            }
            int out = mDecoder.dequeueOutputBuffer(mInfo, 0);
            if (out < 0)
            {
                return out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED || out == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED;
            }
            if (mSurface != null)
            {
                mDecoder.releaseOutputBuffer(out, mInfo.size > 0);
                if ((mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                {
                    mEncoder.signalEndOfInputStream();
                }
                return true;
            }
            mPcmIndex = out;
            mPcmInfo.set(mInfo.offset, mInfo.size, mInfo.presentationTimeUs, mInfo.flags);
            return true;
        }

        /** Audio: moves decoded PCM into the encoder, in pieces when an input buffer is smaller. */
        private boolean feedEncoder()
        {
            if (mPcmIndex < 0)
            {
                return false;
            }
            int in = mEncoder.dequeueInputBuffer(0);
            if (in < 0)
            {
                return false;
            }
            ByteBuffer source = mDecoder.getOutputBuffer(mPcmIndex);
            ByteBuffer target = mEncoder.getInputBuffer(in);
            int size = Math.min(mPcmInfo.size, target.remaining());
            source.limit(mPcmInfo.offset + size).position(mPcmInfo.offset);
            target.put(source);
            boolean last = size == mPcmInfo.size;
            mEncoder.queueInputBuffer(in, 0, size, mPcmInfo.presentationTimeUs, last ? mPcmInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            if (last)
            {
                mDecoder.releaseOutputBuffer(mPcmIndex, false);
                mPcmIndex = -1;
            }
            else
            {
                mPcmInfo.set(mPcmInfo.offset + size, mPcmInfo.size - size,
                        mPcmInfo.presentationTimeUs + size * 1_000_000L / mPcmBytesPerSecond, mPcmInfo.flags);
            }
            return true;
        }

        private boolean drainEncoder()
        {
            if (mFinished)
            {
                return false;
            }
            int out = mEncoder.dequeueOutputBuffer(mInfo, 0);
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
            {
                mMuxer.setOutputFormat(mSlot, mEncoder.getOutputFormat());
                return true;
            }
            if (out < 0)
            {
                return out == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED;
            }
            if ((mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mInfo.size > 0)
            {
                mMuxer.writeSampleData(mSlot, mEncoder.getOutputBuffer(out), mInfo);
            }
            mEncoder.releaseOutputBuffer(out, false);
            mFinished = (mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            return true;
        }

        @Override
        public boolean isFinished()
        {
            return mFinished;
        }

        @Override
        public void release()
        {
            mDecoder.release();
            mEncoder.release();
            if (mSurface != null)
            {
                mSurface.release();
            }
        }
    }
}
