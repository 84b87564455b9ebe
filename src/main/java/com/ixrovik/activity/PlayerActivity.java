/*
 * Plays one local video file, whose path arrives in the "video_name" intent extra, on an OpenGL
 * surface, with top and bottom bars for the title, back, play/pause, seeking, elapsed time and
 * sharing. The renderer calls read() once its surface exists; read() creates and prepares the
 * MediaPlayer, and the prepared callback starts playback, sizes the seek bar and starts a
 * one-second timer. Each timer tick posts GET_PROGRESS to the handler, which refreshes the seek
 * bar and time text on the main thread. onPause and onResume toggle isPlayVideoState to suppress
 * those refreshes, and the activity finishes when playback completes or the progress reaches the
 * duration.
 */
package com.ixrovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ixrovik.activity.customview.VideoRender;
import com.ixrovik.utils.LWTools;
import com.garraro.higo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放
 */
public class PlayerActivity extends Activity implements VideoRender.RendererCB,View.OnClickListener,MediaPlayer.OnCompletionListener{

	private String TAG = "PlayerActivity";
	private String videoPath = "";

	private int screenWidth;
	private int screenHeight;

	GLSurfaceView glSurfaceView;
	VideoRender renderer;
	MediaPlayer mMediaPlayer;
	private ImageView playBtn;

	private SeekBar seekBar;
	private TextView timeText;//视频时间
	private String timeLength;
	private RelativeLayout re_surface_view;
	private RelativeLayout layout_Top_Menubar;
	private RelativeLayout layout_Bottom_Menubar;
	private RelativeLayout activity_rlParent;
	private TextView tv_player_top_title;
	private ImageView iv_player_share;
	private ImageView iv_player_top_back;

	/**
	 * Duration in milliseconds from getDuration(), also used as the seek bar maximum; it stays 0
	 * until the player is prepared.
	 */
	private int videoLength;
	private final int GET_PROGRESS = 1;
	/**
	 * Last known position in milliseconds; onPrepared seeks to it, so preparing again resumes from
	 * here instead of the start.
	 */
	private int progressValue = 0;
	private boolean isOptBarShow = true;//控制栏是否显示
	/**
	 * True between onPause and onResume; while true the handler skips reading the position and
	 * updating the views.
	 */
	private boolean isPlayVideoState = false;//播放视频时判断设备活动状态

	private Timer timer;
	private TimerTask task;

	MediaMetadataRetriever retriever;
	int videoW,videoH;

	/**
	 * Created as a field while the activity is constructed, so its messages run on the main
	 * thread, where the seek bar and text may be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_PROGRESS:
					if (mMediaPlayer == null) {
						return;
					}
					if (!isPlayVideoState) {
						try {
							progressValue = mMediaPlayer.getCurrentPosition();
						}catch (Exception e){
							e.printStackTrace();
							// Makes at most two reset-and-read attempts: the first positive
							// position ends the retries, otherwise the second pass resets and
							// reads once more.
							if(e instanceof IllegalStateException){
								boolean isGetValue = false;
								boolean isReload = true;
								for(int i=0;i<2;i++){
									if(isReload){
										mMediaPlayer.reset();
										progressValue = mMediaPlayer.getCurrentPosition();
										if(progressValue>0){
											isGetValue = true;
											isReload = false;
										}
									}else {
										if(!isGetValue){
											throw e;
										}
									}
								}
							}
						}
						seekBar.setProgress(progressValue);
						timeText.setText(timeTransformation(progressValue) + "/" + timeLength);
						//视频播到底结束本页
						if (seekBar.getProgress() == videoLength) {
							onBackPressed();
						}
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_player);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		//播放
		glSurfaceView = (GLSurfaceView) findViewById(R.id.surface_view);
		glSurfaceView.setOnClickListener(this);
		
		glSurfaceView.setEGLContextClientVersion(2);
		renderer = new VideoRender(glSurfaceView);
		glSurfaceView.setRenderer(renderer);
		glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		renderer.setOnRendererCB(this);

		re_surface_view = findViewById(R.id.re_surface_view);
		activity_rlParent = findViewById(R.id.activity_rlParent);
		activity_rlParent.setOnClickListener(this);

		initView();
	}

	public void initView() {
		layout_Top_Menubar = findViewById(R.id.layout_player_top_menubar);
		layout_Bottom_Menubar = findViewById(R.id.layout_player_bottom_menubar);

		// The bottom bar is 120/960 of the screen height and pushed down by a top margin of the
		// remaining height; on a 1920 px screen it is 240 px high with a 1680 px margin.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		layout.height = 120 * screenHeight / 960;
		layout.topMargin = screenHeight - layout.height;
		layout_Bottom_Menubar.setLayoutParams(layout);
		
		videoPath = getIntent().getStringExtra("video_name");
		shareVideoPath = videoPath;
		retriever = new MediaMetadataRetriever();  
        retriever.setDataSource(videoPath);  
        // If the metadata is missing, parseInt throws, videoW and videoH stay 0 and the portrait
        // branch below is skipped.
        try {
			videoW = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			videoH = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
        // Portrait video: the surface container gets a width of 1080/1820 of the screen height and
        // is centred; a 1820 px tall screen gives a width of 1080 px.
        if(videoW<videoH) {
			RelativeLayout.LayoutParams layout3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layout3.width = 1080 * screenHeight / 1820;
			layout3.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			layout3.topMargin = 0;
			layout3.addRule(RelativeLayout.CENTER_IN_PARENT, R.id.activity_rlParent);
			re_surface_view.setLayoutParams(layout3);
		}

		timeText = (TextView) findViewById(R.id.tv_player_bottom_time);
		timeLength = LWTools.getVideoTime(videoPath);
		timeText.setText("00:00" + "/" + timeLength);
		tv_player_top_title = (TextView) findViewById(R.id.tv_player_top_title);
		tv_player_top_title.setText(new File(videoPath).getName());
		playBtn= findViewById(R.id.iv_player_play);
		playBtn.setOnClickListener(this);
		iv_player_top_back = findViewById(R.id.iv_player_top_back);
		iv_player_top_back.setOnClickListener(this);
		progressValue = 0;
		iv_player_share = findViewById(R.id.iv_player_share);
		iv_player_share.setOnClickListener(this);

		seekBar = (SeekBar) findViewById(R.id.seekbar_player_play);
		// Stays disabled until onPrepared knows the duration and enables it.
		seekBar.setEnabled(false);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The handler's own setProgress calls also reach here with fromUser false, so only
				// user drags seek; a drag also starts playback.
				if (fromUser) {
					progressValue = progress;
					mMediaPlayer.seekTo(progress); // 设置当前播放的位置
					mMediaPlayer.start();
				}
			}
		});
	}

	@Override
	public void read() {
		if (mMediaPlayer!= null){
			mMediaPlayer.setSurface(renderer.getSurface());
			return;
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				startTimer();
				mp.seekTo(progressValue);
				mp.start();
				seekBar.setEnabled(true);
				videoLength = mMediaPlayer.getDuration();
				seekBar.setMax(videoLength);
				seekBar.setProgress(progressValue);
				playBtn.setImageResource(R.drawable.player_pause);
			}
		});
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setSurface(renderer.getSurface());
		try {
			if (mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
			}
			// reset() returns the player to the idle state, which setDataSource requires; any
			// failure is only printed, leaving the player unprepared and the seek bar disabled.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(videoPath);
			mMediaPlayer.prepare();// 准备播放
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onBackPressed() {
		Log.e(TAG,"PlayerActivity3"+"生命周期=" + "onBackPressed");
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is stopped before the player is released so that no further ticks are
		// scheduled against it.
		stopTimer();
		if(mMediaPlayer!=null){
			mMediaPlayer.release();
		}
		Log.e(TAG,"PlayerActivity3"+"生命周期=" + "onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(handler!=null){
			// Drops a start still pending from onResume, so it cannot fire in the background.
			handler.removeCallbacks(mediaStart);
		}
		if(mMediaPlayer!=null){
			mMediaPlayer.pause();
		}
		isPlayVideoState = true;
		Log.e(TAG,"PlayerActivity3"+"生命周期=" + "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPlayVideoState = false;
		Log.e(TAG,"PlayerActivity3"+"生命周期="+"onResume");
		if(handler!=null){
			// Unless the user paused it, playback resumes 4.5 s after every resume. onPause cancels a pending
			// start so it never fires while the activity is in the background.
			handler.postDelayed(mediaStart,4500);
		}
	}

    private Runnable mediaStart = new Runnable() {
        @Override
        public void run() {
            // Playing is false after the user pressed pause, so the delayed restart honours that
            // choice.
            if(mMediaPlayer!=null && Playing){
                mMediaPlayer.start();
            }
        }
    };

	private boolean vrModel = false;
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.surface_view) {
			if(isOptBarShow){
				isOptBarShow = false;
				layout_Top_Menubar.setVisibility(View.GONE);
				layout_Bottom_Menubar.setVisibility(View.GONE);
			}else{
				isOptBarShow = true;
				layout_Top_Menubar.setVisibility(View.VISIBLE);
				layout_Bottom_Menubar.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.iv_player_top_back) {
			onBackPressed();
		} else if (id == R.id.iv_player_play) {
			// Playing records the user's choice and is also read by the delayed start in onResume.
			if(Playing){
				Playing = false;
				playBtn.setImageResource(R.drawable.player_play);
				mMediaPlayer.pause();
			}else{
				Playing = true;
				playBtn.setImageResource(R.drawable.player_pause);
				mMediaPlayer.start();
			}
		} else if (id == R.id.iv_player_share) {
			shareVideo();
		}
	}

	private boolean Playing = true;
	@Override
	public void onCompletion(MediaPlayer mp) {
		stopTimer();
		seekBar.setProgress(videoLength);
		finish();
	}

	/**
	 * 将毫秒转化为时间格式
	 */
	private String timeTransformation(int time) {
		String timeStr = "";
		// Milliseconds are cut to whole seconds, then split into zero-padded minutes and seconds
		// without an hours field: 754000 gives 12:34, 65000 gives 01:05, 3725000 gives 62:05.
		time /= 1000;
		int minute = time / 60;
		int second = time % 60;
		if (minute >= 10) {
			timeStr = minute + ":" + (second < 10 ? "0" + second : String.valueOf(second));
		} else {
			if (second < 10) {
				timeStr = "0" + minute + ":0" + second;
			} else {
				timeStr = "0" + minute + ":" + second;
			}

		}
		return timeStr;
	}

	/**
	 * The first tick comes after 5 ms, then one every 1000 ms. A TimerTask can be scheduled only
	 * once, so stopTimer must clear task before this runs again.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}

		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread; the message moves the view update onto the
					// handler's main thread.
					Message message = new Message();
					message.what = GET_PROGRESS;
					handler.sendMessage(message);
				}
			};
		}
		timer.schedule(task, 5, 1000);
	}

	/**
	 * 停止定时器
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	/**
	 * Set to the same path as videoPath in initView and used only by the pre-Android 7 share
	 * branch.
	 */
	private String shareVideoPath;
	private void shareVideo() {
		ArrayList<Uri> uris = new ArrayList<>();
		Intent share_intent= new Intent();
		// From Android 7 on, the file is shared as a content URI from the FileProvider registered
		// under the package name plus ".fileprovider", with read permission granted to the
		// receiver; older versions pass a plain file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri phototUri = FileProvider.getUriForFile(PlayerActivity.this,
					getPackageName() + ".fileprovider",
					new File(videoPath));
			uris.add(phototUri);
			share_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			share_intent.putExtra(Intent.EXTRA_STREAM, phototUri);
		}else {
			share_intent.setAction(android.content.Intent.ACTION_SEND);
			share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareVideoPath)));
		}
		share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
		share_intent.setType("video/*");//设置分享内容的类型
		PlayerActivity.this.startActivity(Intent.createChooser(share_intent, "分享文件"));
	}

}
