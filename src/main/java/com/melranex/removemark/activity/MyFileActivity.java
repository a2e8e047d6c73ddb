/*
 * Lists the app's finished videos and images on two swipeable tabs. initViews works out the app
 * folder on external storage, falling back to internal storage, and makes sure its video subfolder
 * exists. It then builds the video and image fragments in that order, gives them to a pager and
 * starts LoadMediaTask. In the background the task collects image files from the app folder into
 * imagePaths and queries MediaStore for videos whose path contains the video folder. Back on the
 * main thread, deliverResult passes each non-empty list to its fragment.
 */
package com.melranex.removemark.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.hjg.wtjs.R;
import com.lafonapps.common.BaseActivity;
import com.lafonapps.common.util.Preferences;
import com.lafonapps.common.rate.RateManager;
import com.melranex.removemark.fragment.MyImageFragment;
import com.melranex.removemark.fragment.MyVideoFragment;
import com.melranex.removemark.model.VideoInfo;
import com.melranex.removemark.util.FileUtils;
import com.melranex.removemark.util.MediaTypes;
import com.melranex.removemark.util.ViewUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class MyFileActivity extends BaseActivity {

    private SlidingTabLayout tabLayout;
    /**
     * Titles in pager order: index 0 is the video tab and index 1 the image tab, matching the
     * order in which initViews adds the fragments.
     */
    private String[] tabTitles = {FileUtils.getAppString(R.string.video), FileUtils.getAppString(R.string.image)};
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private MyVideoFragment videoFragment;
    private MyImageFragment imageFragment;
    private String videoDir;
    private String appDir;
    /**
     * Filled on the background thread by scanDirectory and read in deliverResult on the main
     * thread once the task finishes.
     */
    private List<String> imagePaths = new ArrayList<>();
    private LoadMediaTask loadTask;
    private RelativeLayout bannerLayout;

    /**
     * Serves the fragments list as is. getPageTitle indexes tabTitles by the same position, so the
     * two must stay the same length.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    private void initViews() {

        bannerLayout = findViewById(R.id.bannerAdLayout);

        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String dir;
        try {
            // If reading the external storage root throws, the app's private files directory is
            // used instead, and both folders below move there too.
            dir = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e){
            e.printStackTrace();
            dir = getFilesDir().getPath();
        }

        // Example: with a root of /storage/emulated/0, appDir is /storage/emulated/0/<app_name>
        // and videoDir is that path plus /video.
        appDir = dir + "/" + getString(R.string.app_name);
        videoDir = dir + "/" + getString(R.string.app_name) + "/video";

        // Creates the video folder if it is missing, before its path is handed to the video
        // fragment and the task.
        if (!FileUtils.pathExistsSafely(videoDir)){
            FileUtils.ensureDir(videoDir);
        }

        View decorView = getWindow().getDecorView();
        tabLayout = ViewUtils.findView(decorView, R.id.tabLayout);
        viewPager = ViewUtils.findView(decorView, R.id.viewPager);
        tabLayout.setIndicatorColor(Color.parseColor("#FE6E9D"));
        tabLayout.setTextSelectColor(Color.parseColor("#FE6E9D"));
        tabLayout.setTextUnselectColor(Color.parseColor("#999999"));
        videoFragment = new MyVideoFragment();
        imageFragment = new MyImageFragment();
        videoFragment.init(this, this, videoDir);
        imageFragment.init(this, this, appDir);
        fragments.add(videoFragment);
        fragments.add(imageFragment);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager, tabTitles);

        // Index 1 is the image tab because the image fragment is added second.
        if (getIntent().getBooleanExtra("image", false)){
            viewPager.setCurrentItem(1);
        }

        loadTask = new LoadMediaTask();
        // Argument order matters: queryMedia reads directories[0] as the video folder to match and
        // directories[1] as the folder to scan for images.
        loadTask.execute(videoDir, appDir);
    }

    private class LoadMediaTask extends AsyncTask<String, String, List<VideoInfo>> {

        // Collects image files from the directory into imagePaths; the return value is always null
        private List<VideoInfo> scanDirectory(final File dir) {
            // Only direct children are examined. listFiles does not recurse, and names without a
            // dot, such as subfolders, are rejected, so images inside the video folder or other
            // subfolders are not collected.
            FileFilter filter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // The filter is used for its side effect: matching files are added to
                    // imagePaths while listFiles runs, and the array listFiles returns is
                    // discarded.
                    if (pathname.getName().lastIndexOf('.') != -1) {
                        if (MediaTypes.isImageFile(pathname.getPath())){
                            imagePaths.add(pathname.getAbsolutePath());
                        }
                        return true;
                    } else if (pathname.isDirectory()) {

                    }
                    return false;
                }
            };
            dir.listFiles(filter);
            return null;
        }

        @Override
        protected void onCancelled(List<VideoInfo> list) {
            reportCancelled(list);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            reportProgress(values);
        }

        @Override
        protected void onPostExecute(List<VideoInfo> list) {
            deliverResult(list);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected List<VideoInfo> doInBackground(String... directories) {
            return queryMedia(directories);
        }

        /**
         * Runs on the background thread. Images are gathered first; then each MediaStore video row
         * is kept only if its DATA path contains the video folder as a substring.
         */
        protected List<VideoInfo> queryMedia(String... directories) {
            scanDirectory(new File(directories[1]));

            List<VideoInfo> videos = new ArrayList<>();
            String[] proj = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.SIZE
            };
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    proj, null, null, null);
            // A null cursor makes the result null, and deliverResult skips it the same way as an
            // empty list.
            if (cursor == null) {
                videos = null;
            } else {
                while (cursor.moveToNext()) {
                    String data = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DATA));
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DURATION));
                    String size = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.SIZE));
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media._ID));
                    // Example: with videoDir /storage/emulated/0/<app_name>/video, a row whose
                    // DATA is that path plus /a.mp4 is kept. A row outside that folder is skipped
                    // but still logged below.
                    if (data != null && data.contains(directories[0])) {
                        File item = new File(data);
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try {
                            mmr.setDataSource(item.getAbsolutePath());
                            // The duration read from the file itself replaces the MediaStore
                            // value. If the file cannot be opened or the key is missing,
                            // Long.valueOf throws, the exception is caught, and the MediaStore
                            // duration stays.
                            duration = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            mmr.release();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        VideoInfo video = new VideoInfo(item.getAbsolutePath(), item.getName(),
                                duration,
                                size == null ? 0 : Long.valueOf(size),
                                item.lastModified(), id);
                        // Inserting at the front reverses the cursor's order.
                        videos.add(0, video);
                    }
                    Log.d("=======videopath", "=: " + data);
                }
                cursor.close();
            }
            return videos;
        }

        protected void reportCancelled(List<VideoInfo> videos) {
            super.onCancelled(videos);
        }

        protected void reportProgress(String... values) {
            super.onProgressUpdate(values);
        }

        protected void deliverResult(List<VideoInfo> videos) {
            super.onPostExecute(videos);
            // Null or empty lists are not passed on, so the matching fragment's setter is not
            // called at all.
            if (videos != null && videos.size() > 0){
                videoFragment.setVideos(videos);
            }
            if (imagePaths != null && imagePaths.size() > 0){
                imageFragment.setImages(imagePaths);
            }
        }
    }

    @Override
    public ViewGroup getBannerViewContainer() {
        return bannerLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragments are restored: initViews makes the pager's fragments anew and fills those.
        super.onCreate(null);
        setContentView(R.layout.activity_my_file);

        // The prompt needs both the "score" extra from MainActivity and an unset "isScore" flag.
        // Setting the flag first stops both this screen and the share buttons from prompting
        // again.
        if ((getIntent().getBooleanExtra("score", false) == true) && ((Boolean) Preferences.getInstance().get("isScore",false) == false)){
            Preferences.getInstance().put("isScore",true);

            RateManager.INSTANCE.promptRate(MyFileActivity.this);
        }
        // initViews must run before loadBannerAd, which reads bannerLayout through
        // getBannerViewContainer.
        initViews();
        loadBannerAd();
    }
}
