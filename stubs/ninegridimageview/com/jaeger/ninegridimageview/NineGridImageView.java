// Stand-in for the nine-grid image library's view (com.jaeger.ninegridimageview.NineGridImageView, not
// served): shows up to nine images in square cells (one image alone, four as 2 x 2, otherwise three
// columns). The adapter makes and fills the cells; a tap goes to the adapter and to the click listener.
package com.jaeger.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NineGridImageView<T> extends ViewGroup {

    private static final int MAX_SIZE = 9;

    private final int gap;
    private NineGridImageViewAdapter<T> adapter;
    private ItemImageClickListener<T> itemImageClickListener;
    private List<T> imagesData;
    private final List<ImageView> imageViews = new ArrayList<>();
    private int columns = 1;
    private int rows = 0;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setItemImageClickListener(ItemImageClickListener<T> listener) {
        this.itemImageClickListener = listener;
    }

    /**
     * Shows the first nine items of the list; an empty or null list leaves no cells. The view's
     * visibility is left to the caller.
     */
    public void setImagesData(List<T> list) {
        removeAllViews();
        imageViews.clear();
        imagesData = list;
        if (list == null || list.isEmpty() || adapter == null) {
            rows = 0;
            requestLayout();
            return;
        }
        int count = Math.min(list.size(), MAX_SIZE);
        columns = count == 1 ? 1 : (count == 4 ? 2 : 3);
        rows = (count + columns - 1) / columns;
        for (int i = 0; i < count; i++) {
            ImageView iv = adapter.generateImageView(getContext());
            final int index = i;
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView tapped = (ImageView) v;
                    adapter.onItemImageClick(getContext(), tapped, index, imagesData);
                    if (itemImageClickListener != null) {
                        itemImageClickListener.onItemImageClick(getContext(), tapped, index, imagesData);
                    }
                }
            });
            imageViews.add(iv);
            addView(iv, generateDefaultLayoutParams());
            adapter.onDisplayImage(getContext(), iv, list.get(i));
        }
        requestLayout();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private int cellSize(int width) {
        // Cells are sized for three columns, so one or four images do not fill the whole row.
        return (width - gap * 2) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = 0;
        if (rows > 0 && width > 0) {
            int cell = cellSize(width);
            if (columns == 1) cell = cell * 2 + gap;
            int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            for (ImageView iv : imageViews) {
                iv.measure(spec, spec);
            }
            height = cell * rows + gap * (rows - 1);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < imageViews.size(); i++) {
            ImageView iv = imageViews.get(i);
            int cell = iv.getMeasuredWidth();
            int left = getPaddingLeft() + (i % columns) * (cell + gap);
            int top = getPaddingTop() + (i / columns) * (cell + gap);
            iv.layout(left, top, left + cell, top + cell);
        }
    }
}
