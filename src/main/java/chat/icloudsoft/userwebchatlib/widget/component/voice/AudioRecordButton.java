/*
 * A press-and-hold button that drives one MediaRecorder from the touch stream. ACTION_DOWN starts
 * recording into a new file, each move sets the cancel flag from the finger's height, and UP or
 * CANCEL stops the recording. startRecord and stopRecord share mRecorder, mFile, mStartTime and
 * mWantCancel, and a non-null mRecorder means a recording is live. The listener hears onStart once
 * recording really begins, and onFinished only for a recording that is kept.
 */
package chat.icloudsoft.userwebchatlib.widget.component.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * 按住说话：按下开始录音（amr，保存在 Constant.SaveVoicePath 下的新文件），松开结束并回调
 * onFinished；按住时上滑超过 CANCEL_DISTANCE 再松开则取消。不足 MIN_TIME 的录音不回调，文件删除。
 */
public class AudioRecordButton extends Button {

    private static final String TAG = "AudioRecordButton";
    /**
     * In milliseconds; a kept recording shorter than this is dropped with a toast.
     */
    private static final long MIN_TIME = 1000;
    /**
     * Passed through AppUtil.dip2px on every move and measured upward from the button's top edge.
     */
    private static final float CANCEL_DISTANCE = 50;

    private AudioFinishRecorderListener mListener;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;
    /**
     * Reset to false at each successful start, so a cancel from an earlier press never carries
     * over.
     */
    private boolean mWantCancel;

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.str_recorder_noraml);
        setBackgroundResource(R.drawable.btn_recorder);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRecorder != null) {
                    // Y is relative to the view and goes negative above its top edge. If dip2px
                    // returns 100, a Y of -101 marks cancel and -99 does not.
                    mWantCancel = event.getY() < -AppUtil.dip2px(getContext(), CANCEL_DISTANCE);
                    setText(mWantCancel ? R.string.str_recorder_want_cancel : R.string.str_recorder_recording);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The recording is kept only if the last move left the finger outside the cancel
                // zone.
                stopRecord(!mWantCancel);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A system cancel, such as a parent taking over the gesture, always discards the
                // recording.
                stopRecord(false);
                break;
        }
        return true;
    }

    private void startRecord() {
        // 与 SendMessage2Impl.downVoice 相同：有外部存储用外部存储，否则用应用的 files 目录
        String path;
        // External storage is used when it is mounted, otherwise the app's files directory, with
        // the same subfolder either way.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory() + Constant.SaveVoicePath;
        } else {
            path = getContext().getFilesDir() + Constant.SaveVoicePath;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Naming by the current milliseconds gives each recording its own file.
        mFile = new File(dir, System.currentTimeMillis() + ".amr");
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            // 没有麦克风或没有录音权限
            LogUtil.showLogE(TAG, "record failed: " + e);
            // A failed setup releases the recorder, removes the file and leaves mRecorder null, so
            // later MOVE and UP events do nothing.
            mRecorder.release();
            mRecorder = null;
            mFile.delete();
            return;
        }
        // The start time is taken only after start() succeeds, so the duration covers real
        // recording.
        mStartTime = System.currentTimeMillis();
        mWantCancel = false;
        setText(R.string.str_recorder_recording);
        setBackgroundResource(R.drawable.btn_recording);
        if (mListener != null) {
            mListener.onStart();
        }
    }

    private void stopRecord(boolean report) {
        // Guards against UP or CANCEL arriving when startRecord failed or a recording has already
        // been stopped.
        if (mRecorder == null) {
            return;
        }
        // Measured before stop(), so the time spent stopping is not counted; 1500 ms reports 1.5
        // seconds.
        long duration = System.currentTimeMillis() - mStartTime;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio has been recorded yet
            report = false;
        }
        // Release and reset run even after a failed stop, so the next press builds a new recorder.
        mRecorder.release();
        mRecorder = null;
        setText(R.string.str_recorder_noraml);
        setBackgroundResource(R.drawable.btn_recorder);
        // A 700 ms press-and-release shows the too-short toast and deletes the file. A cancelled
        // or failed recording skips the toast.
        if (report && duration < MIN_TIME) {
            Toast.makeText(getContext(), R.string.tooshort, Toast.LENGTH_SHORT).show();
            report = false;
        }
        // Without a listener even a valid recording is deleted, since nothing receives its path.
        if (report && mListener != null) {
            mListener.onFinished(duration / 1000f, mFile.getAbsolutePath());
        } else {
            mFile.delete();
        }
    }

    public interface AudioFinishRecorderListener {
        void onStart();

        /**
         * @param seconds  录音时长（秒）
         * @param filePath 录音文件路径
         */
        void onFinished(float seconds, String filePath);
    }
}
