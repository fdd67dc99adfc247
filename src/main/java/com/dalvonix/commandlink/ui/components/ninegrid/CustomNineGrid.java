/*
 * Image-picker grid: keeps the user's chosen image files and shows them after an add tile, so a
 * tap either picks more pictures or opens one full screen. Picked photos go through
 * compressImgWithLuban, which compresses them one at a time, appends the results to selFiles and
 * then rebuilds the grid. Deletions come back from the viewer as a NineGridDeleteImageEvent and
 * are matched by file URL. Each constructor registers the view with EventBus so that getSelectRecv
 * receives those events, and initNineGrid must run once after construction to show the add tile.
 */
package com.dalvonix.commandlink.ui.components.ninegrid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 自定义九宫格
 */

public class CustomNineGrid extends NineGridlayout {
    Context context = null;
    /**
     * Compressed files in the order they were picked; every rebuild of the grid reads from this
     * list.
     */
    List<File> selFiles = new ArrayList<>();

    public CustomNineGrid(Context context) {
        super(context);
        this.context = context;
        EventBus.getDefault().register(this);
    }

    public CustomNineGrid(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    public void initNineGrid() {
        setImagesData(getImageListByFiles());
        setOnHanlderResultCallback(mCustomOnHanlderResultCallback);
    }

    /**
     * Returns the live field, not a copy, so changes by the caller appear on the next rebuild.
     */
    public List<File> getSelFiles() {
        return selFiles;
    }

    private String getFileUrl(File file) {
        return "file://" + file.getAbsolutePath();
    }

    /**
     * Index 0 is always the add tile, which is marked by a resource id and has no URL; the files
     * follow in selFiles order, so two files give three images.
     */
    private List<Image> getImageListByFiles() {
        List<Image> imageFiles = new ArrayList<>();
        Image tmpImage = new Image("", 250, 250);
        tmpImage.setResourceId(R.drawable.addcircleimg);
        imageFiles.add(tmpImage);
        for (File file : selFiles) {
            tmpImage = FileUtils.getImageInfo(file.getAbsolutePath());
            tmpImage.setUrl(getFileUrl(file));
            imageFiles.add(tmpImage);
        }
        return imageFiles;
    }

    /**
     * Passed to the gallery and checked again in the callback, so only picks from this grid are
     * compressed.
     */
    private final int REQUEST_CODE_GALLERY = 1001;
    private GalleryFinal.OnHanlderResultCallback mCustomOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null && reqeustCode == REQUEST_CODE_GALLERY) {
                compressImgWithLuban(resultList);
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
        }
    };

    @Override
    protected CustomImageView generateImageView() {

        CustomImageView imageView = new CustomImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomImageView imageView = (CustomImageView) v;
                if (imageView.getResourceId() > 0) { //点击了末尾的图片
                    // The picker limit is whatever is left of nine: with 3 files already chosen,
                    // at most 6 more can be picked.
                    FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
                    //总共最多只能选择9张图片
                    functionConfigBuilder.setMutiSelectMaxSize(9 - selFiles.size());
                    functionConfigBuilder.setEnableEdit(false);
                    functionConfigBuilder.setEnableCamera(true);
                    functionConfigBuilder.setEnablePreview(false);
                    GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfigBuilder.build(), mCustomOnHanlderResultCallback);
                } else {//点击了图片
                    // The viewer receives this tile's URL, and its delete action posts the same
                    // string back to getSelectRecv.
                    Intent intent = new Intent(context, NineGridDisplayImageActivity.class);
                    intent.putExtra("imgUrl", imageView.getUrl());
                    context.startActivity(intent);
                }
            }
        });
        imageView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        return imageView;

    }

    /**
     * 移除被删除的图片
     *
     * @param deleteImageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getSelectRecv(NineGridDeleteImageEvent deleteImageEvent) {
        //移除所有与被删除图片地址相同的文件
        //从后往前移除，避免删除时索引错位
        for (int i = selFiles.size() - 1; i >= 0; i--) {
            if (getFileUrl(selFiles.get(i)).equals(deleteImageEvent.getDeleteImageUrl())) {
                selFiles.remove(i);
            }
        }
        //重新设置图片资源，才能刷新图片
        setImagesData(getImageListByFiles());
    }

    /**
     * 用luban 进行图片压缩，压缩后重新绑定NineGrid数据
     *
     * @param resultList
     */
    public void compressImgWithLuban(List<PhotoInfo> resultList) {
        // Holds one compression task per photo, taken from the front, so photos are compressed one
        // at a time in the order they were picked.
        final LinkedList<Runnable> taskList = new LinkedList<>();
        // Binds to the calling thread's looper, so that thread must have one; every task and the
        // final rebuild run there.
        final Handler handler = new Handler();

        for (final PhotoInfo photoInfo : resultList) {
            taskList.add(new Runnable() {
                String path;
                Context context;
                // Copies the path and context into the task, so each queued task compresses its
                // own photo.
                Runnable init(String path, Context context) {
                    this.path = path;
                    this.context = context;
                    return this;
                }

                @Override
                public void run() {
                    //luban压缩照片
                    Luban.get(context).load(new File(path))
                            .putGear(Luban.THIRD_GEAR)
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File file) {
                                    // Each result is appended before the next task is posted,
                                    // which keeps the picked order; with three photos, the grid is
                                    // rebuilt only once, after the third finishes.
                                    selFiles.add(file);
                                    if (!taskList.isEmpty()) {
                                        handler.post(taskList.pop());
                                    } else {
                                        // Reached only when the queue is empty, so the grid
                                        // redraws once per batch and the view is made visible.
                                        setImagesData(getImageListByFiles());
                                        setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (!taskList.isEmpty()) {
                                        handler.post(taskList.pop());
                                    } else {
                                        setImagesData(getImageListByFiles());
                                        setVisibility(View.VISIBLE);
                                    }
                                }
                            }).launch();
                }
            }.init(photoInfo.getPhotoPath(), context));
        }

        // Starts the chain; every later task is posted from onSuccess or onError.
        handler.post(taskList.pop());
    }
}
