/*
 * Lets the user pick a device video and then opens either the logo-removal or the logo-adding
 * editor for it. A background task queries MediaStore for videos, filling a flat list and a map
 * from parent folder to its videos; when it finishes on the UI thread, the first video is selected
 * and loaded into the player. Choosing a video in the grid or a folder in the drop-down list swaps
 * what the grid shows. Setting a new URI clears videoLoaded until the player's prepared callback
 * starts playback and sets it again, and the Next button proceeds only after that. While playing,
 * a Timer thread samples the position once a second for the seek bar and time label unless the
 * user is dragging.
 */
package com.melranex.removemark.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hjg.wtjs.R;
import com.lafonapps.common.BaseActivity;
import com.wang.avi.AVLoadingIndicatorView;
import com.melranex.removemark.UriHelper;
import com.melranex.removemark.adapter.DirectoryAdapter;
import com.melranex.removemark.adapter.VideoSelectAdapter;
import com.melranex.removemark.model.VideoInfo;
import com.melranex.removemark.util.FileUtils;
import com.melranex.removemark.util.StatusBarUtils;
import com.melranex.removemark.util.TimeFormatter;
import com.melranex.removemark.ijkplayer.media.IjkVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SelectVideoActivity extends BaseActivity {

    private RecyclerView videoRecyclerView;
    private RecyclerView dirRecyclerView;
    private VideoSelectAdapter videoAdapter;
    private DirectoryAdapter dirAdapter;
    private RelativeLayout toolbarLayout;
    private RelativeLayout dirLayout;
    private ImageView arrowImage;
    private AVLoadingIndicatorView loadingIndicator;
    private View backView;
    private TextView dirText;

    private IjkVideoView videoView;
    private ImageView playImage;
    private TextView startTimeText;
    private TextView endTimeText;
    private SeekBar playSeekBar;

    private LoadVideosTask loadTask;//后台加载视频列表
    private ValueAnimator toolbarAnimator;//toolbar背景变化动画
    private RelativeLayout bannerAdLayout;//横幅广告Layout

    private List<VideoInfo> allVideos = new ArrayList<>();//全部视频列表
    private Map<String, List<VideoInfo>> videosByDir = new HashMap<>();//根据视频所在文件夹定义的视频列表
    /**
     * Each call to expandDirList or collapseDirList inverts this flag, and the header click reads
     * it to choose which of the two to call.
     */
    private boolean dirOpened = false;//文件夹列表是否是打开状态
    /**
     * Volatile because the seek bar callbacks write it on the UI thread while the Timer thread
     * reads it.
     */
    private volatile boolean seeking = false;//正在拖动进度条
    private float scrollOffset = 0;
    private int selectedIndex = 0;
    /**
     * Set by a grid tap or by the loader's result, and set to null by the player's error callback;
     * the Next button and onResume read it.
     */
    private VideoInfo selectedVideo;//记录当前选中的视频
    /**
     * False from the moment a new URI is given to the player until onPrepared runs, so Next cannot
     * open an editor while a video is still preparing.
     */
    private boolean videoLoaded = false;

    /**
     * Replaced in onCreate by the intent extra; without that extra it becomes null, and Next then
     * opens the add-logo editor because null is not DELOGO.
     */
    private VideoInfo.LogoMode videoType = VideoInfo.LogoMode.DELOGO;

    /**
     * Non-null only while position polling runs; stopProgressTimer cancels it and sets it back to
     * null.
     */
    private Timer progressTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);

        videoType = (VideoInfo.LogoMode) getIntent().getSerializableExtra("videoType");
        initViews();

        //读系统视频列表
        String externPath;
        // If the external storage call throws, the app's internal files directory is used instead,
        // so the loader still receives a path.
        try {
            externPath = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            externPath = getFilesDir().getPath();
        }

        // execute runs queryVideos on a worker thread and then applyVideos on the UI thread.
        loadTask = new LoadVideosTask();
        loadTask.execute(new String[]{externPath});

        loadBannerAd();
    }

    /**
     * Must run after setContentView, because every view it looks up comes from that layout.
     */
    private void initViews(){

        bannerAdLayout = findViewById(R.id.bannerAdLayout);

        toolbarLayout = findViewById(R.id.toolbarLayout);

        RelativeLayout videoPlayLayout = findViewById(R.id.videoPlayLayout);

        //设置状态栏颜色
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#000000"));

        //设置view顶部margin
        RelativeLayout.LayoutParams toolbarLayoutParams = (RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams();
        // The top margin equals the status bar height, so the toolbar starts below the status bar.
        toolbarLayoutParams.setMargins(0,StatusBarUtils.getStatusBarHeight(this),0,0);
        toolbarLayout.setLayoutParams(toolbarLayoutParams);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        //设置view顶部margin
        RelativeLayout.LayoutParams videoViewLayoutParams = (RelativeLayout.LayoutParams) videoPlayLayout.getLayoutParams();
        videoViewLayoutParams.setMargins(0,StatusBarUtils.getStatusBarHeight(this),0,0);
        videoViewLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The player area takes 40% of the screen height; for example, a 1920-pixel-tall display
        // gives (int)(1920 * 0.4) = 768 pixels.
        videoViewLayoutParams.height = (int) (dm.heightPixels * 0.4);
        videoPlayLayout.setLayoutParams(videoViewLayoutParams);

        // The animator below fades the toolbar from opaque white to transparent in one second;
        // ArgbEvaluator blends each colour channel, where plain int stepping would pass through
        // unrelated colours.
        StatusBarUtils.setLightStatusBar(this,false);

        //初始化toolbar背景颜色变化动画
        toolbarAnimator = ObjectAnimator.ofInt(toolbarLayout, "backgroundColor", Color.WHITE, Color.TRANSPARENT);
        //动画时间一秒
        toolbarAnimator.setDuration(1000);
        //动画过渡计算类
        toolbarAnimator.setEvaluator(new ArgbEvaluator());

        dirRecyclerView = findViewById(R.id.dirRecyclerView);
        videoRecyclerView = findViewById(R.id.selectVideoRecyclerView);
        dirLayout = findViewById(R.id.dirLayout);

        //给文件夹列表布局添加点击事件
        dirLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseDirList();
            }
        });

        arrowImage = findViewById(R.id.arrowImage);

        loadingIndicator = findViewById(R.id.selectVideoPlayLoad);
        backView = findViewById(R.id.backView);
        dirText = findViewById(R.id.videoDirText);

        //网格管理器，用于视频列表
        GridLayoutManager selectVideoGridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        videoAdapter = new VideoSelectAdapter(this);
        videoRecyclerView.setAdapter(videoAdapter);
        videoRecyclerView.setLayoutManager(selectVideoGridLayoutManager);

        //给视频列表适配器添加事件回调
        videoAdapter.setListener(new VideoSelectAdapter.OnVideoSelectListener() {
            @Override
            public void onVideoSelected(VideoInfo videoBean) {
                selectedVideo = videoBean;
                // Marked as not loaded first so that Next is blocked until the new clip is
                // prepared.
                videoLoaded = false;
                videoView.setRender(2);//设置渲染
                // Polling stops before the URI changes so the old clip's position is not written
                // to the seek bar; onPrepared restarts it.
                stopProgressTimer();
                videoView.setVideoURI(UriHelper.getVideoUri(SelectVideoActivity.this, selectedVideo.getVideoId()));//设置播放uri
            }
        });

        findViewById(R.id.topCenterLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果目录列表已打开，则关闭，否则打开
                if(dirOpened){
                    collapseDirList();
                }else{
                    expandDirList();
                }
            }
        });

        //目录列表使用线性布局管理器管理
        LinearLayoutManager dirLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        dirAdapter = new DirectoryAdapter(this);
        dirRecyclerView.setAdapter(dirAdapter);
        dirRecyclerView.setLayoutManager(dirLayoutManager);

        //给目录列表适配器添加事件回调
        dirAdapter.setListener(new DirectoryAdapter.OnDirectoryClickListener() {
            @Override
            public void onAllVideosClick(int position) {
                // The "all videos" row shows the full list again.
                videoAdapter.setVideoList(allVideos);
                dirText.setText(FileUtils.getAppString(R.string.all_videos));
                collapseDirList();
            }

            @Override
            public void onDirClick(int position, String path) {
                // The list comes from the folder map by exact path, so the grid receives the same
                // list object that the map holds.
                List<VideoInfo> videoList = videosByDir.get(path);
                videoAdapter.setVideoList(videoList);
                // The label is the text after the last slash, for example "/a/b/Movies" gives
                // "Movies"; a path with no slash shows whole, because lastIndexOf returns -1.
                String dir = path.substring(path.lastIndexOf("/") + 1,path.length());
                dirText.setText(dir);
                collapseDirList();
            }
        });

        //给背景view添加点击事件，点击后关闭目录列表
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            collapseDirList();
            }
        });

        //返回按钮事件
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //下一步点击事件
        findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loaded check comes first, so while a clip is preparing the user sees the
                // loading message even if no video is selected.
                if(!videoLoaded){
                    Toast.makeText(SelectVideoActivity.this, FileUtils.getAppString(R.string.Video_is_loading), Toast.LENGTH_LONG).show();
                }else{
                    if(selectedVideo == null){
                        Toast.makeText(SelectVideoActivity.this, FileUtils.getAppString(R.string.Please_select_video), Toast.LENGTH_LONG).show();
                    }else{
                        // Paused so the preview does not keep playing behind the editor; onResume
                        // reloads it on return.
                        if(videoView.isPlaying()){
                            videoView.pause();
                        }
                        // Request codes 1001 and 1002 tell the two editors apart; onActivityResult
                        // treats both the same way.
                        if(videoType == VideoInfo.LogoMode.DELOGO){
                            Intent intent = new Intent(SelectVideoActivity.this,VideoDelogoActivity.class);
                            // Sent as an intent extra, so VideoInfo must be Parcelable or
                            // Serializable.
                            intent.putExtra("videoBean",selectedVideo);
                            startActivityForResult(intent,1001);
                        }else {
                            Intent intent = new Intent(SelectVideoActivity.this,VideoAddlogoActivity.class);
                            intent.putExtra("videoBean",selectedVideo);
                            startActivityForResult(intent,1002);
                        }

                    }
                }
            }
        });

        videoView = findViewById(R.id.ijkVideoView);
        playImage = findViewById(R.id.playImage);
        startTimeText = findViewById(R.id.startTimeText);
        playSeekBar = findViewById(R.id.playSeekBar);
        playSeekBar.setThumbOffset(0);
        endTimeText = findViewById(R.id.endTimeText);

        // The native player libraries must be loaded before any IjkMediaPlayer is used;
        // native_profileBegin here is paired with native_profileEnd in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // The duration is in milliseconds and serves as both the label and the seek bar
                // maximum, so all progress values are milliseconds; a 90-second clip gives a
                // maximum of 90000.
                endTimeText.setText(TimeFormatter.formatDuration(iMediaPlayer.getDuration()));
                playSeekBar.setMax((int) iMediaPlayer.getDuration());
                if(selectedVideo != null){
                    // Replaces the MediaStore duration with the player's own value before the
                    // VideoInfo is passed to an editor.
                    selectedVideo.setDuration(iMediaPlayer.getDuration());
                }
                playImage.setImageResource(R.drawable.play);
                // Playback starts automatically whenever a clip is prepared, whether it came from
                // a tap, the loader or onResume.
                videoView.start();
                startProgressTimer();
                // Set last, so Next is enabled only once playback and polling are running.
                videoLoaded = true;
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Clearing the selection makes Next ask the user to pick a video, and makes
                // onResume skip the reload; returning true marks the error as handled.
                selectedVideo = null;
                Toast.makeText(SelectVideoActivity.this, FileUtils.getAppString(R.string.Video_is_corrupted), Toast.LENGTH_LONG).show();
                return true;
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // Completion shows the same icon as a pause and halts polling, then pins the bar
                // and label to the full duration, because the last one-second tick may land before
                // the end.
                playImage.setImageResource(R.drawable.stop);
                stopProgressTimer();
                playSeekBar.setProgress(playSeekBar.getMax());
                startTimeText.setText(TimeFormatter.formatDuration(playSeekBar.getMax()));
            }
        });

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label here; during playback the timer task sets it.
                if(fromUser){
                    startTimeText.setText(TimeFormatter.formatDuration(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While this is true, timer ticks skip updates so they do not fight the user's
                // drag.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // The player seeks only when the drag ends, to the released position in
                // milliseconds.
                videoView.seekTo(seekBar.getProgress());
            }
        });

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon reflects the state being entered: "stop" when pausing, "play" when
                // resuming.
                if(videoView.isPlaying()){
                    playImage.setImageResource(R.drawable.stop);
                    stopProgressTimer();
                    videoView.pause();
                }else{
                    playImage.setImageResource(R.drawable.play);
                    videoView.start();
                    startProgressTimer();
                }
            }
        });

        loadBannerAd();
    }

    /**
     * Opens the folder drop-down: rotates the arrow, slides the list to its resting position,
     * shows the dimming background and switches the toolbar and status bar to light grey with dark
     * icons.
     */
    private void expandDirList(){
        arrowImage.animate().rotation(180);
        arrowImage.animate().setDuration(500);
        dirLayout.animate().translationY(0);
        backView.setVisibility(View.VISIBLE);

        //结束toolbar背景变化动画
        toolbarAnimator.end();
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#f5f5f5"));
        StatusBarUtils.setLightStatusBar(this,true);
        toolbarLayout.setBackgroundColor(Color.parseColor("#f5f5f5"));

        dirOpened = !dirOpened;
    }

    /**
     * Closes the folder drop-down by reversing what expandDirList does; the dimming background,
     * the dir layout itself and every selection in either list all call it.
     */
    private void collapseDirList(){
        arrowImage.animate().rotation(0);
        arrowImage.animate().setDuration(500);
        // The list slides back by the dir_view_translationY dimension.
        dirLayout.animate().translationY(getResources().getDimension(R.dimen.dir_view_translationY));
        backView.setVisibility(View.GONE);

        //启动toolbar背景变化动画
        toolbarAnimator.start();
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#000000"));
        StatusBarUtils.setLightStatusBar(this,false);
        toolbarLayout.setBackgroundColor(Color.parseColor("#00000000"));

        dirOpened = !dirOpened;
    }

    /**
     * Any running timer is stopped first, so only one polling task exists. The task runs on the
     * Timer's own thread right away and then every 1000 ms; the label update is posted to the UI
     * thread.
     */
    private void startProgressTimer(){
        stopProgressTimer();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(!seeking){
                    playSeekBar.setProgress(videoView.getCurrentPosition());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(startTimeText != null){
                                startTimeText.setText(TimeFormatter.formatDuration(videoView.getCurrentPosition()));
                                Log.v("========time:",TimeFormatter.formatDuration(videoView.getCurrentPosition()));

                            }
                        }
                    });
                }
            }
        },0,1000);
    }

    /**
     * Safe to call at any time, even with no timer running; cancel drops pending runs, purge
     * clears cancelled tasks and nulling marks polling as stopped.
     */
    private void stopProgressTimer(){
        if(progressTimer != null){
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    /**
     * Matches the whole string: one optional character of any kind, then only digits; "1024" and
     * "-5" match, "12a" does not. The loader uses it before parsing the size column.
     */
    public boolean isNumeric(String str){
        Pattern pattern = Pattern.compile(".?[0-9]*");
        return pattern.matcher(str).matches();
    }

    @Override
    public void finish() {
        // Polling and playback stop before the screen closes, so no timer tick touches views that
        // are going away.
        stopProgressTimer();
        dirOpened = false;
        if(videoView != null && videoView.isPlaying()){
            videoView.pause();
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the chosen clip when the screen returns without playing, for example after an
        // editor closes, and the prepared callback restarts playback; while selectedVideo is still
        // null, nothing happens.
        if(!videoView.isPlaying()){
            if(selectedVideo != null) {
                videoLoaded = false;
                videoView.setRender(2);//设置渲染
                stopProgressTimer();
                videoView.setVideoURI(UriHelper.getVideoUri(SelectVideoActivity.this, selectedVideo.getVideoId()));//设置播放uri
            }
        }
    }

    @Override
    protected void onStop() {
        // Mirrors finish(): polling stops and playback pauses whenever the screen is no longer
        // visible.
        stopProgressTimer();
        if(videoView != null && videoView.isPlaying()){
            videoView.pause();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts the loader if it is still running, so its results are not applied to a
        // destroyed screen.
        loadTask.cancel(true);
        // Without background play the player is stopped and released; otherwise it is moved to the
        // background instead.
        if(!videoView.isBackgroundPlayEnabled()) {
            videoView.stopPlayback();
            videoView.release(true);
            videoView.stopBackgroundPlay();
        }else {
            videoView.enterBackground();
        }
        IjkMediaPlayer.native_profileEnd();
        stopProgressTimer();

    }

    /**
     * A downstream RESULT_OK closes this screen too; RESULT_FIRST_USER is also passed back to this
     * screen's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1001 and 1002 come from the Next button, and 3 and 4 are accepted as well. Any
        // other result code, such as RESULT_CANCELED, leaves this screen open.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1001 || requestCode == 1002 || requestCode == 3 || requestCode == 4){
            if(resultCode == RESULT_OK){
                finish();
            }else if (resultCode == RESULT_FIRST_USER){
                setResult(RESULT_FIRST_USER);
                finish();
            }
        }
    }

    /**
     * The base activity places the banner ad inside this layout.
     */
    @Override
    public ViewGroup getBannerViewContainer() {
        return bannerAdLayout;
    }

    //异步加载系统视频到应用内
    private class LoadVideosTask extends AsyncTask{
        /**
         * Runs on the worker thread. Results are not returned: they go into the shared fields
         * allVideos and videosByDir, which applyVideos reads only after this has finished.
         */
        protected List<VideoInfo> queryVideos(String... strings) {
            String[] PROJECTION = new String[] {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.SIZE,
            };

            // A null selection and sort order return every external video row in the provider's
            // default order.
            Cursor cursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    //_data 文件路径
                    String path = cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    // Rows without a file path are skipped, because the File and folder key below
                    // need one.
                    if (path == null) continue;
                    //duration 时长
                    long duration = cursor.getLong(
                            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    String videoId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    VideoInfo videoInfo;
                    File file = new File(path);
                    // When the size text is null or fails isNumeric, the size is stored as 0.
                    if(size != null && isNumeric(size)){
                        // The name and last-modified time come from the file on disk, not from
                        // MediaStore.
                        videoInfo = new VideoInfo(file.getAbsolutePath(), file.getName(), duration,Long.valueOf(size),file.lastModified(),videoId);
                    }else{
                        videoInfo = new VideoInfo(file.getAbsolutePath(), file.getName(), duration,0L,file.lastModified(),videoId);
                    }
                    // Only videos with a positive duration whose file exists go into the flat
                    // list; inserting at index 0 reverses the cursor order, so the last row
                    // becomes the default selection. The folder map below is filled without this
                    // check.
                    if(duration > 0 && FileUtils.pathExistsSafely(file.getAbsolutePath()))
                        allVideos.add(0,videoInfo);
                    // Keyed by parent folder path; the first video found in a folder creates its
                    // list.
                    if(!videosByDir.keySet().contains(file.getParent())){
                        List<VideoInfo> tempList = new ArrayList<>();
                        tempList.add(0,videoInfo);
                        videosByDir.put(file.getParent(),tempList);
                    }else{
                        videosByDir.get(file.getParent()).add(0,videoInfo);
                    }
                }
                cursor.close();
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute received a String[] as its whole varargs array, so this cast succeeds at
            // runtime.
            return queryVideos((String[])objects);
        }

        protected void handleProgress(String... strings) {
            super.onProgressUpdate(strings);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            handleProgress((String[])values);
        }

        protected void handleCancelled(List<VideoInfo> videoInfoList) {
            super.onCancelled(videoInfoList);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Object o) {
            handleCancelled((List<VideoInfo>) o);
        }

        /**
         * Runs on the UI thread. With an empty flat list it only hides the spinner. Otherwise the
         * newest video becomes the selection, both adapters are filled, the end label shows the
         * MediaStore duration until onPrepared replaces it, and setting the URI starts the
         * prepare-and-play path.
         */
        protected void applyVideos(List<VideoInfo> videoInfoList) {
            super.onPostExecute(videoInfoList);
            loadingIndicator.setVisibility(View.GONE);
            if(allVideos.size() != 0){
                selectedVideo = allVideos.get(0);
                videoAdapter.setSelectedVideo(allVideos.get(0));
                videoAdapter.setVideoList(allVideos);
                dirAdapter.setDirectories(videosByDir,allVideos);
                endTimeText.setText(TimeFormatter.formatDuration(allVideos.get(0).getDuration()));
                videoView.setVideoURI(UriHelper.getVideoUri(SelectVideoActivity.this, selectedVideo.getVideoId()));
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            applyVideos((List<VideoInfo>) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

}
