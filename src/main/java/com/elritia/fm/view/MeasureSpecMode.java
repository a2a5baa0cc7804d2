/*
 * Wraps the three `View.MeasureSpec` modes as enum constants, each holding the platform int value.
 * `getMode` maps a packed measure spec back to its constant.
 */
package com.elritia.fm.view;

import android.view.View;

/**
 * 测量模式
 */
public enum MeasureSpecMode {

    /**
     * 布局不能超过MeasureSpec.getSize()表示的size
     */
    AT_MOST(View.MeasureSpec.AT_MOST),

    /**
     * 布局大小确定
     */
    EXACTLY(View.MeasureSpec.EXACTLY),

    /**
     * 布局无约束
     */
    UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

    private final int mModeValue;

    private MeasureSpecMode(int modeValue) {
        mModeValue = modeValue;
    }

    public int getModeValue() {
        return mModeValue;
    }

    /**
     * Pulls the mode bits from the spec and scans the constants in order; returns null if no
     * constant matches.
     */
    public static MeasureSpecMode getMode(int measureSpec) {
        int modeValue = View.MeasureSpec.getMode(measureSpec);
        for(MeasureSpecMode specMode : MeasureSpecMode.values()) {
            if(specMode.getModeValue() == modeValue) {
                return specMode;
            }
        }
        return null;
    }

}
