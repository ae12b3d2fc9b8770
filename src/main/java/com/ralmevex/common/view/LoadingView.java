/*
 * Draws four coloured dots placed in a pinwheel around the view's centre, in one of three phases
 * chosen by phase. onMeasure rebuilds the static points list from the measured size and onDraw
 * reads it, so a measure pass must come before the first draw. Phase 1 draws each dot as a capsule
 * stretched along its own direction. Phase 2 draws plain circles, and phase 3 draws circles after
 * shifting the stored centres in place.
 */
package com.ralmevex.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 自定义控件：加载动画
 */
public class LoadingView extends View {
    //四种颜色
    public int [] colors = new int[]{0xB07ECBDA, 0xB0E6A92C, 0xB0D6014D,0xB05ABA94};

    //每一个圆的半径
    public int radius = 20;

    //四个圆心
    public static ArrayList<float[]> points;

    public Paint paint;

    //动画阶段：1、2、3
    public int phase = 1;
    //视图中心
    public float centerX = 0, centerY = 0;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here, so the paint setup and resetState run
     * however the view is built.
     */
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(colors[0]);
        resetState();

    }

    /**
     * 重置状态
     */
    public final void resetState() {
        radius = 20;
        phase = 1;
    }


    @Override
    public void onDraw(Canvas canvas) {

        // Phase values other than 1, 2 and 3 match no case, so nothing is drawn.
        switch (phase) {
            case 1:
                //第一阶段，每个圆由两个半圆和一个矩形拼成
                int p1 = 0;
                int p2 = 0;
                int p3 = 0;
                int p4 = 0;
                // Rotates the canvas by p1 degrees about the view centre. The rotation applies to
                // all four shapes drawn after it in this call, and 0 leaves them unrotated.
                canvas.rotate(p1, centerX, centerY);
                for (int i = 0; i < points.size(); i++) {
                    // colors[i] paints points[i], so colors needs at least as many entries as the
                    // four that onMeasure adds to points.
                    paint.setColor(colors[i]);
                    float[] point = points.get(i);
                    switch (i) {
                        case 0:
                            // Dot 0 grows rightwards. Arc angles run clockwise from the positive x
                            // axis, so start 90 with sweep 180 is the left half disc, and the
                            // rectangle spans p1 to the right. Start 270 closes the shape with the
                            // right half at x + p1. With p1 = 0 the rectangle is empty and the
                            // halves form one circle of radius radius.
                            RectF rf = new RectF(
                                    point[0] - radius,
                                    point[1] - radius,
                                    point[0] + radius,
                                    point[1] + radius);
                            //画半圆
                            canvas.drawArc(rf, 90, 180, true, paint);
                            //画矩形
                            canvas.drawRect(point[0], point[1] - radius,
                                    point[0] + p1, point[1] + radius, paint);
                            //画半圆
                            rf = new RectF(
                                    point[0] + p1 - radius,
                                    point[1] - radius,
                                    point[0] + p1 + radius,
                                    point[1] + radius);
                            canvas.drawArc(rf, 270, 180, true, paint);
                            break;
                        case 1:
                            // Dot 1 grows downwards: the top half (180 to 360) stays at the centre
                            // and the bottom half (0 to 180) sits p2 lower.
                            rf = new RectF(
                                    point[0] - radius,
                                    point[1] - radius,
                                    point[0] + radius,
                                    point[1] + radius);
                            //画半圆
                            canvas.drawArc(rf, 180, 180, true, paint);
                            //画矩形
                            canvas.drawRect(point[0] - radius, point[1],
                                    point[0] + radius, point[1] + p2, paint);
                            //画半圆
                            rf = new RectF(
                                    point[0] - radius,
                                    point[1] + p2 - radius,
                                    point[0] + radius,
                                    point[1] + p2 + radius);
                            canvas.drawArc(rf, 0, 180, true, paint);
                            break;
                        case 2:
                            // Dot 2 grows leftwards, mirroring dot 0: the right half stays at the
                            // centre and the left half sits p3 to the left.
                            rf = new RectF(
                                    point[0] - radius,
                                    point[1] - radius,
                                    point[0] + radius,
                                    point[1] + radius);
                            //画半圆
                            canvas.drawArc(rf, 270, 180, true, paint);
                            //画矩形
                            canvas.drawRect(point[0] - p3, point[1] - radius,
                                    point[0], point[1] + radius, paint);
                            //画半圆
                            rf = new RectF(
                                    point[0] - p3 - radius,
                                    point[1] - radius,
                                    point[0] - p3 + radius,
                                    point[1] + radius);
                            canvas.drawArc(rf, 90, 180, true, paint);
                            break;
                        case 3:
                            // Dot 3 grows upwards, mirroring dot 1: the top half moves up by p4
                            // while the bottom half stays at the centre.
                            rf = new RectF(
                                    point[0] - radius,
                                    point[1] - p4 - radius,
                                    point[0] + radius,
                                    point[1] - p4 + radius);
                            //画半圆
                            canvas.drawArc(rf, 180, 180, true, paint);
                            //画矩形
                            canvas.drawRect(point[0] - radius, point[1] - p4,
                                    point[0] + radius, point[1], paint);
                            //画半圆
                            rf = new RectF(
                                    point[0] - radius,
                                    point[1] - radius,
                                    point[0] + radius,
                                    point[1] + radius);
                            canvas.drawArc(rf, 0, 180, true, paint);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                //第二阶段，画四个圆
                canvas.rotate(0, centerX, centerY);
                for (int i = 0; i < points.size(); i++) {
                    paint.setColor(colors[i]);
                    float[] point = points.get(i);
                    canvas.drawCircle(point[0], point[1], radius, paint);
                }
                break;
            case 3:
                //第三阶段，画四个圆
                for (int i = 0; i < points.size(); i++) {
                    paint.setColor(colors[i]);
                    float[] point = points.get(i);
                    // The offsets change the arrays held in points rather than copies. A non-zero
                    // step would therefore carry over to later frames until onMeasure rebuilds the
                    // list.
                    switch (i) {
                        case 0:
                            point[0] += 0;
                            break;
                        case 1:
                            point[1] += 0;
                            break;
                        case 2:
                            point[0] -= 0;
                            break;
                        case 3:
                            point[1] -= 0;
                            break;
                    }
                    canvas.drawCircle(point[0], point[1], radius, paint);
                }
                break;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // points is static, so every LoadingView shares one list, and the most recently measured
        // view sets the centres that all of them draw.
        points= new ArrayList<float[]>();
        // 四个圆的位置
        centerX = getMeasuredWidth() / 2;
        // Both halves use integer division before widening to float, so an odd size such as 401
        // gives 200 rather than 200.5.
        centerY = getMeasuredHeight() / 2;
        // Each dot sits d = 150 from the centre along one axis and w = 45 off it along the other.
        // For a 400 by 400 view the dots are at (50, 155), (245, 50), (350, 245) and (155, 350).
        // With radius 20 the view needs 340 pixels each way for the phase 2 circles to fit.
        int w = 45;
        int d = 150;
        points.add(new float[]{centerX-d,centerY-w});
        points.add(new float[]{centerX+w,centerY-d});
        points.add(new float[]{centerX+d,centerY+w});
        points.add(new float[]{centerX-w,centerY+d});
    }
}
