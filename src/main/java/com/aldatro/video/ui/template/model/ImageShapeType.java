/*
 * Int codes for image shapes, numbered 0 to 13 in declaration order; the constant names are used
 * as they stand.
 */
package com.aldatro.video.ui.template.model;

/**
 * 圆形，椭圆形等形状
 */
public @interface ImageShapeType {
    int RoundRect = 0;
    int Elliptic = 1;
    int Circle = 2;
    int Prismatic = 3;
    int Triangle = 4;
    int Line = 5;
    int Line2 = 6;
    int Line3 = 7;
    int Line4 = 8;
    int Line5 = 9;
    int Line6 = 10;
    int Line7 = 11;
    int Line8 = 12;
    int Rect = 13;

}
