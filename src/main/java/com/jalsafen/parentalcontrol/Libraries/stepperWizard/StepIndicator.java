/*
 * Divides the width into stepsCount equal cells and draws a dot at each centre, with a line back
 * to the previous dot; both setters redraw at once.
 */
package com.jalsafen.parentalcontrol.Libraries.stepperWizard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of step dots joined by a line; steps up to the current one are filled.
 */
public class StepIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int stepsCount = 1;
    private int currentStep;

    public StepIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    public void setStepsCount(int stepsCount) {
        this.stepsCount = stepsCount;
        invalidate();
    }

    public void setCurrentStepPosition(int currentStep) {
        this.currentStep = currentStep;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width 600 and 3 steps give cells of 200 and dots at 100, 300 and 500; with height 80 the
        // radius is min(200, 80) / 4 = 20.
        float step = (float) getWidth() / stepsCount, y = getHeight() / 2f, r = Math.min(step, getHeight()) / 4;
        for (int i = 0; i < stepsCount; i++) {
            float x = step * (i + 0.5f);
            // The test is inclusive, so with step 0 as current the first dot is filled.
            paint.setColor(i <= currentStep ? Color.rgb(0, 150, 136) : Color.LTGRAY);
            // The line from the previous dot takes this dot's colour and is drawn before the
            // circle, which covers its end.
            if (i > 0) canvas.drawLine(x - step, y, x, y, paint);
            canvas.drawCircle(x, y, r, paint);
        }
    }
}
