/*
 * Builds a full-window overlay. ShowcaseBuilder creates the view at once, its setters write
 * straight into it, and build adds it to the activity's decor view at full size and shows it.
 * onLayout and onDraw both ask ShowcaseTarget for the target's bounds relative to this overlay on
 * every pass, so after the target moves a call to prepare is enough to place the panel and the
 * hole again. hide only makes the overlay GONE and leaves it attached, while dismiss also detaches
 * it. The static flags are shared by every overlay in the process.
 */
package com.jalsafen.parentalcontrol.Libraries.showcase.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsafen.parentalcontrol.R;

/**
 * An overlay over the whole activity that dims everything but the target view and shows a title,
 * a text and Previous/Next/Close buttons. Button clicks go to the builder's listener, which tells
 * them apart by id. The text sits beside the target unless centred.
 */
public class ShowcaseDialog extends FrameLayout implements View.OnClickListener {
    /**
     * Static, so there is one value for every overlay: show and hide keep showing in step with
     * whichever overlay was last shown or hidden, and onTouchEvent reads hideOnTouch no matter
     * which overlay set it.
     */
    public static boolean isAlert, showcaseEnabled, active, showcaseActive, running, showing, hideOnTouch;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final boolean circle;
    private final View panel;
    private final TextView title, text;
    private final Button previous, next, close;
    private ShowcaseTarget target;
    private View.OnClickListener listener;
    private boolean blocksTouches, centerText;

    private ShowcaseDialog(Activity activity, boolean circle) {
        super(activity);
        this.circle = circle;
        inflate(activity, R.layout.showcase_dialog, this);
        // ViewGroups skip onDraw by default; without this the dim layer and its hole would never
        // be drawn.
        setWillNotDraw(false);
        // Black with alpha 0xCC, so the content still shows faintly through the dim layer.
        paint.setColor(0xCC000000);
        // Even-odd filling leaves unpainted any point covered by both the full rectangle and the
        // target shape, which turns the target shape into a hole.
        path.setFillType(Path.FillType.EVEN_ODD);
        panel = findViewById(R.id.showcase_panel);
        title = findViewById(R.id.showcase_title);
        text = findViewById(R.id.showcase_text);
        previous = findViewById(R.id.showcasePrevious_button);
        next = findViewById(R.id.showcaseNext_button);
        close = findViewById(R.id.showcaseClose_button);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    public static void setRunning(boolean running) {
        ShowcaseDialog.running = running;
    }

    public static void setShowing(boolean showing) {
        ShowcaseDialog.showing = showing;
    }

    public static void setHideOnTouch(boolean hideOnTouch) {
        ShowcaseDialog.hideOnTouch = hideOnTouch;
    }

    public static void setActive(boolean active) {
        ShowcaseDialog.active = active;
    }

    public void setContentTitle(CharSequence s) {
        title.setText(s);
    }

    public void setContentText(CharSequence s) {
        text.setText(s);
    }

    /**
     * The target is stored before prepare so the new layout and draw pass uses it; animate only
     * fades, it does not make a hidden overlay visible by itself.
     */
    public void setShowcaseTarget(ShowcaseTarget target, boolean show, boolean animate) {
        this.target = target;
        prepare();
        if (show) show();
        if (animate) start();
    }

    /**
     * Requests a relayout so onLayout runs again; when true, the panel stays where the layout XML
     * puts it.
     */
    public void setCenterTextADrawer(boolean centerText) {
        this.centerText = centerText;
        requestLayout();
    }

    public void setBlocksTouches(boolean blocksTouches) {
        this.blocksTouches = blocksTouches;
    }

    /**
     * Affects only the Next button: true hides it, false shows it.
     */
    public void setHiddenButton(boolean hidden) {
        next.setVisibility(hidden ? GONE : VISIBLE);
    }

    public void showPreviousButton() {
        previous.setVisibility(VISIBLE);
    }

    public void hidePreviousButton() {
        previous.setVisibility(GONE);
    }

    public void showNextButton() {
        next.setVisibility(VISIBLE);
    }

    public void hideNextButton() {
        next.setVisibility(GONE);
    }

    public void showCloseButton() {
        close.setVisibility(VISIBLE);
    }

    public void hideCloseButton() {
        close.setVisibility(GONE);
    }

    public void showButtons() {
        showPreviousButton();
        showNextButton();
        showCloseButton();
    }

    public void setCloseButton(String s, Drawable background) {
        close.setText(s);
        if (background != null) close.setBackground(background);
    }

    public void setButtonText(CharSequence s) {
        next.setText(s);
    }

    public void show() {
        setVisibility(VISIBLE);
        showing = true;
    }

    public void hide() {
        setVisibility(GONE);
        showing = false;
    }

    /** Re-reads the target's place on screen. */
    public void prepare() {
        requestLayout();
        invalidate();
    }

    /** Fades the overlay in. */
    public void start() {
        // Alpha is set to 0 first, so every call fades from fully transparent over 300 ms.
        setAlpha(0f);
        animate().alpha(1f).setDuration(300);
    }

    /**
     * hide runs first so the static showing flag is cleared; after a first dismiss getParent is
     * null, so a second call only hides.
     */
    public void dismiss() {
        hide();
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener from the builder, button clicks do nothing.
        if (listener != null) listener.onClick(v);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not taken by the buttons land here; with hideOnTouch set, any event, including
        // the first ACTION_DOWN, hides the overlay, and returning false lets the decor view offer
        // the touch to the content below.
        if (hideOnTouch) hide();
        return blocksTouches;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // With centred text or no target, the panel keeps the place the layout gave it.
        if (centerText || target == null) return;
        Rect r = target.getBounds(this);
        // Puts the panel below a target in the upper half and above one in the lower half: with
        // height 2000, a target at 300..400 has centre 350 < 1000, so y = 400; a target at
        // 1400..1500 with a 400 px panel gives y = 1000.
        int y = r.centerY() < getHeight() / 2 ? r.bottom : r.top - panel.getHeight();
        // Keeps the panel on screen: a 600 px panel above a target whose top is 200 gives y =
        // -400, which is raised to 0.
        y = Math.max(0, Math.min(y, getHeight() - panel.getHeight()));
        // Moves the panel only vertically; its left, right and height stay as measured.
        panel.layout(panel.getLeft(), y, panel.getRight(), y + panel.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on each draw, since the target's bounds are read again every time.
        path.reset();
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (target != null) {
            Rect r = target.getBounds(this);
            // The radius is half the longer side, so a 100 by 40 target gets a circle of radius 50
            // around its centre.
            if (circle) path.addCircle(r.exactCenterX(), r.exactCenterY(), Math.max(r.width(), r.height()) / 2f, Path.Direction.CW);
            else path.addRect(r.left, r.top, r.right, r.bottom, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }

    public static class ShowcaseBuilder {
        private final Activity activity;
        private final ShowcaseDialog dialog;

        /** {@code newStyle} highlights the target with a circle, otherwise with its rectangle. */
        public ShowcaseBuilder(Activity activity, boolean newStyle) {
            this.activity = activity;
            // The overlay exists from the start, so each setter writes straight into it and build
            // only attaches and shows it.
            dialog = new ShowcaseDialog(activity, newStyle);
        }

        public ShowcaseBuilder setTarget(ShowcaseTarget target) {
            // Unlike setShowcaseTarget, this does not call prepare; the first layout after build
            // reads the target.
            dialog.target = target;
            return this;
        }

        public ShowcaseBuilder setOnClickListener(View.OnClickListener listener) {
            dialog.listener = listener;
            return this;
        }

        public ShowcaseDialog build() {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(dialog, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            dialog.show();
            return dialog;
        }
    }
}
