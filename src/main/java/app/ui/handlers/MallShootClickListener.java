/*
 * Handles every button on the shooting screen by kind, reading and writing the activity's
 * recording state directly. The record toggle passes a 400 ms debounce and does nothing while
 * processing or stopping. If a recording is running it stops it; otherwise it creates a new mp4 in
 * the cache folder and starts a CameraX recording with audio. Gallery picking, lens switching,
 * ratio changes and showing the thumbnail do nothing while recording. Going back while recording
 * shows a dialog instead of closing.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;

import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.PendingRecording;
import androidx.camera.video.Recorder;
import androidx.core.content.ContextCompat;

import app.bridge.ErrorHandler;
import app.util.ToastHelper;

import com.raldevan.app.ui.MallShootActivity;

import java.io.File;

/**
 * 拍摄页各按钮的点击处理,kind 区分按钮:0 开始/停止录制;1 从相册选视频;
 * 2-4 设置最长时长;5 返回;6/7 切换画面比例;8 切换前后摄像头;9 显示相册入口;其他 隐藏相册入口。
 */
public final class MallShootClickListener implements View.OnClickListener {
    public final int kind;
    public final MallShootActivity activity;

    public MallShootClickListener(MallShootActivity a, int kind) {
        this.kind = kind;
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        MallShootActivity a = activity;
        switch (kind) {
            case 0: {
                // 400ms 内的重复点击忽略
                long now = SystemClock.elapsedRealtime();
                if (now - a.timestampMs < 400L) {
                    return;
                }
                // The timestamp moves only when a click is accepted. So taps 300 ms apart
                // alternate between accepted and ignored: 0 is accepted, 300 ignored, 600
                // accepted.
                a.timestampMs = now;
                if (a.isProcessing || a.stopRequested) {
                    return;
                }
                if (a.isRecording) {
                    // A second 400 ms guard, measured from the start of recording, so a stop
                    // cannot follow the start too closely.
                    if (now - a.recordStartMs < 400L) {
                        return;
                    }
                    a.stopRecording();
                    return;
                }
                if (a.isRecording || a.isProcessing || a.stopRequested) {
                    return;
                }
                // No capture use case is bound yet, so it shows a hint and starts the camera
                // instead of recording.
                if (a.videoCapture == null) {
                    ToastHelper.show(a, a.getString(2131887175), 0);
                    a.startCamera();
                    return;
                }
                a.thumbnail.setVisibility(8);
                try {
                    File shootDir = new File(a.getCacheDir(), "mall_shoot");
                    shootDir.mkdirs();
                    // Each recording gets its own timestamped file, shoot_<millis>.mp4, in
                    // cacheDir/mall_shoot.
                    a.outputFile = new File(shootDir, "shoot_" + System.currentTimeMillis() + ".mp4");
                    FileOutputOptions outOpts = new FileOutputOptions.Builder(a.outputFile).build();
                    Recorder session = a.videoCapture.getOutput();
                    PendingRecording pending = session.prepareRecording(a, outOpts);
                    pending.withAudioEnabled();
                    a.stopRequested = false;
                    // Recording events are delivered on the main executor to ErrorHandler with
                    // code 2.
                    a.recording = pending.start(ContextCompat.getMainExecutor(a), new ErrorHandler(2, a));
                    // The state is set only after start returns, so a start that throws leaves
                    // isRecording false.
                    a.isRecording = true;
                    a.recordedSec = 0;
                    a.recordStartMs = SystemClock.elapsedRealtime();
                    a.setRecordingUi(true);
                    a.updateRecordButton();
                    a.handler.post(a.tickRunnable);
                    return;
                } catch (Exception ignored) {
                    // Any failure while preparing or starting resets the recording fields, shows a
                    // toast and restarts the camera.
                    a.isRecording = false;
                    a.recording = null;
                    ToastHelper.show(a, a.getString(2131887188), 0);
                    a.restartCamera();
                }
                return;
            }
            case 1: {
                if (a.isRecording) {
                    ToastHelper.show(a, a.getString(2131887189), 0);
                    return;
                }
                Intent pick = new Intent("android.intent.action.PICK", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                pick.setType("video/*");
                try {
                    // Exceptions from launch are ignored, so the click then simply does nothing.
                    a.resultLauncher.launch(Intent.createChooser(pick, a.getString(2131887173)));
                } catch (Exception ignored) {}
                return;
            }
            case 2: {
                // Kinds 2 to 4 pass 15, 60 and 300 to setMaxDuration.
                a.setMaxDuration(15);
                return;
            }
            case 3: {
                a.setMaxDuration(60);
                return;
            }
            case 4: {
                a.setMaxDuration(300);
                return;
            }
            case 5: {
                if (a.isRecording) {
                    a.showErrorDialog();
                } else {
                    // Result code 0 is Activity.RESULT_CANCELED.
                    a.setResult(0);
                    a.finish();
                }
                return;
            }
            case 6: {
                // Kind 6 does nothing while recording or when useRatio34 is already false.
                if (a.isRecording || !a.useRatio34) {
                    return;
                }
                a.useRatio34 = false;
                MallShootActivity.setSegmentSelected(a.ratioFullButton, true);
                MallShootActivity.setSegmentSelected(a.ratio34Button, a.useRatio34);
                a.layoutPreview();
                return;
            }
            case 7: {
                // Kind 7 mirrors kind 6 and does nothing while recording or when useRatio34 is
                // already true.
                if (a.isRecording || a.useRatio34) {
                    return;
                }
                a.useRatio34 = true;
                MallShootActivity.setSegmentSelected(a.ratioFullButton, false);
                MallShootActivity.setSegmentSelected(a.ratio34Button, a.useRatio34);
                a.layoutPreview();
                return;
            }
            case 8: {
                if (a.isRecording) {
                    ToastHelper.show(a, a.getString(2131887183), 0);
                    return;
                }
                // Switches lensFacing between 1 and 0, then restarts the camera so the new lens
                // takes effect.
                a.lensFacing = a.lensFacing == 1 ? 0 : 1;
                a.startCamera();
                return;
            }
            case 9: {
                if (a.isRecording) {
                    return;
                }
                // 0 is View.VISIBLE and 8 is View.GONE.
                a.thumbnail.setVisibility(0);
                return;
            }
            default: {
                a.thumbnail.setVisibility(8);
                return;
            }
        }
    }
}
