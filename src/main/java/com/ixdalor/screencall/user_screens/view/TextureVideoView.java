package com.ixdalor.screencall.user_screens.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video in a loop on a TextureView. play() may come before the surface exists: playback
 * then starts as soon as it does. stop() releases the player but keeps the data source, so a later
 * play() starts the same video again.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum ScaleType {
        // Scaled, keeping its proportions, to fill the whole view; the overflow is cut off.
        CENTER_CROP,
        // Stretched to the view's size.
        DEFAULT
    }

    private ScaleType scaleType = ScaleType.DEFAULT;
    private String path;
    private Uri uri;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean isPrepared = false;
    private boolean isPlayRequested = false;
    private int videoWidth = 0;
    private int videoHeight = 0;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        updateTransform();
    }

    public void setDataSource(String path) {
        release();
        this.path = path;
        this.uri = null;
    }

    public void setDataSource(Uri uri) {
        release();
        this.uri = uri;
        this.path = null;
    }

    public void play() {
        isPlayRequested = true;
        if (mediaPlayer == null) {
            openPlayer();
        } else if (isPrepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        isPlayRequested = false;
        if (mediaPlayer != null && isPrepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        isPlayRequested = false;
        release();
    }

    private void openPlayer() {
        if (surface == null || (path == null && uri == null)) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            if (uri != null) {
                mediaPlayer.setDataSource(getContext(), uri);
            } else {
                mediaPlayer.setDataSource(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
            release();
            return;
        }
        mediaPlayer.setSurface(surface);
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            updateTransform();
        });
        mediaPlayer.setOnPreparedListener(mp -> {
            isPrepared = true;
            if (isPlayRequested) {
                mp.start();
            }
        });
        mediaPlayer.prepareAsync();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPrepared = false;
    }

    /**
     * A TextureView stretches the video to its own size. For CENTER_CROP the stretch is undone on
     * the axis that must overflow, e.g. a 1920x1080 video in a 1080x1920 view is widened 3.16
     * times around the centre.
     */
    private void updateTransform() {
        Matrix matrix = new Matrix();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (scaleType == ScaleType.CENTER_CROP && videoWidth > 0 && videoHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            float scale = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
            matrix.setScale(scale * videoWidth / viewWidth, scale * videoHeight / viewHeight, viewWidth / 2, viewHeight / 2);
        }
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        updateTransform();
        if (isPlayRequested && mediaPlayer == null) {
            openPlayer();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTransform();
    }

    /**
     * The player goes with the surface; a play request still pending starts it again when a new
     * surface arrives.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        release();
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
