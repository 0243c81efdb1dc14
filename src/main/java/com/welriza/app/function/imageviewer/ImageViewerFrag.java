/*
 * Shows one image item inside the viewer pager and can save it to the device gallery. newInstance
 * stores the item in the arguments. onViewCreated reads it back and calls the item's load with
 * this fragment as host, and the item then reports progress through the show callbacks. Bitmaps
 * are held only weakly and large images by local file path; saveImage writes out whichever of
 * these is present. Tapping on or outside the photo closes the whole viewer.
 */
package com.welriza.app.function.imageviewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseFragment;
import com.welriza.app.function.imageviewer.imageitem.BaseImageItem;
import com.welriza.app.function.imageviewer.imageitem.UrlFileImageItem;
import com.welriza.app.function.upload_avatar.AvatarImageResolver;
import com.welriza.app.util.ImageUtils;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * One pager page. It shows an item either as a bitmap in PhotoView or as a tiled
 * SubsamplingScaleImageView, with a progress bar while loading. The item drives loading through
 * load and reports back through ImageViewerHost.
 */
public class ImageViewerFrag extends BaseFragment implements ImageViewerHost {
    private static final int SCROLL_MODE = 2;
    private BaseImageItem imageItem;
    private PhotoView photoView;
    private SubsamplingScaleImageView largeImageView;
    private ProgressBar progressBar;
    /**
     * Set only by showLargeImage. When it is non-null, saveImage copies that file into the
     * gallery.
     */
    private String localPath;
    /**
     * A weak reference, so the decoded bitmap can be collected while this page lives. getBitmap
     * then returns null and saveImage skips the bitmap branch.
     */
    private WeakReference<Bitmap> bitmapRef;
    private TextView originButton; //查看原图的按钮
    /**
     * The item travels as a Parcelable in the arguments, so it survives fragment recreation and is
     * read back in onViewCreated.
     */
    public static ImageViewerFrag newInstance(BaseImageItem imageItem) {
        ImageViewerFrag frag = new ImageViewerFrag();
        Bundle bundle = new Bundle();
        bundle.putParcelable("imageItem", imageItem);
        frag.setArguments(bundle);
        return frag;
    }


    private void saveBitmapToGallery(Context context, Bitmap bitmap) throws Exception {
        // insertImage adds the bitmap to the gallery and returns its content URI as a string. That
        // URI is resolved to a file path, and a media scan broadcast for the file makes it
        // visible. Any exception along the way, including a null URI reaching Uri.parse, lands in
        // saveImage's catch block.
        String url = MediaStore.Images.Media.insertImage(getContext().getContentResolver(),bitmap,"","");
        String path = AvatarImageResolver.getPath(context, Uri.parse(url));
        Uri uri = Uri.fromFile(new File(path));
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }

    private void saveUrlToGallery(Context context,String url) throws Exception {
        // Inserts the file at url through ImageUtils, then follows the same steps as the bitmap
        // path: it resolves the returned URI to a real path and broadcasts a scan for it.
        String path = ImageUtils.insertImageFromPath(getContext().getContentResolver(),
                url,2,"","");
        String realPath = AvatarImageResolver.getPath(context, Uri.parse(path));

        Uri uri = Uri.fromFile(new File(realPath));
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }

    public Bitmap getBitmap() {
        return bitmapRef == null ? null : bitmapRef.get();
    }

    /**
     * The two branches are independent. A set localPath and a live bitmap are each saved, each
     * with its own toast for success or failure. With neither present, nothing is saved and no
     * toast appears.
     */
    public void saveImage() {
        if (localPath != null) {
            try {
                saveUrlToGallery(getContext(), localPath);
                App.getInstance().showToast("保存图片成功");
            } catch (Exception e) {
                e.printStackTrace();
                App.getInstance().showToast("保存图片失败");
            }
        }
        if (bitmapRef != null && bitmapRef.get() != null) {
            try {
                saveBitmapToGallery(getContext(), bitmapRef.get());
                App.getInstance().showToast("保存图片成功");
            } catch (Exception e) {
                e.printStackTrace();
                App.getInstance().showToast("保存图片失败");
            }
        }
    }

    @Override
    public Context context() {
        return getContext();
    }

    @Override
    public void showBitmap(Bitmap bitmap) {
        // Replaces any earlier bitmap in bitmapRef and swaps the progress bar and the large-image
        // view for the PhotoView.
        bitmapRef = new WeakReference<Bitmap>(bitmap);
        progressBar.setVisibility(View.GONE);
        photoView.setImageBitmap(bitmapRef.get());
        photoView.setVisibility(View.VISIBLE);
        largeImageView.setVisibility(View.GONE);
    }

    @Override
    public void showOriginalBitmap(Bitmap bitmap) {
        // Uses the same display steps as showBitmap, so the new bitmap replaces whatever bitmapRef
        // held before.
        bitmapRef = new WeakReference<Bitmap>(bitmap);
        progressBar.setVisibility(View.GONE);
        photoView.setImageBitmap(bitmapRef.get());
        photoView.setVisibility(View.VISIBLE);
        largeImageView.setVisibility(View.GONE);
    }

    @Override
    public void showLargeImage(String localPath) {
        // Keeps the path so saveImage can use it. The file is loaded as a file URI, so the view
        // decodes it from disk instead of holding a full bitmap.
        this.localPath = localPath;
        progressBar.setVisibility(View.GONE);
        photoView.setVisibility(View.GONE);
        largeImageView.setVisibility(View.VISIBLE);
        largeImageView.setImage(ImageSource.uri("file://" + localPath));
    }

    @Override
    public void showLoading() {
        // Hides both image views so that only the progress bar shows while the item loads.
        progressBar.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.GONE);
        largeImageView.setVisibility(View.GONE);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_image_viewer, container, false);

        originButton = contentView.findViewById(R.id.tv_see_origin);
        originButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Only UrlFileImageItem items that have a URL react to this button. For any other
                // item the tap does nothing except the tracking call.
                if (imageItem != null && imageItem.hasUrl()) {
                    if (imageItem instanceof UrlFileImageItem) {
                        ((UrlFileImageItem) imageItem).loadUrlBitmap(ImageViewerFrag.this);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        largeImageView = contentView.findViewById(R.id.image_large);
        photoView = (PhotoView) contentView.findViewById(R.id.image);
        //添加相关点击事件
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            // A single tap on the photo or outside it finishes the hosting activity, which closes
            // the whole viewer and not just this page.
            @Override
            public void onPhotoTap(ImageView imageView, float v, float v1) {
                getActivity().finish();
            }
        });
        photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
                getActivity().finish();
            }
        });
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        return contentView;
    }

    @Override
    public void onDestroy() {
        photoView = null;
        imageItem = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read here because load drives the show callbacks, which touch the views created in
        // onCreateView.
        imageItem = getArguments().getParcelable("imageItem");

        // Without an item, the page stays as inflated and nothing loads.
        if (imageItem == null) {
            return;
        }
        // The button for viewing the original is shown only when the item has a URL, which matches
        // the check in its click handler.
        if (imageItem.hasUrl()) {
            originButton.setVisibility(View.VISIBLE);
        } else {
            originButton.setVisibility(View.GONE);
        }
        imageItem.load(this);
    }
}
