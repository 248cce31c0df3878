// Stand-in for the AutoLabelUI library (no registry here serves it): labels side by side, wrapping
// to a new row when the width runs out.
package com.dpizarro.autolabel.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AutoLabelUI extends ViewGroup {
    private static final int GAP = 8;
    private AutoLabelUISettings settings = new AutoLabelUISettings.Builder().withMaxLabels(Integer.MAX_VALUE).build();
    private OnLabelClickListener listener;

    public interface OnLabelClickListener {
        void onClickLabel(View view);
    }

    public AutoLabelUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSettings(AutoLabelUISettings settings) {
        this.settings = settings;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.listener = listener;
    }

    /** Adds a label unless the settings' maximum is reached. */
    public boolean addLabel(String text) {
        if (getChildCount() >= settings.maxLabels) return false;
        final Label label = new Label(getContext(), text, settings);
        if (settings.labelsClickables) label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onClickLabel(label);
            }
        });
        addView(label);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int max = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : width - getPaddingLeft() - getPaddingRight();
        int x = 0, rowHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            if (x > 0 && x + child.getMeasuredWidth() > max) {
                height += rowHeight + GAP;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + GAP;
            widest = Math.max(widest, x - GAP);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int max = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > max) {
                x = getPaddingLeft();
                y += rowHeight + GAP;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + GAP;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
