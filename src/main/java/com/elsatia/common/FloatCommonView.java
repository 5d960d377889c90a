/*
 * Draggable floating button laid over the activity's content frame. It follows the finger, snaps
 * to the nearer left or right edge on release, and treats a short, still touch as a click
 * forwarded to OnClick. The constructor inflates the layout, finds the content container and reads
 * the screen width. show and dismiss add or remove the view and use _isShowing to ignore repeated
 * calls. The touch listener stores the view and finger positions at ACTION_DOWN, and both move and
 * release measure from them.
 */
package com.elsatia.common;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elsatia.utils.ResourceUtil;

public class FloatCommonView {
    private View _view;
    private FrameLayout _container;
    /**
     * Keeps show and dismiss idempotent so the view is never added twice or removed when absent.
     */
    private boolean _isShowing;
    /**
     * The view position at ACTION_DOWN, the base that each move adds the finger offset to.
     */
    private float _originalViewX;
    private float _originalViewY;
    /**
     * Finger position at ACTION_DOWN, in raw screen coordinates.
     */
    private float _originalPtRawX;
    private float _originalPtRawY;
    /**
     * Captured once in the constructor and used to pick the snap edge on release.
     */
    private int _screenWidth;
    private long _lastTouchDownTime;

    private OnClick _click;

    public interface OnClick {
        void click();
    }

    public FloatCommonView(Activity activity, OnClick click) {
        _click = click;

        _view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "sdk_float_win"), null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // The left margin of 13 and bottom margin of 56 are raw pixels, not density-scaled units.
        layoutParams.setMargins(13, layoutParams.topMargin, layoutParams.rightMargin, 56);

        _view.setLayoutParams(layoutParams);

        try {
            // If the lookup throws, _container stays null and both show and dismiss return without
            // doing anything.
            _container = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        WindowManager wm = activity.getWindowManager();
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        _screenWidth = metric.widthPixels;

        addListener();
    }

    public void show() {
        if (_isShowing || _container == null) {
            return;
        }
        _isShowing = true;
        _container.addView(_view);
    }

    public void dismiss() {
        if (!_isShowing || _container == null) {
            return;
        }
        _isShowing = false;
        _container.removeView(_view);
    }

    private void addListener() {
        _view.setOnTouchListener((v, event) -> {

            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    Log.e("ACTION_DOWN", "down");
                    _originalViewX = _view.getX();
                    _originalViewY = _view.getY();
                    _originalPtRawX = event.getRawX();
                    _originalPtRawY = event.getRawY();
                    _lastTouchDownTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.e("ACTION_MOVE", "move");
                    // Raw screen coordinates are used because the view moves under the finger,
                    // which would shift view-relative ones. For example, down at (100, 200) with
                    // the view at (10, 50), then a move to (130, 180), gives a view position of
                    // (40, 30).
                    float dx = event.getRawX() - _originalPtRawX;
                    float dy = event.getRawY() - _originalPtRawY;
                    float newX = _originalViewX + dx;
                    float newY = _originalViewY + dy;
                    _view.setX(newX);
                    _view.setY(newY);
                    break;
                case MotionEvent.ACTION_UP:
                    Log.e("ACTION_UP", "up");
                    // snap to the nearer horizontal edge
                    int middleX = _screenWidth / 2;
                    // The view's left edge is compared with the middle. On a 1080-pixel screen the
                    // middle is 540, so x = 600 snaps to 1080 minus the view width, which is 960
                    // for a 120-pixel view.
                    if (_view.getX() < middleX) {
                        _view.setX(0);
                    } else {
                        _view.setX(_screenWidth - _view.getWidth());
                    }
                    // Re-adding puts the view last among the container's children, so it is drawn
                    // above them.
                    _container.removeView(_view);
                    _container.addView(_view);

                    // a short press that stays within the touch slop counts as a click
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    // It counts as a click only if released within the long-press timeout and
                    // moved less than the touch slop on both axes. For example, with a slop of 24,
                    // a 200 ms touch that drifted 10 pixels clicks, and one that drifted 30 does
                    // not.
                    if (System.currentTimeMillis() - _lastTouchDownTime < ViewConfiguration.getLongPressTimeout()
                            && Math.abs(event.getRawX() - _originalPtRawX) < slop
                            && Math.abs(event.getRawY() - _originalPtRawY) < slop) {
                        Log.e("ACTION_UP", "click");
                        v.performClick();
                    }
                    break;
                default:
                    break;
            }
            // Every event is consumed, so the view's click listener fires only through the
            // explicit performClick.
            return true;

        });

        // The click listener forwards taps to the OnClick given to the constructor.
        _view.setOnClickListener(view -> {
            Log.e("Click", "click");
            _click.click();
        });
    }
}
