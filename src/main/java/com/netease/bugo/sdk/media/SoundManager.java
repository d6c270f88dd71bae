package com.netease.bugo.sdk.media;

import android.media.MediaPlayer;
import android.util.Log;

import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.lua.interfaces.IMedia;

import java.util.HashMap;
import java.util.Map;

import org.keplerproject.luajava.LuaObject;

/**
 * Plays the SDK's sounds (assets "sound/", copied under AssetsManager's root path), for Lua and
 * for clicks.
 */
public class SoundManager implements IMedia {

    /** Players by sound id until they finish, so none is collected while it plays. */
    private Map<String, MediaPlayer> players = new HashMap<>();

    /**
     * Returns {0, null} once the sound starts loading, or {-1, message} when the file cannot be
     * played; when it has played, the callback gets {0, null, sid}.
     */
    @Override
    public Object[] playSoundAsync(final LuaObject callback, final Object ctx, final String sid, String fileName, int volume) {
        // A new player per call, so the same sound can overlap itself. Each one lives in the
        // players map until it completes.
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(AssetsManager.getInstance().getRootPath() + "/sound/" + fileName);
            player.setVolume(volume, volume);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Released before the entry is dropped. The callback, when given, gets {0,
                    // null, sid} only after a full play-through.
                    mp.release();
                    players.remove(sid);
                    if (callback != null) {
                        LuaSdkManager.getInstance().callLuaObject(callback, ctx, new Object[]{0, null, sid});
                    }
                }
            });
            // Returns at once. Playback starts in onPrepared, so {0, null} below only means
            // loading began.
            player.prepareAsync();
        } catch (Exception e) {
            // A missing or unreadable file fails in setDataSource. That player is released here
            // and never stored.
            Log.e("media", "播放失败: " + fileName, e);
            player.release();
            return new Object[]{-1, e.getMessage()};
        }
        // Stored only on success. Reusing a sid that is still playing replaces its entry.
        players.put(sid, player);
        return new Object[]{0, null};
    }
}
