package com.jalsafen.parentalcontrol.Libraries.customswitch.purpletoggle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalsafen.parentalcontrol.Libraries.customswitch.purpletoggle.listener.PurpleToggleListener;

/**
 * A rounded on/off switch with an ON/OFF label. A click flips it and tells the listener the new
 * state; setOn only changes what is shown.
 */
public class PurpleLabeledSwitch extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PurpleToggleListener listener;
    private boolean on;
    private int colorOn = Color.rgb(103, 58, 183);

    public PurpleLabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOn(boolean on) {
        this.on = on;
        invalidate();
    }

    public void setColorOn(int colorOn) {
        this.colorOn = colorOn;
        invalidate();
    }

    public void setOnToggledListener(PurpleToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        setOn(!on);
        super.performClick();
        if (listener != null) listener.onToggled(this, on);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        paint.setColor(on ? colorOn : Color.LTGRAY);
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(on ? w - r : r, r, r * 0.8f, paint);
        paint.setTextSize(h * 0.4f);
        canvas.drawText(on ? "ON" : "OFF", on ? (w - r) / 2 : (w + r) / 2, r + h * 0.14f, paint);
    }
}
