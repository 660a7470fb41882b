// Stand-in for android-transcoder (net.ypresto.androidtranscoder, not served by the Maven
// registry): decides the output format of each track.
package net.ypresto.androidtranscoder.format;

import android.media.MediaFormat;

public interface MediaFormatStrategy
{
    /** The format to encode the video track to, or null to copy it as it is. */
    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);

    /** The format to encode the audio track to (same channels and sample rate), or null to copy it. */
    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);
}
