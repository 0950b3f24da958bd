/*
 * Full-screen ExoPlayer dialog that plays either an HTTP address or a local file. The media source
 * is built in the constructor. The player is created when the player view is attached to a window
 * and released when it is detached, so it exists only while the dialog is shown. Playback starts
 * as soon as the media is ready, and the dialog closes itself one second after playback ends or
 * stops with an error.
 */
package com.oblarex.aishufa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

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
import com.oblarex.aishufa.R;

import java.io.File;

public class PlayerDialog extends Dialog implements ViewTreeObserver.OnWindowAttachListener, View.OnClickListener, Player.EventListener {

    /**
     * Created on the thread that constructs the dialog and used to delay the automatic close.
     */
    private Handler handler = new Handler();
    private PlayerView player_view;
    private SimpleExoPlayer player;
    private String title;
    private MediaSource source;

    public PlayerDialog(Context context, String title, String address) {
        super(context, R.style.Theme_FullScreen);
        this.title = title;
        // Built up front so onWindowAttached only has to prepare it.
        source = buildHttpMediaSource(Uri.parse(address));
    }

    public PlayerDialog(Context context, String title, File file) {
        super(context, R.style.Theme_FullScreen);
        this.title = title;
        // The absolute path is parsed without a scheme and read through the default data source.
        source = buildDataMediaSource(Uri.parse(file.getAbsolutePath()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_player);

        findViewById(R.id.cancel).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText(title);
        player_view = findViewById(R.id.player);
        // Player creation waits for window attachment, so it happens only once the view is on
        // screen.
        player_view.getViewTreeObserver().addOnWindowAttachListener(this);
    }

    @Override
    public void onWindowAttached() {
        // An existing player is reused while attached; a new one is built after each detach.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(getContext(), new DefaultRenderersFactory(getContext()),
                    new DefaultTrackSelector(), new DefaultLoadControl());

            player_view.setPlayer(player);
            player.addListener(this);
            player.setPlayWhenReady(true);
            player.seekToDefaultPosition();
        }
        // Prepared on every attach: false keeps the current position and true resets the player
        // state.
        player.prepare(source, false, true);
    }

    @Override
    public void onWindowDetached() {
        // Releasing on detach frees the player, and clearing the field lets a later attach build a
        // fresh one.
        if (player != null)
            player.release();
        player = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel)
            cancel();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE:
                // Idle with a playback error means loading or decoding failed, so the dialog
                // closes after 1000 ms; idle without an error is ignored.
                if (player.getPlaybackError() != null)
                    handler.postDelayed(PlayerDialog.this::cancel, 1000);
                break;
            case Player.STATE_ENDED:
                // Playback that ends also closes the dialog after one second.
                handler.postDelayed(PlayerDialog.this::cancel, 1000);
                break;
        }
    }

    private MediaSource buildHttpMediaSource(Uri uri) {
        // The HTTP data source factory is given a fixed user-agent string.
        return new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory("exoplayer-codelab")).createMediaSource(uri);
    }

    private MediaSource buildDataMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(getContext(), "exoplayer-codelab")).createMediaSource(uri);
    }
}
