/*
 * Ripple driven only by redraws: wave() sets mRunning and invalidates, and each onDraw adds a ring
 * start time when none exists or the newest is INTERVAL ms old, draws every ring from its age,
 * drops it at DURATION and asks for another frame while rings remain. mStartTimes is ordered
 * oldest first, so its last entry is the newest ring.
 */
package com.lornedex.nfcrw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 读卡时的水波纹：圆从 mRadiusMin 扩散到 mRadiusMax 并逐渐变淡，显示期间一圈接一圈。
 */
public class WaveView extends View {
    private static final long DURATION = 2000;
    private static final long INTERVAL = 500;

    /**
     * Both radii are public and start at 0, so a caller must set them before wave(); with both at
     * 0 every ring has radius 0.
     */
    public float mRadiusMin = 0f;
    public float mRadiusMax = 0f;
    private int mBgColor = Color.BLUE;
    private boolean mRunning;
    private final List<Long> mStartTimes = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMBgColor() {
        return mBgColor;
    }

    public void setMBgColor(int color) {
        mBgColor = color;
    }

    public void wave() {
        mRunning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        // With INTERVAL 500 and DURATION 2000, rings start at 0, 500, 1000 and 1500 ms, and at
        // 2000 the first expires as a new one starts, so at most four are drawn together.
        if (mRunning && (mStartTimes.isEmpty() || now - mStartTimes.get(mStartTimes.size() - 1) >= INTERVAL)) {
            mStartTimes.add(now);
        }
        Iterator<Long> it = mStartTimes.iterator();
        while (it.hasNext()) {
            // A ring 500 ms old has progress 0.25, giving alpha 191 and a radius a quarter of the
            // way from mRadiusMin to mRadiusMax.
            float progress = (now - it.next()) / (float) DURATION;
            if (progress >= 1f) {
                it.remove();
                continue;
            }
            mPaint.setColor(mBgColor);
            mPaint.setAlpha((int) (255 * (1f - progress)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
                    mRadiusMin + (mRadiusMax - mRadiusMin) * progress, mPaint);
        }
        if (!mStartTimes.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
