package com.jalsafen.parentalcontrol.Libraries.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Animated loading dots. The only indicator drawn is "BallPulseIndicator": three balls that
 * shrink and grow one after another while the view is attached.
 */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(750);
    private String indicator = "BallPulseIndicator";

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!"BallPulseIndicator".equals(indicator)) return;
        float r = Math.min(getWidth() / 6f, getHeight() / 2f), t = (float) animator.getAnimatedValue();
        for (int i = 0; i < 3; i++) {
            float scale = 0.6f + 0.4f * (float) Math.abs(Math.cos(Math.PI * (t - i / 3f)));
            canvas.drawCircle(getWidth() / 6f * (2 * i + 1), getHeight() / 2f, r * scale, paint);
        }
    }
}
