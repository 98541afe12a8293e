package com.renvavan.mediaplayer.sdk.lib.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Holds the player that a view hands over in onStop. A view created later does not take it back:
 * it destroys the earlier view, which clears the service, before it asks the service for a player.
 */
public class MediaPlayerService extends Service {

    private static IMediaPlayer mediaPlayer;

    public static void intentToStart(Context context) {
        context.startService(new Intent(context, MediaPlayerService.class));
    }

    public static void intentToStop(Context context) {
        context.stopService(new Intent(context, MediaPlayerService.class));
    }

    public static void setMediaPlayer(IMediaPlayer mp) {
        mediaPlayer = mp;
    }

    public static IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
