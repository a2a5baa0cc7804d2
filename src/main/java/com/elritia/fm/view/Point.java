/*
 * Holds one dot's position, its midpoint toward the centre, its angle and its index.
 */
package com.elritia.fm.view;

public class Point {

    static final String TAG = "Point";

    float x;
    float y;
    public int flag;

    // 每个点的中点的X,Y坐标
    float x_c;
    float y_c;

    // 每个点的起始角度
    float angle;
    boolean isCheck;

}
