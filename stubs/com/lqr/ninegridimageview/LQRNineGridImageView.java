// Stands in for com.lqr.ninegridimageview.LQRNineGridImageView (LQRNineGridImageView library):
// a square grid of up to nine images (1 column for one image, 2 for up to four, else 3), each
// shown by the adapter.
package com.lqr.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import java.util.List;

public class LQRNineGridImageView<T> extends ViewGroup {
    private static final int MAX = 9;
    private final int gap;
    private LQRNineGridImageViewAdapter<T> adapter;

    public LQRNineGridImageView(Context context) {
        this(context, null);
    }

    public LQRNineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = Math.round(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(LQRNineGridImageViewAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setImagesData(List<T> data) {
        int count = data == null ? 0 : Math.min(data.size(), MAX);
        while (getChildCount() > count) removeViewAt(getChildCount() - 1);
        while (getChildCount() < count) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image);
        }
        if (adapter != null) {
            for (int i = 0; i < count; i++) {
                adapter.onDisplayImage(getContext(), (ImageView) getChildAt(i), data.get(i));
            }
        }
        requestLayout();
    }

    private int columns() {
        int n = getChildCount();
        return n <= 1 ? 1 : n <= 4 ? 2 : 3;
    }

    private int cell(int width) {
        int columns = columns();
        return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - gap * (columns - 1)) / columns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(heightMeasureSpec);
        }
        int cell = cell(width);
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(spec, spec);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        int rows = (getChildCount() + columns - 1) / Math.max(columns, 1);
        int cell = cell(r - l);
        // Rows are centred vertically in the square.
        int top = getPaddingTop() + Math.max(0, (b - t - getPaddingTop() - getPaddingBottom()
                - rows * cell - (rows - 1) * gap) / 2);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = getPaddingLeft() + (i % columns) * (cell + gap);
            int y = top + (i / columns) * (cell + gap);
            child.layout(x, y, x + cell, y + cell);
        }
    }
}
