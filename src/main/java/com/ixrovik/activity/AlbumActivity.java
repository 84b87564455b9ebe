/*
 * Presents a four-page album: locally stored photos, locally stored videos, and the video and
 * photo lists held on a card reached through LwcxApplication.mLwcxLibServer. Local lists are
 * scanned on a background thread and handed to the grid adapters through the handler. Card lists
 * arrive one entry at a time in onMsgStatus, which only appends data and posts handler messages,
 * so every view change runs on the handler's thread. Delete mode is a set of flags, counters and
 * selection lists shared by the grids, the buttons and the handler, and every page switch resets
 * it. Downloads from the card start from the tips panels, report progress through onMsgStatus, and
 * end by rescanning the matching local folder.
 */
package com.ixrovik.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galnovik.multiple.utils.FileUtilCallback;
import com.galnovik.multiple.utils.ImageUtil;
import com.ixrovik.activity.adapter.PhotosAdapter;
import com.ixrovik.activity.adapter.SdcardPhotosAdapter;
import com.ixrovik.activity.adapter.SdcardVideosAdapter;
import com.ixrovik.activity.adapter.VideosAdapter;
import com.ixrovik.activity.dialog.DeletePhotoDialog;
import com.ixrovik.activity.dialog.DeleteVideoDialog;
import com.ixrovik.lwcxserver.LwcxApplication;
import com.ixrovik.lwcxserver.lwcxLibServer;
import com.ixrovik.media.VideoRecording;
import com.ixrovik.utils.LWTools;
import com.ixrovik.utils.PathConfig;
import com.ixrovik.utils.Photo;
import com.ixrovik.utils.Video;
import com.garraro.higo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends FragmentActivity implements View.OnClickListener, lwcxLibServer.DataCb {
	private String TAG = "AlbumActivity";
	private ImageView albumBack;
	private ViewPager mPager;
	private List<View> listViews;
	private RelativeLayout relativeAlbumPhoto, relativeAlbumVideo, relativeSdcardVideo, relativeSdcardPhoto;
	private ImageView cursor,deleteBtn;
	private ImageView albumPhoto, albumVideo, sdcardVideo, sdcardPhoto;
	/**
	 * Starting x of the tab cursor. It is always 0, so the page-one cursor position "one" in
	 * MyOnPageChangeListener reduces to screenWidth / 3.
	 */
	private int offset = 0;
	/**
	 * Index of the page last reported by onPageSelected: 0 local photos, 1 local videos, 2 card
	 * videos, 3 card photos. onClick and downloadSuccessful branch on it. It stays 0 until the
	 * first page change, which matches setCurrentItem(0).
	 */
	private int currIndex = 0;
	private GridView gd_Photos, gd_Videos, gd_sdVideoCards, gd_sdPhotoCards;
	public static final String ACTION_DELETE_PHOTO = "com.action.send.ACTION_DELETE_PHOTO";
	/**
	 * Checked before a tips panel is shown on a card grid tap. Every shown write sets these to
	 * false, so a tap always opens the panel.
	 */
	private boolean isShowSDVideo = false;
	private boolean isShowSDPhoto = false;
	private boolean isInDelete = false;
	/**
	 * True while the select-all button shows its "cancel select all" text. Both the button and the
	 * per-item toggles keep this flag in step with the label.
	 */
	private boolean isClickSelectAllPhotos = false;
	private boolean isClickSelectAllVideos = false;
	/**
	 * Delete mode for each local page. When true, a grid tap toggles the item's selection instead
	 * of opening it, and the adapter is told through setDeleteFlage.
	 */
	private boolean isDeletePhotos = false;
	private boolean isDeleteVideos = false;
	/**
	 * Each rescan replaces this list with a new object instead of refilling it, so the adapter
	 * must be rebuilt after a rescan to see the new list.
	 */
	private List<Video> videoList = new ArrayList<Video>();
	/**
	 * Public and static, so it outlives this instance and other classes can reach it. Like
	 * videoList, each rescan replaces it as a whole.
	 */
	public static List<Photo> photoList = new ArrayList<Photo>();
	/**
	 * The current selection. Its entries are the same objects held in videoList and photoList,
	 * which is what lets remove and removeAll match them.
	 */
	private List<Video> deleteVideoList = new ArrayList<Video>();
	private List<Photo> deletePhotoList = new ArrayList<Photo>();
	/**
	 * Paths of the selected items, collected just before an API 30+ deletion and passed to
	 * ImageUtil as an array. Both outcomes of the callback clear them.
	 */
	private List<String> deleteVideoPathCache = new ArrayList<>();
	private List<String> deletePhotoPathCache = new ArrayList<>();

	private TextView selectDeleteAll;
	private int screenWidth, screenHeight;
	/**
	 * Number of selected items on each local page. A non-zero count makes the second press of the
	 * delete button delete the selection instead of leaving delete mode.
	 */
	private int selectVideoCount = 0, selectPhotoCount = 0;
	private ProgressDialog mProgressDialog;
	private PhotosAdapter mPhotosAdapter;
	private VideosAdapter mVideosAdapter;
	private SdcardVideosAdapter mSdVideoAdapter;
	private SdcardPhotosAdapter mSdPhotoAdapter;
	/**
	 * Handler what-code. It, and the other named codes below, must stay distinct from the small
	 * codes 7, 8, 9 and 16 that the same handler also handles.
	 */
	private static final int SCAN_OK = 999;
	private RelativeLayout videoTips, photoTips;
	private DeletePhotoDialog mDeletePhotoDialog;
	private DeleteVideoDialog mDeleteVideoDialog;
	// SD card video list with total and start times
	private List<String> sdcard_video_lists;
	/**
	 * Parallel to sdcard_video_lists: index i in each of the three lists describes the same card
	 * video, because onMsgStatus always appends to all three together.
	 */
	private List<Long> sdcard_video_total_time;
	private List<Long> sdcard_video_start_time;

	private RelativeLayout sdCardVideoPlay, sdCardVideoDelete, sdCardVideoTransfer, sdCardVideoCancel;
	private RelativeLayout sdCardPhotoDelete, sdCardPhotoTransfer, sdCardPhotoCancel;
	/**
	 * Grid position of the last tapped card item. The tips panel buttons read it later to choose
	 * which entry to play, download or delete.
	 */
	private int getClickSDCardVideoPosition = 0;
	private int getClickSDCardPhotoPosition = 0;
	private static final int UPDATE_CARD_VIDEO = 0x3E9;
	private static final int UPDATE_CARD_PHOTO = 0x3EA;
	/** Local path of the file being downloaded from the SD card */
	private String video_photo_AbsPath;
	private static final int DOWNLOAD_PROGRESS = 0x3EB;
	private static final int DOWNLOAD_SUCCESSFUL = 0x3E8;
	/**
	 * Written by onMsgStatus just before it posts DOWNLOAD_PROGRESS, then read on the handler's
	 * thread to set the dialog's progress.
	 */
	private int downloadPercentage = 0;
	/**
	 * Filled by onMsgStatus one entry at a time and cleared whenever page 3 is selected.
	 */
	private List<String> sdcard_photo_lists = new ArrayList<>();
	private boolean isSetDataCbState = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		LWTools.hideBottomUIMenuAppCompatActivity(this);
		setContentView(R.layout.activity_album);

		// The layout math in initAlbumView assumes landscape, so width and height are swapped when
		// needed to make screenWidth the longer side. For example, portrait metrics of 1080x1920
		// give screenWidth 1920 and screenHeight 1080.
		DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
		screenWidth = mDisplayMetrics.widthPixels;
		screenHeight = mDisplayMetrics.heightPixels;
		if (screenWidth < screenHeight) {
			screenWidth = mDisplayMetrics.heightPixels;
			screenHeight = mDisplayMetrics.widthPixels;
		}

		// Order matters. initAlbumView creates the views that initViewPager's listeners use, and
		// loadImagesAndVideos leads to SCAN_OK, whose handling needs the grids that initViewPager
		// finds.
		initAlbumView();
		initViewPager();
		loadImagesAndVideos();

		// These lists must exist before onResume registers the data callback, because onMsgStatus
		// appends to them.
		sdcard_video_lists = new ArrayList<String>();
		sdcard_video_total_time = new ArrayList<Long>();
		sdcard_video_start_time = new ArrayList<Long>();

		Log.e(TAG, "\u751f\u547d\u5468\u671f=onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity as the library's data callback every time it resumes, so
		// onMsgStatus receives list and download events.
		LwcxApplication.mLwcxLibServer.setDataCb(this, 2);
		Log.e(TAG, "\u751f\u547d\u5468\u671f=onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "\u751f\u547d\u5468\u671f=onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		sdcard_video_lists.clear();
		sdcard_video_total_time.clear();
		sdcard_video_start_time.clear();
		Log.e(TAG, "\u751f\u547d\u5468\u671f=onDestroy");
	}

	/**
	 * Wires up the tab row, the delete controls and the two tips panels. It sizes the panels from
	 * the landscape screen size computed in onCreate.
	 */
	private void initAlbumView() {
		// Both dialogs receive this activity's handler, whose cases 9, 16, 7 and 8 carry out or
		// abandon a deletion.
		mDeletePhotoDialog = new DeletePhotoDialog(this, handler, R.style.PopDialog);
		mDeleteVideoDialog = new DeleteVideoDialog(this, handler, R.style.PopDialog);

		cursor = (ImageView) findViewById(R.id.cursor);
		// Uses the window's current width, not the swapped screenWidth, so in portrait the cursor
		// is half the short side.
		DisplayMetrics dm = new DisplayMetrics();
		AlbumActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = 0;
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.qrcode_scan_line);
		// Scales the scan-line bitmap to half the window width and half its own height. On a
		// 1920-wide window, a source 40 px tall becomes 960x20.
		bmp = zoomImg(bmp, screenW / 2, bmp.getHeight() / 2);
		cursor.setImageBitmap(bmp);

		// Sets the cursor's starting matrix at offset, which is 0. Page changes then move the
		// cursor with TranslateAnimation.
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);

		albumBack = (ImageView) findViewById(R.id.iv_playback_actionbar_back);
		albumBack.setOnClickListener(this);
		relativeAlbumPhoto = (RelativeLayout) findViewById(R.id.re_album_photo);
		relativeAlbumVideo = (RelativeLayout) findViewById(R.id.re_album_video);
		relativeSdcardVideo = (RelativeLayout) findViewById(R.id.re_album_sdcard_video);
		relativeSdcardPhoto = (RelativeLayout) findViewById(R.id.re_album_sdcard_photo);

		// Each tab header moves the pager to its own page index. The state reset for that page
		// happens in onPageSelected.
		relativeAlbumPhoto.setOnClickListener(new MyOnClickListener(0));
		relativeAlbumVideo.setOnClickListener(new MyOnClickListener(1));
		relativeSdcardVideo.setOnClickListener(new MyOnClickListener(2));
		relativeSdcardPhoto.setOnClickListener(new MyOnClickListener(3));

		videoTips = (RelativeLayout) findViewById(R.id.re_sd_video_tips);
		videoTips.setOnClickListener(this);
		photoTips = (RelativeLayout) findViewById(R.id.re_sd_photo_tips);
		photoTips.setOnClickListener(this);

		albumPhoto = (ImageView) findViewById(R.id.iv_album_photo);
		albumVideo = (ImageView) findViewById(R.id.iv_album_video);
		sdcardVideo = (ImageView) findViewById(R.id.iv_album_sdcard_video);
		sdcardPhoto = (ImageView) findViewById(R.id.iv_album_sdcard_photo);

		deleteBtn = (ImageView) findViewById(R.id.iv_delete);
		deleteBtn.setOnClickListener(this);
		selectDeleteAll = (TextView) findViewById(R.id.tv_select_all);
		selectDeleteAll.setOnClickListener(this);

		sdCardVideoPlay = (RelativeLayout) findViewById(R.id.relative_play);
		sdCardVideoPlay.setOnClickListener(this);
		sdCardVideoDelete = (RelativeLayout) findViewById(R.id.relative_delete);
		sdCardVideoDelete.setOnClickListener(this);
		sdCardVideoTransfer = (RelativeLayout) findViewById(R.id.re_transfer);
		sdCardVideoTransfer.setOnClickListener(this);
		sdCardVideoCancel = (RelativeLayout) findViewById(R.id.re_sd_cancel);
		sdCardVideoCancel.setOnClickListener(this);

		sdCardPhotoDelete = (RelativeLayout) findViewById(R.id.relative_photo_delete);
		sdCardPhotoDelete.setOnClickListener(this);
		sdCardPhotoTransfer = (RelativeLayout) findViewById(R.id.re_photo_transfer);
		sdCardPhotoTransfer.setOnClickListener(this);
		sdCardPhotoCancel = (RelativeLayout) findViewById(R.id.re_sd_photo_cancel);
		sdCardPhotoCancel.setOnClickListener(this);

		// Centres the video tips panel at 380/960 of the width and 500/960 of the height. On
		// 1920x1080: width 760, left margin (1920-760)/2 = 580, height 1080*500/960 = 562 after
		// integer division, top margin (1080-562)/2 = 259.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.width = (screenWidth * 380) / 960;
		params.height = (screenHeight * 500) / 960;
		params.leftMargin = (screenWidth - (screenWidth * 380) / 960) / 2;
		params.topMargin = (screenHeight - (screenHeight * 500) / 960) / 2;
		videoTips.setLayoutParams(params);

		// The photo panel uses the same width and centring but 410/960 of the height. On a screen
		// 1080 tall that is 461, with a top margin of (1080-461)/2 = 309.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params2.width = (screenWidth * 380) / 960;
		params2.height = (screenHeight * 410) / 960;
		params2.leftMargin = (screenWidth - (screenWidth * 380) / 960) / 2;
		params2.topMargin = (screenHeight - (screenHeight * 410) / 960) / 2;
		photoTips.setLayoutParams(params2);

	}

	/**
	 * Inflates the four pages once and keeps them in listViews. The order here defines the page
	 * indices used by currIndex, MyOnClickListener and onPageSelected.
	 */
	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		listViews.add(mInflater.inflate(R.layout.album_photos, null));
		listViews.add(mInflater.inflate(R.layout.album_videos, null));
		listViews.add(mInflater.inflate(R.layout.album_sd_video, null));
		listViews.add(mInflater.inflate(R.layout.album_sd_photo, null));
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// Each grid is looked up inside its inflated page view, not the activity layout, because
		// the pages are not attached until the pager instantiates them.
		gd_Photos = (GridView) listViews.get(0).findViewById(R.id.gd_photos);
		gd_Photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside delete mode, a tap opens the image pager with only the grid position as
				// an extra.
				if (!isDeletePhotos) {
					Intent intent = new Intent(AlbumActivity.this, ImagePagerActivity.class);
					intent.putExtra("position", position);
					startActivity(intent);
				} else {
					// Toggle the selection of this photo
					PhotosAdapter.PhotoViewHolder mViewHolder = (PhotosAdapter.PhotoViewHolder) view.getTag();
					// The checkbox in the row's view holder decides the outcome: its new checked
					// state says whether the photo is added to deletePhotoList or removed from it.
					mViewHolder.photo_checkbox.toggle();
					if (mViewHolder.photo_checkbox.isChecked()) {
						photoList.get(position).setSelect(true);
						selectPhotoCount++;
						deletePhotoList.add(photoList.get(position));
					} else {
						photoList.get(position).setSelect(false);
						// The guard keeps the count from going below zero. remove takes out the
						// same Photo object that was added on the earlier check.
						if (selectPhotoCount > 0) {
							selectPhotoCount--;
							deletePhotoList.remove(photoList.get(position));
						}
					}

					// Everything selected: offer "cancel select all"
					if (deletePhotoList.size() == photoList.size()) {
						// Comparing sizes keeps the select-all label in step with the selection.
						// With 3 photos, checking the third one makes 3 == 3 and switches the
						// button to its cancel text.
						isClickSelectAllPhotos = true;
						selectDeleteAll.setText(getString(R.string.str_playback_cancle_select_photo));
					} else {
						isClickSelectAllPhotos = false;
						selectDeleteAll.setText(getString(R.string.str_playback_select_photo));
					}

					// Redraws the photo grid so its rows reflect the updated setSelect flags.
					mPhotosAdapter.notifyDataSetChanged();
				}
			}
		});

		gd_Videos = (GridView) listViews.get(1).findViewById(R.id.gd_videos);
		gd_Videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside delete mode, the tapped video's path is passed to the player as
				// video_name.
				if (!isDeleteVideos) {
					Intent intent = new Intent(AlbumActivity.this, PlayerActivity.class);
					intent.putExtra("video_name", videoList.get(position).path);
					startActivity(intent);
				} else {
					// Toggle the selection of this video
					VideosAdapter.ViewHolder mViewHolder = (VideosAdapter.ViewHolder) view.getTag();
					mViewHolder.video_checkbox.toggle();
					if (mViewHolder.video_checkbox.isChecked()) {
						videoList.get(position).setSelectVideo(true);
						deleteVideoList.add(videoList.get(position));
						selectVideoCount++;
					} else {
						videoList.get(position).setSelectVideo(false);
						if (selectVideoCount > 0) {
							selectVideoCount--;
							deleteVideoList.remove(videoList.get(position));
						}
					}

					// Everything selected: offer "cancel select all"
					if (deleteVideoList.size() == videoList.size()) {
						isClickSelectAllVideos = true;
						selectDeleteAll.setText(getString(R.string.str_playback_cancle_select_photo));
					} else {
						isClickSelectAllVideos = false;
						selectDeleteAll.setText(getString(R.string.str_playback_select_photo));
					}
				}
			}
		});

		gd_sdVideoCards = (GridView) listViews.get(2).findViewById(R.id.gd_sd_videos);
		gd_sdVideoCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is stored before the panel opens, because the panel's play,
				// download and delete buttons act on it later.
				getClickSDCardVideoPosition = position;
				if (!isShowSDVideo) {
					videoTips.setVisibility(View.VISIBLE);
				}
			}
		});

		gd_sdPhotoCards = (GridView) listViews.get(3).findViewById(R.id.gd_sd_photo);
		gd_sdPhotoCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				getClickSDCardPhotoPosition = position;
				if (!isShowSDPhoto) {
					photoTips.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Shows a blocking loading dialog. The SCAN_OK branch of the handler dismisses it once the
	 * background scan finishes.
	 */
	private void loadImagesAndVideos() {
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.str_loading));

		File xilmaxPhotosDir = new File(PathConfig.getRootPath() + "/DCIM/XilmaxPhotos");
		File xilmaxVideosDir = new File(PathConfig.getRootPath() + "/DCIM/XilmaxVideos");
		getPhotoVideoList(xilmaxPhotosDir, xilmaxVideosDir);

	}

	/**
	 * Scans both local folders off the main thread and posts SCAN_OK. The lists are replaced by
	 * the objects PathConfig returns, so the handler builds new adapters for them on SCAN_OK.
	 */
	private void getPhotoVideoList(File xilmaxPhotosDir, File xilmaxVideosDir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				photoList.clear();
				photoList = PathConfig.getImageFilesAllName(PathConfig.getRootPath() + "/DCIM/XilmaxPhotos");
				videoList.clear();
				videoList = PathConfig.getVideoFilesAllName(PathConfig.getRootPath() + "/DCIM/XilmaxVideos");
				// Posting a message instead of touching views here keeps adapter creation on the
				// handler's thread.
				handler.sendEmptyMessage(SCAN_OK);
			}
		}).start();
	}

	/**
	 * Created during construction on the activity's thread with that thread's looper. Every
	 * message below therefore runs there, whether the scan thread or onMsgStatus posted it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SCAN_OK:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				// The adapters are first created here from the freshly scanned lists. The delete
				// and select-all handlers call into them, so those paths rely on this step having
				// run.
				mPhotosAdapter = new PhotosAdapter(AlbumActivity.this, photoList, gd_Photos);
				gd_Photos.setAdapter(mPhotosAdapter);

				mVideosAdapter = new VideosAdapter(AlbumActivity.this, videoList, gd_Videos);
				gd_Videos.setAdapter(mVideosAdapter);

				break;

			case 9: // delete the selected photos
				// Leaves delete mode before deletePhotoFile runs. deletePhotoFile itself clears
				// deletePhotoList and redraws the grid.
				isDeletePhotos = false;
				isInDelete = false;
				mPhotosAdapter.setDeleteFlage(false);
				selectPhotoCount = 0;
				deletePhotoFile();
				deleteBtn.setImageResource(R.drawable.gallery_delete);
				isClickSelectAllPhotos = false;
				selectDeleteAll.setText(getString(R.string.str_playback_select_photo));
				break;
			case 16: // clear the photo selection
				cancelDeletePhoto();
				break;
			case 7: // delete the selected videos
				isDeleteVideos = false;
				isInDelete = false;
				mVideosAdapter.setDeleteFlage(false);
				selectVideoCount = 0;
				deleteVideoFile();
				deleteBtn.setImageResource(R.drawable.gallery_delete);
				isClickSelectAllVideos = false;
				selectDeleteAll.setText(getString(R.string.str_playback_select_photo));
				break;
			case 8: // clear the video selection
				isClickSelectAllVideos = false;
				selectDeleteAll.setText(getString(R.string.str_playback_select_photo));
				// The same reset as cancelDeletePhoto, but for videos. removeAll(videoList)
				// empties deleteVideoList because every selected entry is an element of videoList.
				for (int i = 0; i < videoList.size(); i++) {
					videoList.get(i).setSelectVideo(false);
				}
				selectVideoCount = 0;
				deleteVideoList.removeAll(videoList);
				mVideosAdapter.setDeleteFlage(false);
				isDeleteVideos = false;
				deleteBtn.setImageResource(R.drawable.gallery_delete);
				break;
			case UPDATE_CARD_VIDEO: {
				// A new adapter is built for every received entry. It binds whatever list object
				// sdcard_video_lists holds now, which includes the fresh list created when page 2
				// is selected.
				mSdVideoAdapter = new SdcardVideosAdapter(AlbumActivity.this, sdcard_video_lists, gd_sdVideoCards);
				gd_sdVideoCards.setAdapter(mSdVideoAdapter);
			}
				break;
			case UPDATE_CARD_PHOTO: {
				mSdPhotoAdapter = new SdcardPhotosAdapter(AlbumActivity.this, sdcard_photo_lists, gd_sdPhotoCards);
				gd_sdPhotoCards.setAdapter(mSdPhotoAdapter);
			}
				break;
			case DOWNLOAD_SUCCESSFUL: {
				// Rescans the local folder for the current card page, then passes
				// video_photo_AbsPath to VideoRecording.updatePhotoToAlbum. That field was set
				// when the download was requested.
				downloadSuccessful();
				VideoRecording.getInstance().updatePhotoToAlbum(video_photo_AbsPath);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(AlbumActivity.this, getString(R.string.str_sdcardvideo_download_ok), Toast.LENGTH_SHORT)
						.show();
			}
				break;
			case DOWNLOAD_PROGRESS: {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					// downloadPercentage was stored by onMsgStatus just before the post. The
					// dialog's maximum is 100, so the value shows directly as a percentage.
					mProgressDialog.setProgress(downloadPercentage);
				}
			}
				break;
			}
			// Every message is reported as handled, including codes that match no case.
			return true;
		}
	});

	/**
	 * Replaces mProgressDialog with a horizontal progress dialog running from 0 to 100. The
	 * DOWNLOAD_PROGRESS and DOWNLOAD_SUCCESSFUL branches update and dismiss whichever dialog the
	 * field holds at that time.
	 */
	private void setDownloadFileParameter() {
		mProgressDialog = new ProgressDialog(AlbumActivity.this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle(getString(R.string.str_sdcardvideo_downloading));
		mProgressDialog.setMax(100);
		mProgressDialog.setProgress(0);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.show();
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back key cancels the running download
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// On back, the local list is rescanned, command 11 is sent to the library, and
					// the dialog closes with a cancel toast.
					downloadSuccessful();
					LwcxApplication.mLwcxLibServer.sendCmdMsg(11, 0, 0, null);
					mProgressDialog.dismiss();
					Toast.makeText(AlbumActivity.this, getString(R.string.str_sdcardvideo_cancel_download),
							Toast.LENGTH_LONG).show();
				}
				// Returning false lets the dialog run its own back-key handling as well.
				return false;
			}
		});
	}

	/**
	 * Dispatches every button in the activity by view id. The delete and select-all buttons act
	 * only when currIndex is 0 or 1, and they are hidden on the card pages.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_playback_actionbar_back) {
			onBackPressed();
		} else if (id == R.id.iv_delete) {
			// The delete button works in two steps. The first press enters delete mode and
			// highlights the icon. The second press deletes the selection, or leaves delete mode
			// if nothing is selected.
			if (currIndex == 0) {
				if (!isDeletePhotos) {
					isDeletePhotos = true;
					mPhotosAdapter.setDeleteFlage(true);
					deleteBtn.setImageResource(R.drawable.gallery_delete_h);
				} else {
					if (selectPhotoCount > 0) {

						// From API 30 (R), deletion goes straight to the ImageUtil request. Older
						// versions show the confirmation dialog instead.
						if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
							deletePhotoFileForAndroid11();
						}else {
							mDeletePhotoDialog.show();
						}
					} else {
						isDeletePhotos = false;
						mPhotosAdapter.setDeleteFlage(false);
						deleteBtn.setImageResource(R.drawable.gallery_delete);
					}
				}
			} else if (currIndex == 1) {
				if (!isDeleteVideos) {
					isDeleteVideos = true;
					mVideosAdapter.setDeleteFlage(true);
					deleteBtn.setImageResource(R.drawable.gallery_delete_h);
				} else {
					if (selectVideoCount > 0) {

						if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
							deleteVideoFileForAndroid11();
						}else {
							mDeleteVideoDialog.show();
						}
					} else {
						isDeleteVideos = false;
						mVideosAdapter.setDeleteFlage(false);
						deleteBtn.setImageResource(R.drawable.gallery_delete);
					}
				}
			}
		} else if (id == R.id.tv_select_all) {
			if (currIndex == 0) {
				// Select all marks every photo, sets the count to the list size and appends all
				// photos to deletePhotoList. Pressing again unmarks them and removes every
				// photoList element from the selection.
				if (!isClickSelectAllPhotos) {
					isClickSelectAllPhotos = true;
					selectDeleteAll.setText(getString(R.string.str_playback_cancle_select_photo));
					for (int i = 0; i < photoList.size(); i++) {
						photoList.get(i).setSelect(true);
					}
					selectPhotoCount = photoList.size();
					deletePhotoList.removeAll(photoList);
					deletePhotoList.addAll(photoList);
					mPhotosAdapter.setDeleteFlage(true);
					isDeletePhotos = true;
					deleteBtn.setImageResource(R.drawable.gallery_delete_h);
				} else {
					isClickSelectAllPhotos = false;
					selectDeleteAll.setText(getString(R.string.str_playback_select_photo));
					for (int i = 0; i < photoList.size(); i++) {
						photoList.get(i).setSelect(false);
					}
					selectPhotoCount = 0;
					deletePhotoList.removeAll(photoList);
					mPhotosAdapter.setDeleteFlage(false);
					isDeletePhotos = false;
					deleteBtn.setImageResource(R.drawable.gallery_delete);
				}

			} else if (currIndex == 1) {
				if (!isClickSelectAllVideos) {
					isClickSelectAllVideos = true;
					selectDeleteAll.setText(getString(R.string.str_playback_cancle_select_photo));
					for (int i = 0; i < videoList.size(); i++) {
						videoList.get(i).setSelectVideo(true);
					}
					selectVideoCount = videoList.size();
					deleteVideoList.removeAll(videoList);
					deleteVideoList.addAll(videoList);
					mVideosAdapter.setDeleteFlage(true);
					isDeleteVideos = true;
					deleteBtn.setImageResource(R.drawable.gallery_delete_h);
				} else {
					isClickSelectAllVideos = false;
					selectDeleteAll.setText(getString(R.string.str_playback_select_photo));
					for (int i = 0; i < videoList.size(); i++) {
						videoList.get(i).setSelectVideo(false);
					}
					selectVideoCount = 0;
					deleteVideoList.removeAll(videoList);
					mVideosAdapter.setDeleteFlage(false);
					isDeleteVideos = false;
					deleteBtn.setImageResource(R.drawable.gallery_delete);
				}
			}
		} else if (id == R.id.relative_play) {
			isShowSDVideo = false;
			videoTips.setVisibility(View.GONE);
			// Play the local copy if the card video was already downloaded
			String downPathPlayer = sdcard_video_lists.get(getClickSDCardVideoPosition);
			// lastIndexOf keeps the slash, so a card path such as /dir/a.mp4 gives /a.mp4, which
			// is appended to the local videos folder.
			int number2 = downPathPlayer.lastIndexOf('/');
			String name = downPathPlayer.substring(number2);
			String videoAbsPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/XilmaxVideos" + name;
			File localFile2 = new File(videoAbsPath);
			Log.e(TAG,"images_size:absPath="+videoAbsPath+"  "+LWTools.getVideoTime(videoAbsPath));
			String lastVideoTime=LWTools.getVideoTime(videoAbsPath);
			// The local copy plays only if it exists, LWTools.getVideoTime returns a non-null
			// value, and the name ends in .mp4. A missing copy, or one with a null time, goes to
			// playerSdCardVideo. A copy with a time that is not .mp4 starts nothing.
			if (localFile2.exists()) {
				if (lastVideoTime!=null){
					if (videoAbsPath.endsWith(".mp4")){
						Intent intent = new Intent(AlbumActivity.this, PlayerActivity.class);
						intent.putExtra("video_name", videoAbsPath);
						startActivity(intent);
					}
				}else{
					playerSdCardVideo();
				}
			} else {
				playerSdCardVideo();
			}
		} else if (id == R.id.re_transfer) {
			isShowSDVideo = false;
			videoTips.setVisibility(View.GONE);
			// The local target path is stored in video_photo_AbsPath before the request, because
			// the DOWNLOAD_SUCCESSFUL branch later passes that same field on.
			String downPath = sdcard_video_lists.get(getClickSDCardVideoPosition);
			if (downPath.length() > 0) {
				int number3 = downPath.lastIndexOf('/');
				String name3 = downPath.substring(number3);
				video_photo_AbsPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/XilmaxVideos"
						+ name3;
				// An existing file with the same name is never overwritten: the user gets a toast
				// and no command is sent.
				boolean fileIsExist = new File(video_photo_AbsPath).exists();
				if (fileIsExist) {
					Toast.makeText(AlbumActivity.this, getString(R.string.str_sdcardvideo_file_texist), Toast.LENGTH_LONG)
							.show();
				} else {
					// Command 10 carries the card path. The progress dialog opens right after, and
					// onMsgStatus drives it from then on.
					LwcxApplication.mLwcxLibServer.sendCmdMsg(10, 0, 0, downPath);
					setDownloadFileParameter();
				}
			}
		} else if (id == R.id.relative_delete) {
			isShowSDVideo = false;
			videoTips.setVisibility(View.GONE);
			// The entry is removed from the list right after command 9 is sent, without waiting
			// for a reply, and the adapter redraws from the shortened list.
			if (sdcard_video_lists != null && sdcard_video_lists.size() > 0) {
				String deletePath = sdcard_video_lists.get(getClickSDCardVideoPosition).toString();
				LwcxApplication.mLwcxLibServer.sendCmdMsg(9, 0, 0, deletePath);
				sdcard_video_lists.remove(getClickSDCardVideoPosition);
				mSdVideoAdapter.notifyDataSetChanged();
			}
		} else if (id == R.id.re_sd_cancel) {
			isShowSDVideo = false;
			videoTips.setVisibility(View.GONE);
		} else if (id == R.id.relative_photo_delete) {
			isShowSDPhoto = false;
			photoTips.setVisibility(View.GONE);
			if (sdcard_photo_lists != null && sdcard_photo_lists.size() > 0) {
				String deletePhotoPath = sdcard_photo_lists.get(getClickSDCardPhotoPosition).toString();
				LwcxApplication.mLwcxLibServer.sendCmdMsg(9, 0, 0, deletePhotoPath);
				sdcard_photo_lists.remove(getClickSDCardPhotoPosition);
				mSdPhotoAdapter.notifyDataSetChanged();
			}
		} else if (id == R.id.re_photo_transfer) {
			isShowSDPhoto = false;
			photoTips.setVisibility(View.GONE);
			// Mirrors the video download above, but targets the local photos folder.
			String downPhotoPath = sdcard_photo_lists.get(getClickSDCardPhotoPosition);
			Log.e(TAG, "downloadPhotoPath==" + downPhotoPath);
			if (downPhotoPath.length() > 0) {
				int numberp = downPhotoPath.lastIndexOf('/');
				String namep = downPhotoPath.substring(numberp);
				video_photo_AbsPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/XilmaxPhotos"
						+ namep;
				boolean fileIsExist = new File(video_photo_AbsPath).exists();
				if (fileIsExist) {
					Toast.makeText(AlbumActivity.this, getString(R.string.str_sdcardvideo_file_texist), Toast.LENGTH_LONG)
							.show();
				} else {
					LwcxApplication.mLwcxLibServer.sendCmdMsg(10, 0, 0, downPhotoPath);
					setDownloadFileParameter();
					Log.e(TAG, "\u5361\u89c6\u9891==\u4e0b\u8f7d");
				}
			}
		} else if (id == R.id.re_sd_photo_cancel) {
			isShowSDPhoto = false;
			photoTips.setVisibility(View.GONE);
		}
	}

	/**
	 * Rescans the local folder that matches the card page in view: page 2 reloads local videos and
	 * page 3 reloads local photos, so the local tabs show a just-downloaded file. On pages 0 and 1
	 * it does nothing. The back key also runs it when a download is cancelled.
	 */
	private void downloadSuccessful() {
		if (currIndex == 2) {
			if (videoList == null) {
				videoList = new ArrayList<Video>();
			}
			videoList.clear();
			// The old list is emptied and then replaced. A new adapter is needed because the
			// grid's existing adapter still points at the old object.
			videoList = PathConfig.getVideoFilesAllName(PathConfig.getRootPath() + "/DCIM/XilmaxVideos");
			mVideosAdapter = new VideosAdapter(AlbumActivity.this, videoList, gd_Videos);
			gd_Videos.setAdapter(mVideosAdapter);
			Log.e(TAG, "video_photo_AbsPath==111==" + video_photo_AbsPath);
		} else if (currIndex == 3) {
			if (photoList == null) {
				photoList = new ArrayList<Photo>();
			}
			photoList.clear();
			photoList = PathConfig.getImageFilesAllName(PathConfig.getRootPath() + "/DCIM/XilmaxPhotos");
			mPhotosAdapter = new PhotosAdapter(AlbumActivity.this, photoList, gd_Photos);
			gd_Photos.setAdapter(mPhotosAdapter);
			Log.e(TAG, "video_photo_AbsPath==22==" + video_photo_AbsPath);
		}
	}

	/**
	 * API 30+ photo deletion. It copies the selected paths into deletePhotoPathCache, passes them
	 * to ImageUtil.deleteFileUri with true, and applies the result in the callback. On success
	 * each file is also deleted directly and dropped from photoList; on failure the whole
	 * selection is cancelled.
	 */
	private void deletePhotoFileForAndroid11() {
		if (deletePhotoList.size() <= 0)
			return;

		// A dialog is opened only if none is already showing, and it is made non-cancelable.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(AlbumActivity.this, null, "DeleteFile...");
			mProgressDialog.setCancelable(false);
		}

		for (int i = 0; i < deletePhotoList.size(); i++) {
			// Paths are appended to the cache, not replaced. Both outcomes of the callback clear
			// it.
			deletePhotoPathCache.add(deletePhotoList.get(i).path);
		}

		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
			String[] deletePath=deletePhotoPathCache.toArray(new String[0]);
			ImageUtil.INSTANCE.deleteFileUri(AlbumActivity.this, true, deletePath, new FileUtilCallback() {
				@Override
				public void onResult(boolean b) {
					Log.e(TAG,"deletePath\u7167\u7247\u7684 success=="+b);
					if (b){
						boolean success=b;
						// The same removal loop as deletePhotoFile, run only after the callback
						// reports success.
						for (int i = 0; i < deletePhotoList.size(); i++) {
							Photo photo = deletePhotoList.get(i);
							File photoFile = new File(photo.path);
							deleteFile(photoFile);
							photoList.remove(photo);
							Log.e(TAG,"deletePath\u7167\u7247\u7684 success\u6210\u529f22=="+success);
						}
						deletePhotoList.clear();
						deletePhotoPathCache.clear();

						// Resets the delete-mode state exactly as handler case 9 does, since this
						// path never goes through the dialog.
						isDeletePhotos = false;
						isInDelete = false;
						mPhotosAdapter.setDeleteFlage(false);
						selectPhotoCount = 0;
						deleteBtn.setImageResource(R.drawable.gallery_delete);
						isClickSelectAllPhotos = false;
						selectDeleteAll.setText(getString(R.string.str_playback_select_photo));
						Log.e(TAG,"deletePath\u7167\u7247\u7684 success\u6210\u529f=="+success);
					}else{
						// A false result leaves the files in place and discards the whole
						// selection.
						cancelDeletePhoto();
						Log.e(TAG,"deletePath\u7167\u7247\u7684 success\u5931\u8d25=="+b);
					}
				}
			});
		}

		// Closes the dialog opened above once the request has been handed to ImageUtil.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}


	/** Deletes the selected photos from local storage. */
	public void deletePhotoFile() {
		// An empty selection returns before any dialog appears.
		if (deletePhotoList.size() <= 0)
			return;

		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(AlbumActivity.this, null, getString(R.string.str_delete_file));
			mProgressDialog.setCancelable(false);
		}

		// Each selected file goes through the recursive deleteFile, and the same Photo object is
		// removed from photoList, so the grid drops it on notifyDataSetChanged.
		for (int i = 0; i < deletePhotoList.size(); i++) {
			Photo photo = deletePhotoList.get(i);
			File photoFile = new File(photo.path);
			deleteFile(photoFile);
			photoList.remove(photo);
		}

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		// The count and selection are reset here too, so the state stays consistent even when this
		// runs outside handler case 9.
		selectPhotoCount = 0;
		deletePhotoList.clear();
		mPhotosAdapter.notifyDataSetChanged();
	}

	/** Clears the photo selection and leaves delete mode. */
	private void cancelDeletePhoto() {
		isClickSelectAllPhotos = false;
		selectDeleteAll.setText(getString(R.string.str_playback_select_photo));
		for (int i = 0; i < photoList.size(); i++) {
			photoList.get(i).setSelect(false);
		}
		selectPhotoCount = 0;
		// Also drops any paths collected for a pending API 30+ request.
		if (deletePhotoPathCache != null) {
			deletePhotoPathCache.clear();
		}
		// removeAll empties the selection because every selected Photo is an element of photoList.
		deletePhotoList.removeAll(photoList);
		mPhotosAdapter.setDeleteFlage(false);
		isDeletePhotos = false;
		deleteBtn.setImageResource(R.drawable.gallery_delete);
	}

	private void deleteVideoFileForAndroid11() {
		if (deleteVideoList.size() <= 0)
			return;

		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(AlbumActivity.this, null, getString(R.string.str_delete_file));
			mProgressDialog.setCancelable(false);
		}

		// The cache is cleared first, so it holds exactly the current selection before the
		// request.
		if (deleteVideoPathCache != null && deleteVideoPathCache.size() > 0) {
			deleteVideoPathCache.clear();
		}
		for (int i = 0; i < deleteVideoList.size(); i++) {
			deleteVideoPathCache.add(deleteVideoList.get(i).path);
		}

		Log.e(TAG,"deletePath\u7167\u7247\u7684 success==deleteVideoPathCache=="+deleteVideoPathCache.size());

		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
			String[] deletePath=deleteVideoPathCache.toArray(new String[0]);
			// Passes false where the photo path passes true. The callback's success branch mirrors
			// the photo version, with videos and handler case 7 as the reference.
			ImageUtil.INSTANCE.deleteFileUri(AlbumActivity.this, false, deletePath, new FileUtilCallback() {
				@Override
				public void onResult(boolean b) {
					Log.e(TAG,"deletePath\u7167\u7247\u7684 success=="+b);
					if (b){
						boolean success=b;
						for (int i = 0; i < deleteVideoList.size(); i++) {
							Video video = deleteVideoList.get(i);
							File videoFile = new File(video.path);
							deleteFile(videoFile);
							videoList.remove(video);
							Log.e(TAG,"deletePath\u89c6\u9891\u7684 success\u6210\u529f22=="+success);
						}
						deleteVideoList.clear();
						deleteVideoPathCache.clear();
						isDeleteVideos = false;
						isInDelete = false;
						mVideosAdapter.setDeleteFlage(false);
						selectVideoCount = 0;
						deleteBtn.setImageResource(R.drawable.gallery_delete);
						isClickSelectAllVideos = false;
						selectDeleteAll.setText(getString(R.string.str_playback_select_photo));
						Log.e(TAG,"deletePath\u7167\u7247\u7684 success\u6210\u529f=="+success);
					}else{
						// On failure it resets the same state that handler case 8 does, plus the
						// path cache.
						isClickSelectAllVideos = false;
						selectDeleteAll.setText(getString(R.string.str_playback_select_photo));
						if (deleteVideoPathCache != null) {
							deleteVideoPathCache.clear();
						}
						for (int i = 0; i < videoList.size(); i++) {
							videoList.get(i).setSelectVideo(false);
						}
						selectVideoCount = 0;
						deleteVideoList.removeAll(videoList);
						mVideosAdapter.setDeleteFlage(false);
						isDeleteVideos = false;
						deleteBtn.setImageResource(R.drawable.gallery_delete);
					}
				}
			});
		}


		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}


	}


	/** Deletes the selected videos from local storage. */
	public void deleteVideoFile() {
		// The deletion path used before API 30, reached through handler case 7 after the dialog.
		// It runs on the calling thread.
		if (deleteVideoList.size() <= 0)
			return;

		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(AlbumActivity.this, null, getString(R.string.str_delete_file));
			mProgressDialog.setCancelable(false);
		}

		for (int i = 0; i < deleteVideoList.size(); i++) {
			Video video = deleteVideoList.get(i);
			File videoFile = new File(video.path);
			deleteFile(videoFile);
			videoList.remove(video);
		}

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		selectVideoCount = 0;
		deleteVideoList.clear();
		mVideosAdapter.notifyDataSetChanged();
	}

	/**
	 * On every page change it resets selection and delete mode, requests the card list when a card
	 * page opens, shows or hides the delete controls, updates the tab icons, and slides the
	 * cursor.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Computed once when the listener is created, after onCreate has set screenWidth. With
		 * offset 0 and a long side of 1920 px, one is 640.
		 */
		int one = offset * 3 + screenWidth / 3;

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				isShowSDVideo = false;
				videoTips.setVisibility(View.GONE);
				isShowSDPhoto = false;
				photoTips.setVisibility(View.GONE);

				// Leaving the videos page drops its selection, so a later return starts clean.
				for (int i = 0; i < videoList.size(); i++) {
					videoList.get(i).setSelectVideo(false);
				}
				deleteBtn.setVisibility(View.VISIBLE);
				isClickSelectAllVideos = false;
				selectDeleteAll.setVisibility(View.VISIBLE);
				selectDeleteAll.setText(getString(R.string.str_playback_select_photo));
				selectVideoCount = 0;
				if (isDeleteVideos) {
					deleteVideoList.removeAll(videoList);
					mVideosAdapter.setDeleteFlage(false);
					isDeleteVideos = false;
				}
				deleteBtn.setImageResource(R.drawable.gallery_delete);
				albumPhoto.setImageResource(R.drawable.playback_title_photo_h);
				albumVideo.setImageResource(R.drawable.playback_title_video);
				sdcardVideo.setImageResource(R.drawable.sd_card_h_2);
				sdcardPhoto.setImageResource(R.drawable.sd_photo);
				// Returning to page 0 slides the cursor from one back to 0. The other pages all
				// animate from offset to one.
				animation = new TranslateAnimation(one, 0, 0, 0);
				break;
			case 1:
				isShowSDVideo = false;
				videoTips.setVisibility(View.GONE);
				isShowSDPhoto = false;
				photoTips.setVisibility(View.GONE);

				for (int i = 0; i < photoList.size(); i++) {
					photoList.get(i).setSelect(false);
				}
				selectPhotoCount = 0;
				if (isDeletePhotos) {
					deletePhotoList.removeAll(photoList);
					mPhotosAdapter.setDeleteFlage(false);
					isDeletePhotos = false;
				}
				deleteBtn.setVisibility(View.VISIBLE);
				deleteBtn.setImageResource(R.drawable.gallery_delete);
				isClickSelectAllPhotos = false;
				selectDeleteAll.setVisibility(View.VISIBLE);
				selectDeleteAll.setText(getString(R.string.str_playback_select_photo));
				albumPhoto.setImageResource(R.drawable.playback_title_photo);
				albumVideo.setImageResource(R.drawable.playback_title_video_h);
				sdcardVideo.setImageResource(R.drawable.sd_card_h_2);
				sdcardPhoto.setImageResource(R.drawable.sd_photo);
				animation = new TranslateAnimation(offset, one, 0, 0);

				break;
			case 2:
				// The three card video lists are emptied and replaced before the request, so
				// entries from onMsgStatus land in fresh lists. Handler case UPDATE_CARD_VIDEO
				// then rebinds the adapter to them.
				sdcard_video_lists.clear();
				sdcard_video_lists = new ArrayList<String>();
				sdcard_video_total_time.clear();
				sdcard_video_total_time = new ArrayList<Long>();
				sdcard_video_start_time.clear();
				sdcard_video_start_time = new ArrayList<Long>();
				// Request the SD card video list
				LwcxApplication.mLwcxLibServer.sendCmdMsg(8, 0, 0, null);
				isClickSelectAllVideos = false;

				isClickSelectAllPhotos = false;

				isShowSDPhoto = false;
				photoTips.setVisibility(View.GONE);

				for (int i = 0; i < videoList.size(); i++) {
					videoList.get(i).setSelectVideo(false);
				}
				for (int i = 0; i < photoList.size(); i++) {
					photoList.get(i).setSelect(false);
				}
				selectVideoCount = 0;
				selectPhotoCount = 0;
				if (isDeleteVideos) {
					deleteVideoList.removeAll(videoList);
					mVideosAdapter.setDeleteFlage(false);
					isDeleteVideos = false;
				}
				if (isDeletePhotos) {
					deletePhotoList.removeAll(photoList);
					mPhotosAdapter.setDeleteFlage(false);
					isDeletePhotos = false;
				}
				// The delete and select-all controls are hidden on card pages. onClick's currIndex
				// checks keep them inactive there as well.
				deleteBtn.setVisibility(View.INVISIBLE);
				selectDeleteAll.setVisibility(View.INVISIBLE);
				albumPhoto.setImageResource(R.drawable.playback_title_photo);
				albumVideo.setImageResource(R.drawable.playback_title_video);
				sdcardVideo.setImageResource(R.drawable.sd_card_h);
				sdcardPhoto.setImageResource(R.drawable.sd_photo);
				animation = new TranslateAnimation(offset, one, 0, 0);
				break;
			case 3:
				// The photo list stays the same object and is only cleared, so an existing
				// mSdPhotoAdapter still points at it.
				if (sdcard_photo_lists == null) {
					sdcard_photo_lists = new ArrayList<String>();
				}
				sdcard_photo_lists.clear();
				// Request the SD card photo list
				LwcxApplication.mLwcxLibServer.sendCmdMsg(7, 0, 0, null);
				isClickSelectAllVideos = false;

				isClickSelectAllPhotos = false;

				isShowSDVideo = false;
				videoTips.setVisibility(View.GONE);

				for (int i = 0; i < videoList.size(); i++) {
					videoList.get(i).setSelectVideo(false);
				}
				for (int i = 0; i < photoList.size(); i++) {
					photoList.get(i).setSelect(false);
				}
				selectVideoCount = 0;
				selectPhotoCount = 0;
				if (isDeleteVideos) {
					deleteVideoList.removeAll(videoList);
					mVideosAdapter.setDeleteFlage(false);
					isDeleteVideos = false;
				}
				if (isDeletePhotos) {
					deletePhotoList.removeAll(photoList);
					mPhotosAdapter.setDeleteFlage(false);
					isDeletePhotos = false;
				}
				deleteBtn.setVisibility(View.INVISIBLE);
				selectDeleteAll.setVisibility(View.INVISIBLE);
				albumPhoto.setImageResource(R.drawable.playback_title_photo);
				albumVideo.setImageResource(R.drawable.playback_title_video);
				sdcardVideo.setImageResource(R.drawable.sd_card_h_2);
				sdcardPhoto.setImageResource(R.drawable.sd_photo_h);
				animation = new TranslateAnimation(offset, one, 0, 0);
				break;
			}
			// currIndex changes only after the page's state reset. The animation runs for 300 ms
			// and keeps its end position because fillAfter is set.
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
			Log.e(TAG, "currIndex=====" + currIndex);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	/**
	 * Binds a tab header to a fixed page index. A tap moves the pager to that page.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Serves the four pre-inflated pages. instantiateItem attaches the stored view and returns it
	 * as the key, and isViewFromObject matches by identity, so each page view is reused and never
	 * recreated.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * No pager state is saved, and restoreState ignores what it receives.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * Starts cls with an empty intent from this activity.
	 */
	private void startIntent(Context context, Class<?> cls) {
		Intent intent = new Intent(AlbumActivity.this, cls);
		startActivity(intent);
	}

	/**
	 * Scales bm by separate x and y factors through a filtered matrix copy. A 200x40 source with
	 * newWidth 960 and newHeight 20 gets factors 4.8 and 0.5.
	 */
	private Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}

	private void playerSdCardVideo() {

	}


	/**
	 * Library status events. It changes no views itself: it only appends to the card lists or
	 * stores the percentage, then posts a handler message for the view work.
	 */
	@Override
	public void onMsgStatus(int what, int status1, int status2, long param1, long param2, String msg3) {
		switch (what) {
		case 0x120: // SD card video list entry
			Log.e(TAG, "\u5361\u89c6\u9891==MSG_RECV_VIDEO_LIST_DATA:totalVideo:" + status1 + "  index:" + status2+ "  status2:\u603b\u65f6\u95f4:" + param1 + "  startTime:" + param2 + "  file:" + msg3);
			// An entry counts only when status1 is positive. Each accepted entry is appended to
			// all three parallel lists and triggers a full adapter rebuild through
			// UPDATE_CARD_VIDEO.
			if (status1 > 0) {
				sdcard_video_lists.add(msg3);
				sdcard_video_total_time.add(param1);
				sdcard_video_start_time.add(param2);
				handler.sendEmptyMessage(UPDATE_CARD_VIDEO);
			}
			break;
		case 0x121: // SD card photo list entry
			if (status1 > 0) {
				sdcard_photo_lists.add(msg3);
				handler.sendEmptyMessage(UPDATE_CARD_PHOTO);
			}
			break;
		case 0x130:
			Log.e(TAG, "\u5361\u89c6\u9891==\u4e0b\u8f7d\u5f00\u59cb=MSG_RECV_VIDEO_DOWNLOAD_START");
			break;
		case 0x131:
			Log.e(TAG, "\u5361\u89c6\u9891==\u4e0b\u8f7d\u51fa\u9519=MSG_RECV_VIDEO_DOWNLOAD_ERROR");
			break;
		case 0x132:
			// status2 carries the percentage. It is stored before the post so the handler reads
			// this value.
			downloadPercentage = status2;
			if (handler != null) {
				handler.sendEmptyMessage(DOWNLOAD_PROGRESS);
			}
			Log.e(TAG, "\u5361\u89c6\u9891==\u4e0b\u8f7d\u8fdb\u5ea6=MSG_RECV_VIDEO_DOWNLOAD_PROGRESS recvSize: " + param1 + "  totalSize: " + param2 + "  downloadPercentage: " + downloadPercentage);
			break;
		case 0x133:
			// Success is passed to the handler, which rescans, dismisses the progress dialog and
			// shows a toast.
			if (handler != null) {
				handler.sendEmptyMessage(DOWNLOAD_SUCCESSFUL);
			Log.e(TAG, "\u5361\u89c6\u9891==\u4e0b\u8f7d\u6210\u529f=MSG_RECV_VIDEO_DOWNLOAD_SUCCESS");
			}
			break;
		case 0x140:
			Log.e(TAG, "MSG_RECV_VIDEO_PLAYBACK_PROGRESS starttime: " + param1 + "  stoptime: " + param2);
			break;
		}
	}

	@Override
	public void onUdpRecv(byte[] data, int len) {

	}

	@Override
	public void onFrameRecv(int type, byte[] buf, int len, String msg, int date, int time, int status1, int status2, int index) {
	}

	@Override
	public void onSendRtmBuf(byte[] buf, int len) {

	}

	/**
	 * Deletes a file, or a directory after recursively emptying it. A path that does not exist is
	 * ignored.
	 */
	private void deleteFile(File file) {

		if (file.exists()) {
			if (file.isFile()){
				file.delete();
			}else if (file.isDirectory()){
				// listFiles supplies the children to delete first, since a directory that still
				// has entries cannot be removed.
				File files[]=file.listFiles();

				for (int i=0;i<files.length;i++){
					deleteFile(files[i]);
				}
			}
			// Removes the directory itself once its contents are gone
			file.delete();
		}
	}
}
