/*
 * Shows a full-screen, swipeable gallery of image URLs passed in through an intent, and saves the
 * visible image to storage on request. The static launcher packs the URL list and the start
 * position as extras. onCreate binds the views, reads the extras, builds the pager adapter from
 * the list, then jumps to the start page. The URL list is shared state: the adapter, the page
 * counter and the download handler all index into it by pager position, so it must stay aligned
 * one-to-one with the adapter's items.
 */
package com.brinedor.girls.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.girls.BaseGestureActivity;
import com.brinedor.girls.R;
import com.brinedor.girls.Utils.ReadOptions;
import com.brinedor.girls.Utils.TCommUtil;
import com.brinedor.girls.view.gallery.BasePagerAdapter;
import com.brinedor.girls.view.gallery.GRPhotoInfo;
import com.brinedor.girls.view.gallery.GalleryViewPager;
import com.brinedor.girls.view.gallery.TouchImageView;
import com.brinedor.girls.view.gallery.UrlPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class NewsImageShowActivity extends BaseGestureActivity {
    public static final String TAG = "ImageShowActivity";

    public static final String IMAGE_URLS = "IMAGE_URLS";
    public static final String IMAGE_INIT_INDEX = "IMAGE_INIT_INDEX";

    private GalleryViewPager image_pager;


    private int initIndex = 0;

    private ArrayList<String> imgsUrl;

    private TextView page_number;

    private ImageView download;

    private UrlPagerAdapter mAdapter;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start the viewer from a context that is not an Activity.
     * The index is zero-based.
     */
    public static void startActivity(Context context , ArrayList<String> imgs, int index){
        Intent intent = new Intent(context, NewsImageShowActivity.class);
        intent.putStringArrayListExtra(IMAGE_URLS, imgs);
        intent.putExtra(IMAGE_INIT_INDEX, index);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setSwipeBackEnable(false);
        setContentView(R.layout.details_imageshow);
        setStatusBarOverlay(false);

        // initView must run first because initData writes the counter into page_number.
        // initViewPager in turn needs the list that initData loads.
        initView();
        initData();
        initViewPager();
        image_pager.setCurrentItem(initIndex);

    }

    private void initData(){
        imgsUrl = getIntent().getStringArrayListExtra(IMAGE_URLS);
        if (imgsUrl == null) {
            finish();
            return;
        }
        initIndex = getIntent().getIntExtra(IMAGE_INIT_INDEX, 1);
        // The counter shows a one-based position: index 2 with five URLs displays "3/5".
        page_number.setText(String.format("%d", initIndex + 1) + "/" + imgsUrl.size());
    }

    private void initView(){
        image_pager = (GalleryViewPager) findViewById(R.id.image_pager);
        page_number = (TextView) findViewById(R.id.page_number);
        download = (ImageView) findViewById(R.id.btn_download);

        image_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the same one-based format as initData and is refreshed on every page
                // change.
                page_number.setText((position+1)+"/"+imgsUrl.size());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnImageDownload();
            }
        });

    }

    private void initViewPager(){
        // An empty or missing list leaves the pager without an adapter.
        if (imgsUrl == null || imgsUrl.size() == 0) {
            return;
        }
        ArrayList<GRPhotoInfo> arrPhotoInfo = new ArrayList<GRPhotoInfo>();
        for (int i = 0; i < imgsUrl.size(); i++){
            GRPhotoInfo photoInfo = new GRPhotoInfo();
            String imgUrl = imgsUrl.get(i);
            if (imgUrl.startsWith("file:/") && !imgUrl.startsWith("file:///")) {
                imgUrl = imgUrl.replace("file:/", "file:///");
                // Writing the corrected URL back keeps the download path on the same URL the
                // adapter displays.
                imgsUrl.set(i, imgUrl);
            }
            photoInfo.setImageUrl(imgsUrl.get(i));
            arrPhotoInfo.add(photoInfo);
        }

        mAdapter = new UrlPagerAdapter(this, arrPhotoInfo, ReadOptions.getListOptions());
        mAdapter.setImageOnClickListener(new BasePagerAdapter.AdapterOnClickListener() {

            @Override
            public void onPageImageViewClicked(TouchImageView imageView) {
                // Tapping an image closes the viewer.
                finish();
            }
        });
        image_pager.setAdapter(mAdapter);

    }

    private void btnImageDownload() {
        // The pager position doubles as the index into imgsUrl because the adapter was built item
        // for item from that list.
        int index = image_pager.getCurrentItem();

        if (imgsUrl != null && imgsUrl.size() > 0 && (index >= 0 && index < imgsUrl.size())) {
            String imgUrl = imgsUrl.get(index);
            // The bitmap comes through the shared ImageLoader. Start, failure and cancel callbacks
            // do nothing, so a failed load gives the user no feedback.
            ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, final Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // Writing the file and triggering the media scan run off the main thread.
                        // Only the toast is posted back with runOnUiThread, because widgets must
                        // be touched on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final File saveFile = TCommUtil.savePhoto(loadedImage);
                                if (saveFile != null) {
                                    TCommUtil.scanPhotos(saveFile.getAbsolutePath(), NewsImageShowActivity.this);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null file from savePhoto means saving failed, and then
                                        // no message is shown.
                                        if (saveFile != null)
                                            Toast.makeText(NewsImageShowActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }).start();
                    }

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }


}
