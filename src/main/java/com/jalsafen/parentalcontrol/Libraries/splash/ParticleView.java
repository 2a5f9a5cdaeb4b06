/*
 * The constructor stores 60 random start points as fractions of the size. startAnim runs progress
 * from 0 to 1 over 1500 ms and redraws on each step, and onDraw moves each particle in a straight
 * line from its start point to its own slot on the ring. Before startAnim, progress is 0, so the
 * particles sit scattered.
 */
package com.jalsafen.parentalcontrol.Libraries.splash;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Splash animation: particles start scattered and gather into a ring at the centre.
 */
public class ParticleView extends View {
    private static final int COUNT = 60;
    /**
     * Fractions in 0..1 are scaled by the size at draw time, so a size change moves the particles
     * with it.
     */
    private final float[] startX = new float[COUNT], startY = new float[COUNT];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public ParticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        Random random = new Random();
        for (int i = 0; i < COUNT; i++) {
            startX[i] = random.nextFloat();
            startY[i] = random.nextFloat();
        }
    }

    public void startAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring radius is a quarter of the shorter side: 800 by 1200 gives 200.
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 4;
        for (int i = 0; i < COUNT; i++) {
            // Slots are evenly spaced, 6 degrees apart for 60 particles.
            double angle = 2 * Math.PI * i / COUNT;
            float endX = w / 2 + (float) Math.cos(angle) * r, endY = h / 2 + (float) Math.sin(angle) * r;
            // A linear blend: at progress 0.5 a particle is halfway between its start and its
            // slot; each dot has a radius of 4 px.
            canvas.drawCircle(startX[i] * w + (endX - startX[i] * w) * progress,
                    startY[i] * h + (endY - startY[i] * h) * progress, 4, paint);
        }
    }
}
