/*
 * Signature pad view: touches build a Path that onDraw paints live on top of an off-screen bitmap,
 * and each stroke is copied into that bitmap when the finger lifts. The bitmap starts at 10x10
 * with a white fill and is enlarged in onSizeChanged, carrying old ink over. A static flag,
 * readable through isSign, is set by any touch and cleared by init or clear.
 */
package com.jalvolia.zhengju.cloud.customer.sign.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TempSignatureView extends View {

    public Path getPath() {
        return path;
    }

    public Bitmap getCacheBitmap() {
        return cacheBitmap;
    }

    private  Paint paint;
    // Canvas上绘图不只是使用Canvas也需要Path.当绘制文字以外的图形是需要此对象
    private Path path;
    private  Canvas cacheCanvas;
    /**
     * A resize replaces this with a new, larger object, so a reference taken earlier from
     * getCacheBitmap does not receive later strokes.
     */
    private Bitmap cacheBitmap ;
    /**
     * Last touch point, used as the control point of the next quadratic segment.
     */
    private float cur_x,cur_y;

    public TempSignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);

        /**
         *
         * Path.reset : 清除当前path对应的所有点，此方法不改变FillType类型
         * Path.rewind : 清除当前path对应的所有点，此方法可能将FillType类型也重置为FillType.WINDING
         */
        path = new Path();
        //Bitmap.Config.ARGB_8888  使用32位代表一个像素，这样一个简易的画板就实现了
        cacheBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // 指定位图璧布，绘图环境
        cacheCanvas = new Canvas(cacheBitmap);
        cacheCanvas.drawColor(Color.WHITE);

        mIsSign = false;
    }

    /**
     * 清除画板
     */

    public void clear() {
        if (cacheCanvas != null) {
            paint.setColor(Color.BLACK);
            cacheCanvas.drawColor(Color.WHITE);
            invalidate();
            mIsSign = false;
        }
    }



    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is drawn first and the open stroke over it, so the stroke shows while the
        // finger is still down.
        canvas.drawBitmap(cacheBitmap, 0, 0, null);
        canvas.drawPath(path, paint);
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // 处理再高度或者宽度上的放大逻辑
        int curW = cacheBitmap != null ? cacheBitmap.getWidth() : 0;
        int curH = cacheBitmap != null ? cacheBitmap.getHeight() : 0;
        // The bitmap only grows: a 10x10 bitmap and a 400x300 view give 400x300, and a later
        // 200x300 size returns here and keeps the larger bitmap.
        if (curW >= w && curH >= h) {
            return;
        }
        if (curW < w)
            curW = w;
        if (curH < h)
            curH = h;
        Bitmap newBitmap = Bitmap.createBitmap(curW, curH,
                Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas();
        newCanvas.setBitmap(newBitmap);
        newCanvas.drawColor(Color.WHITE);
        if (cacheBitmap != null) {
            // Old ink is copied at the origin, so strokes survive the resize.
            newCanvas.drawBitmap(cacheBitmap, 0, 0, null);
        }

        this.cacheBitmap = newBitmap;
        this.cacheCanvas = newCanvas;
    }


    /**
     * Static, so all instances share it: a touch on any pad sets it, and init or clear on any pad
     * resets it.
     */
    public static boolean mIsSign;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        mIsSign = true;

        // 将事件映射为触摸点
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 设定移动其实点
                cur_x = x;
                cur_y = y;
                // 点下时调用
                path.moveTo(cur_x, cur_y);
                break;
            case MotionEvent.ACTION_MOVE:
                // The control point equals the path's current point, so each segment draws as a
                // straight line from the last sample to this one.
                path.quadTo(cur_x, cur_y, x, y);
                cur_x = x;
                cur_y = y;
                break;
            // On lift the stroke is drawn into the cached bitmap and the path is reset, so onDraw
            // no longer draws it twice and the next stroke starts empty.
            case MotionEvent.ACTION_UP:
                // 点上之后绘制出一个线段
                cacheCanvas.drawPath(path, paint);
                //重置，画下一笔的时候不会画上一笔的东西
                path.reset();
                break;
        }
        invalidate();
        // 返回true表示消费该事件，后续事件继续交给此View处理
        return true;
    }

    public static boolean isSign(){
        return mIsSign;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // On ACTION_DOWN the parent is told not to intercept, so a scrolling container does not
        // take the MOVE events of a stroke.
        if (action == MotionEvent.ACTION_DOWN) {
            // 告诉父view不要拦截后续的触摸事件
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }

}
