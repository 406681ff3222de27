/*
 * Plays voice-message audio through one static MediaPlayer shared by the whole process, and
 * animates the tapped view while the clip plays. getInstant creates the singleton and the player
 * on demand. playSound stops any current clip, loads the bean's path, prepares it synchronously
 * and starts it. It also swaps the view's background to an animated drawable and restores a static
 * icon on completion. The static pause, resume and release methods act on the same player. After
 * release, playSound does nothing until getInstant creates a new player.
 */
package chat.icloudsoft.userwebchatlib.widget.component.record;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean;

import java.io.IOException;

public class MediaManager {
    /**
     * Set when pause() halts a playing clip and cleared by resume(); resume only restarts playback
     * when it is set.
     */
    private static boolean isPause;
    private static MediaPlayer mMediaPlayer;
    private static final String TAG = "MediaManager";
    private static MediaManager instant;

    /**
     * Creates the singleton and the shared player lazily under a lock. After release(), the next
     * call creates a new player.
     */
    public static MediaManager getInstant() {
        // The outer test skips locking once both exist; inside the lock each field is rechecked
        // and created separately.
        if (instant == null || mMediaPlayer == null) {
            synchronized (MediaManager.class) {
                if (instant == null) {
                    instant = new MediaManager();
                }
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                }
            }
        }
        return instant;
    }

    /**
     * Animation of the view currently playing, kept so the next playSound call or the completion
     * listener can stop it.
     */
    AnimationDrawable anima;

    public void playSound(final View soundView, final MessBean bean) {
        if (mMediaPlayer == null) {
            return;
        }
        // A new clip replaces the current one, and the animation of the one before stops with it.
        // reset() returns the player to the idle state that setDataSource requires.
        if (anima != null) {
            anima.stop();
        }
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        mMediaPlayer.reset();
        // prepare() below is synchronous, so playback starts right after it rather than from this
        // listener.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });
        //1.出错时重置播放器
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mMediaPlayer.reset();
                // Returning false makes MediaPlayer also call the completion listener, if one is
                // set.
                return false;
            }
        });
        try {
            //3.设置音频流的类型
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            //2.设置资源路径
            mMediaPlayer.setDataSource(bean.getImcc().getRequest().getimgPath());

            mMediaPlayer.prepare();
            //4.开始播放
            mMediaPlayer.start();
            // A null positionFlag selects the left-facing animation; the completion listener
            // mirrors this choice for the static icon.
            if (bean.getImcc().getRequest().getpositionFlag() == null) {
                soundView.setBackgroundResource(R.drawable.play_anima_left);
            } else {
                soundView.setBackgroundResource(R.drawable.play_anima);
            }
            // The cast requires the chosen drawable resource to be an AnimationDrawable; otherwise
            // a ClassCastException is thrown.
            anima = (AnimationDrawable) soundView.getBackground();
            anima.start();
            // Registered anew on each call, so it captures this call's view and bean.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (anima != null) {
                        anima.stop();
                    }
                    if (bean.getImcc().getRequest().getpositionFlag() != null) {
                        soundView.setBackgroundResource(R.drawable.adj);
                    } else {
                        soundView.setBackgroundResource(R.drawable.adj_left);
                    }
                }
            });
        } catch (IOException e) {
            // Only IOException is caught; if setDataSource or prepare fails, no animation is
            // started.
            e.printStackTrace();
        }
    }

    /**
     * 暂停音频
     */
    public static void pause() {
        // Does nothing unless a clip is currently playing.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    /**
     * 继续播放音频
     */
    public static void resume() {
        // Restarts only a clip halted by pause(), not one that finished or was never started.
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    /**
     * 清理资源
     */
    public static void release() {
        // Nulling the field makes playSound return early and lets getInstant build a new player.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

}
