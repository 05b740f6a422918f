package com.belrevex.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A red dot over a target view: the target is wrapped in a frame that also holds the dot. */
public class BadgeView extends TextView {
    private final FrameLayout container;

    public BadgeView(Context context, View target) {
        super(context);
        int size = (int) (10 * context.getResources().getDisplayMetrics().density);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        setBackground(dot);
        container = new FrameLayout(context);
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        parent.addView(container, index, params);
        container.addView(target);
        container.addView(this, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        setVisibility(View.INVISIBLE);
    }

    /** Shows or hides the target together with its dot. */
    public void setVisibilityParent(int visibility) {
        container.setVisibility(visibility);
    }
}
