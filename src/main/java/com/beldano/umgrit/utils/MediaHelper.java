package com.beldano.umgrit.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaHelper {
    private static MediaPlayer mediaPlayer;

    /**
     * Only one sound plays at a time: any earlier player is stopped and released before the new one
     * is created.
     */
    public static void play(Context context, int resource, boolean looping){
        stop();
        mediaPlayer=  MediaPlayer.create(context, resource);
        mediaPlayer.setLooping(looping);
        mediaPlayer.start();
    }

    public static void stop(){
        if (mediaPlayer != null){
            if (mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

}
