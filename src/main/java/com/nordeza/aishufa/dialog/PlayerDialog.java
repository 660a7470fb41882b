/*
 * Plays one media item full screen with ExoPlayer, either streamed from an HTTP URL or read from a
 * local file path. The media source is built in the constructor. The player is created when the
 * player view attaches to a window, prepared on attach and released on detach. Reaching the end,
 * or going idle with a playback error, schedules cancel one second later on the handler; the back
 * button cancels immediately.
 */
package com.nordeza.aishufa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.nordeza.aishufa.R;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.File;

public class PlayerDialog extends Dialog implements ViewTreeObserver.OnWindowAttachListener,
        View.OnClickListener, Player.EventListener
{
    /**
     * Created on the constructing thread, so delayed cancels run on that thread's looper.
     */
    private Handler          handler  = new Handler();
    private String           title;
    private MediaSource      source;
    private PlayerView       playerView;
    private SimpleExoPlayer  exoPlayer;

    public PlayerDialog(Context context, String title, String url)
    {
        super(context, R.style.Theme_FullScreen);
        this.title = title;
        this.source = buildHttpMediaSource(Uri.parse(url));
    }

    public PlayerDialog(Context context, String title, File file)
    {
        super(context, R.style.Theme_FullScreen);
        this.title = title;
        // The absolute path is parsed as a Uri and read through DefaultDataSourceFactory, which
        // handles local files.
        this.source = buildDataMediaSource(Uri.parse(file.getAbsolutePath()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_player);
        findViewById(R.id.exo_player_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(title);
        playerView = findViewById(R.id.player);
        // Player setup waits for window attachment rather than running in onCreate.
        playerView.getViewTreeObserver().addOnWindowAttachListener(this);
    }

    @Override
    public void onWindowAttached()
    {
        // The player is built and wired to the view only on the first attach; each attach then
        // prepares the source.
        if (exoPlayer == null)
        {
            exoPlayer = ExoPlayerFactory.newSimpleInstance(getContext(), new DefaultRenderersFactory(getContext()), new DefaultTrackSelector(), new DefaultLoadControl());
            playerView.setPlayer(exoPlayer);
            exoPlayer.addListener(this);
            // With playWhenReady set, playback starts as soon as preparation finishes, with no
            // user action.
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.seekToDefaultPosition();
        }
        // The second argument keeps the current position and the third resets the player's state.
        exoPlayer.prepare(source, false, true);
    }

    @Override
    public void onWindowDetached()
    {
        if (exoPlayer != null)
            exoPlayer.release();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.exo_player_back)
            cancel();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
    {
        switch (playbackState)
        {
            case Player.STATE_IDLE:
                // The idle state also occurs before preparation, so the dialog closes only when a
                // playback error is present.
                if (exoPlayer.getPlaybackError() != null)
                    handler.postDelayed(this::cancel, 1000);
                break;
            case Player.STATE_ENDED:
                handler.postDelayed(this::cancel, 1000);
                break;
        }
    }

    private MediaSource buildHttpMediaSource(Uri uri)
    {
        // The factory sends the given user-agent string with its HTTP requests.
        return new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory("exoplayer-codelab")).createMediaSource(uri);
    }

    private MediaSource buildDataMediaSource(Uri uri)
    {
        // DefaultDataSourceFactory handles file and content URIs as well as network ones.
        return new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(getContext(), "exoplayer-codelab")).createMediaSource(uri);
    }
}
