package com.nordeza.aishufa.utils;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

/**
 * Transcodes an uploaded video to H.264 that fits in 1280x720 (either way round), at 2 Mbit/s.
 * Smaller videos keep their size; the audio is copied as it is.
 */
public class FormatStrategy implements MediaFormatStrategy
{
    private static final int LONGER_LENGTH = 1280;
    private static final int SHORTER_LENGTH = 720;
    private static final int BITRATE = 2000 * 1000;

    @Override
    public MediaFormat createVideoOutputFormat(MediaFormat inputFormat)
    {
        int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        float scale = Math.min(1f, Math.min((float) LONGER_LENGTH / Math.max(width, height),
                (float) SHORTER_LENGTH / Math.min(width, height)));
        // Encoders want sizes in whole macroblocks of 16 pixels.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc",
                Math.round(width * scale) / 16 * 16, Math.round(height * scale) / 16 * 16);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BITRATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        return format;
    }

    @Override
    public MediaFormat createAudioOutputFormat(MediaFormat inputFormat)
    {
        return null;
    }
}
