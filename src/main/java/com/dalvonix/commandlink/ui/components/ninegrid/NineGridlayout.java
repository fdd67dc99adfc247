/*
 * Lays out up to nine square image tiles in a grid of at most three by three, sized from the
 * screen width. setImagesData is the entry point: it picks the rows and columns, replaces every
 * child with a new view from generateImageView, and then sizes and places the children itself in
 * layoutChildrenView. Subclasses override generateImageView to change what a tap does, and the
 * base version sends add-tile results to the callback given through setOnHanlderResultCallback.
 */
package com.dalvonix.commandlink.ui.components.ninegrid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.GalleryFinal;

import com.dalvonix.EmpApplication;
import com.dalvonix.commandlink.message.DisplayImageActivity;
import com.dalvonix.commandlink.utils.ScreenTools;

import java.util.List;

public class NineGridlayout extends ViewGroup {
    /**
     * Pixel width available to the grid: the screen width less 80dp, set only by the attribute
     * constructor.
     */
    private int totalWidth;
    /*列数*/
    private int columns;
    /*行数*/
    private int rows;
    /* 每张图片之间的间隔*/
    private int gap = 5;
    /*存储图片的list集合*/
    private List listData;
    GalleryFinal.OnHanlderResultCallback onHanlderResultCallback;

    public GalleryFinal.OnHanlderResultCallback getOnHanlderResultCallback() {
        return onHanlderResultCallback;
    }

    public void setOnHanlderResultCallback(GalleryFinal.OnHanlderResultCallback onHanlderResultCallback) {
        this.onHanlderResultCallback = onHanlderResultCallback;
    }

    public NineGridlayout(Context context) {
        super(context);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScreenTools screenTools = ScreenTools.instance(getContext());
        totalWidth = screenTools.getScreenWidth();
        totalWidth -= screenTools.dip2px(80);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Children are placed by layoutChildrenView calling layout on each one, not here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    private void layoutChildrenView() {
        int childrenCount = listData.size();
        // The tile side is always a third of the width after two gaps, whatever the column count:
        // with totalWidth 1000 and gap 5, (1000 - 10) / 3 = 330.
        int singleWidth = (totalWidth - 2 * gap) / 3;
        int singleHeight = singleWidth;
        ViewGroup.LayoutParams parames = this.getLayoutParams();
        // Covers rows tiles plus the gaps between them; for two rows, 330 * 2 + 5 = 665. The
        // view's layout params must already exist, because they are read and changed here.
        parames.height = singleHeight * rows + (rows - 1) * gap;
        setLayoutParams(parames);
        for (int i = 0; i < childrenCount; i++) {
            CustomImageView childrenView = (CustomImageView) getChildAt(i);
            // Child i shows item i, which holds because setImagesData adds exactly one child per
            // item.
            Image image = (Image) listData.get(i);
            //为末尾的资源按钮设置图片
            if(image.getResourceId() > 0) {
                childrenView.setImageRes(image.getResourceId());
            } else {//其他的图片设置图片url
                childrenView.setImageUrl(image.getUrl());
            }

            int[] postion = findPosition(i);
            int left = (singleWidth + gap) * postion[1];
            int top = (singleHeight + gap) * postion[0];
            int right = left + singleWidth;
            int bottom = top + singleHeight;
            childrenView.layout(left, top, right, bottom);
        }

    }

    /**
     * 根据索引计算图片所在的行和列
     *
     * @param i 索引
     * @return
     */
    private int[] findPosition(int i) {
        // Finds the cell whose row-major index is i; with 4 images there are 2 columns, so index 2
        // lands at row 1, column 0.
        int[] postion = new int[2];
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                if ((row * columns + column) == i) {
                    postion[0] = row;
                    postion[1] = column;
                    break;
                }
            }
        }
        return postion;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    /**
     * 根据图片的数目动态确定行列数和ImageView的数量，最多支持9宫格
     */
    public void setImagesData(List<Image> lists) {
        // A null or empty list leaves the current tiles unchanged.
        if (lists == null || lists.isEmpty()) {
            return;
        }

        //初始化布局
        generateChildrenLayout(lists.size());

        //根据图片的多少，确定ImageView(也就是格子-.-)的数目多少
        if (this.listData == null) {
            for (int i = 0; i < lists.size(); i++) {
                addView(generateImageView(), generateDefaultLayoutParams());
            }
        } else {
            // All old tiles are dropped and new ones are made on every call after the first.
            removeViews(0, getChildCount());
            int size = lists.size();
            for (int i = 0; i < size; i++) {
                addView(generateImageView(), generateDefaultLayoutParams());
            }
        }
        this.listData = lists;
        layoutChildrenView();
    }

    /**
     * From 1 to 3 images gives one row of that many, 4 gives two by two, 5 or 6 gives two by
     * three, and more gives three by three.
     */
    private void generateChildrenLayout(int length) {
        if (length <= 3) {
            rows = 1;
            columns = length;
        } else if (length <= 6) {
            rows = 2;
            columns = 3;
            if (length == 4) {
                columns = 2;
            }
        } else {
            rows = 3;
            columns = 3;
        }
    }

    /**
     * 创建多个ImageView格子
     */
    protected CustomImageView generateImageView() {
        CustomImageView imageView = new CustomImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomImageView imageView = (CustomImageView) v;
                // The add tile is the one with a resource id above zero; it opens the gallery with
                // request code 1001 and the app-wide function config.
                if (imageView.getResourceId() > 0) {
                    GalleryFinal.openGalleryMuti(1001, EmpApplication.getInstance().getFunctionConfig(), onHanlderResultCallback);
                } else {
                    Intent intent = new Intent(getContext(), DisplayImageActivity.class);
                    intent.putExtra( "imgUrl",imageView.getUrl());
                    getContext().startActivity(intent);
                }

            }
        });
        imageView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        return imageView;
    }

}
