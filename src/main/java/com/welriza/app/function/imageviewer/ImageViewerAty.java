/*
 * A full-screen pager activity for browsing a list of images. start puts the items and a starting
 * index into an intent. onCreate reads them back, builds one ImageViewerFrag per item and shows
 * them in a ViewPager, keeping currentIndex and the n/total label in step with the selected page.
 * Download asks for write-storage permission through PermissionX and, once it is granted, tells
 * the fragment at currentIndex to save its image; share takes that fragment's bitmap for the share
 * library. The fragment list is shared with the adapter and updated as pages are instantiated, so
 * lookups by index reach the fragment on screen.
 */
package com.welriza.app.function.imageviewer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;

import com.welriza.app.R;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.function.imageviewer.imageitem.BaseImageItem;
import com.welriza.app.function.share.ShareDialogHelper;
import com.welriza.app.function.share.ShareExecutor;
import com.welriza.app.widget.MultiPointerViewPager;
import com.welriza.app.widget.dialog.PermissionDialog;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerAty extends BaseActivity implements View.OnClickListener {

    private MultiPointerViewPager viewPager;//大图view
    private ImageView backButton;
    private TextView indexView;
    private ImageView downloadButton;
    private ImageView shareButton;

    /**
     * One fragment per image item, in the same order and indexed by page position. The adapter
     * reads from this list and writes restored fragments back into it.
     */
    private List<ImageViewerFrag> fragments = new ArrayList<ImageViewerFrag>();
    private List<BaseImageItem> imageItems;
    /**
     * Zero-based position of the page on screen. It comes from the intent and then changes with
     * each page selection; download and share both use it as the fragments index.
     */
    private int currentIndex;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Cached size of imageItems, used only for the position label.
     */
    private int imageCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        // readIntentExtras may finish the activity and leave imageItems null. The early return
        // then skips initViews, which iterates that list.
        readIntentExtras();
        if (imageItems == null) {
            return;
        }

        initViews();

    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Both extras are required. If either is missing, the activity finishes without showing
        // anything.
        if (!intent.hasExtra("imageItemList") || !intent.hasExtra("currentIndex")) {
            finish();
            return;
        }
        imageItems = intent.getParcelableArrayListExtra("imageItemList");
        currentIndex = intent.getIntExtra("currentIndex", 0);
        imageCount = imageItems.size();
    }
    private void initViews() {
        viewPager = findViewById(R.id.viewpager);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        backButton = findViewById(R.id.iv_back);
        indexView =  findViewById(R.id.tv_index);
        downloadButton =  findViewById(R.id.iv_download);
        downloadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // With one image or none, the label is hidden but keeps its space. Otherwise it shows the
        // one-based position; for example, index 2 of 5 shows 3/5.
        if (imageCount <= 1) {
            indexView.setVisibility(View.INVISIBLE);
        } else {
            indexView.setText((currentIndex + 1) + "/" + imageCount); //设置当前位置

        }
        // All fragments are built before the adapter is attached, so getCount and getItem see the
        // full list from the start.
        for (BaseImageItem item : imageItems) {
            fragments.add(ImageViewerFrag.newInstance(item));
        }
      pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The listener is added after setCurrentItem, so the first selection does not go through
        // onPageSelected; the label was already set above.
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE. Saving happens only in the result callback, and only when
     * every requested permission is granted.
     */
    private void requestStoragePermission() {
        PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        // Builds an explanation dialog whose negative button only dismisses it.
                        // When the denied list is not empty, the dialog gets the storage
                        // explanation text. It is then handed to PermissionX to show as the reason
                        // dialog.
                        PermissionDialog dialog = new PermissionDialog(activityContext, "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消")
                                .withPositiveText("好的")
                                 .withNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                        if (deniedList.size() != 0) {
                            dialog.withContent(getString(R.string.permission_storage_picture));
                        }
                        scope.showRequestReasonDialog(dialog);
                    }
                })
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                        // The same dialog layout serves permissions that can no longer be
                        // requested in-app. PermissionX shows it through
                        // showForwardToSettingsDialog, which forwards the user to the app's system
                        // settings.
                        PermissionDialog dialog = new PermissionDialog(activityContext, "权限申请", deniedList);
                        dialog.show();

                        dialog.withNegativeText("取消")
                                .withPositiveText("设置")
                                .withNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                    }
                                });
                        if (deniedList.size() != 0) {
                            dialog.withContent(getString(R.string.permission_storage_picture));
                        }
                        scope.showForwardToSettingsDialog(dialog);
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) {
                            // Saves from whichever page is current when the result arrives, not
                            // when the button was pressed.
                            fragments.get(currentIndex).saveImage();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK so it can finish share flows that return
        // through this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps currentIndex and the label in step as the user pages. The scroll callbacks are
     * intentionally empty.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {

            currentIndex = i;

            // For example, selecting page 0 of 4 shows 1/4.
            indexView.setText((currentIndex + 1) + "/" + imageCount); //设置当前位置

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };




    /**
     * 查看main Image图片
     */
    public static void start(Context context, List<BaseImageItem> imageItemList, int currentIndex) {
        // The list is cast to ArrayList to fit the parcelable-list extra, so callers must pass an
        // ArrayList; any other List type throws ClassCastException here.
        Intent intent = new Intent(context, ImageViewerAty.class);
        intent.putParcelableArrayListExtra("imageItemList", (ArrayList<? extends Parcelable>) imageItemList);
        intent.putExtra("currentIndex", currentIndex);
        context.startActivity(intent);
    }


    /**
     * ViewPager的适配器
     */
    public class ImagePagerAdapter extends FragmentPagerAdapter {
        /**
         * FragmentPagerAdapter keeps created fragments attached. The page count and the items come
         * straight from the shared fragments list.
         */
        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);

        }
        @Override
        public int getCount() {
            return fragments.size();
        }
        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // A restored fragment may be returned instead of the prebuilt one, so the list is kept
            // pointing at the fragment actually shown.
            fragments.set(position, (ImageViewerFrag) item);
            return item;
        }
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Dispatches by view id. Every path reports the click to the analytics tracker, and the
        // share path's early return reports it before leaving.
        int id = v.getId();
        if (id == R.id.iv_download) {
            requestStoragePermission();

        } else if (id == R.id.iv_share) {
            // Nothing is shared when the current page's bitmap has not loaded yet or has been
            // collected, because the fragment holds it only weakly.
            if (fragments.get(currentIndex).getBitmap() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            ShareDialogHelper.show(this, new ShareExecutor() {
                @Override
                public void share2(Activity activity, SHARE_MEDIA share_media, UMShareListener umShareListener) {
                    // The bitmap is read again at share time from whichever page is current then.
                    new ShareAction(activity).setPlatform(share_media).setCallback(umShareListener)
                        .withMedia(new UMImage(ImageViewerAty.this, fragments.get(currentIndex).getBitmap())).share();
                }
            });

        } else if (id == R.id.iv_back) {
            // The back icon behaves the same as the system back action.
            onBackPressed();

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
