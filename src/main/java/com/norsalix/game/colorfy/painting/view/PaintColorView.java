/*
 * Rebuilds the swatch on every onDraw from the bound Tool's color, active and complete state,
 * using fixed dp offsets. No drawing state is kept between frames. setPen moves the show and
 * color-complete listener registrations from the previous pen to the new one, so only the bound
 * pen's events reach refresh. refresh redraws and swaps the focused background. setPen must be
 * called before the first draw, because onDraw and refresh dereference pen with no null check.
 */
package com.norsalix.game.colorfy.painting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bongolight.pixelcoloring.R;
import com.ihs.commons.log.ReportLogger;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.painting.tool.Tool;

/**
 * Draws a pen icon for a Tool. A color of 0 draws only the eraser bitmap. Any other color draws
 * the handle, the middle bitmap and the body in that color, then either the pen number or a check
 * mark. It repaints whenever the pen reports show or color complete.
 */
public class PaintColorView extends View implements Tool.ColorCompleteListener, Tool.ShowListener {
    private Bitmap middleBitmap;     // 笔头中间图
    /**
     * The outer rect is filled with bodyPaint and the inner one, inset 2dp on the left and top,
     * with fillPaint. Both get the pen color, so the visible 2dp border comes only from
     * bodyPaint's forced full alpha against a translucent pen color.
     */
    private RectF handleRect = new RectF();       //手柄
    private RectF handleInnerRect = new RectF();       //手柄
    private Rect middleSrcRect = new Rect();    // 中间图片Rect
    private RectF middleDstRect = new RectF();  // 中间图片绘制的位置

    private Paint middlePaint = new Paint();

    /**
     * Same outer/inner scheme as the handle: the inner rect is inset 2dp on the left and top and
     * shares the right and bottom edges.
     */
    private RectF bodyRect = new RectF();         //笔身
    private RectF bodyInnerRect = new RectF();    //笔身

    /**
     * Its color is reset in each onDraw with alpha forced to 255, while fillPaint keeps the pen
     * color's own alpha.
     */
    private Paint bodyPaint = new Paint();         //笔身
    private Paint fillPaint = new Paint();  //填充
    private Paint textPaint = new Paint();  //绘制数字的画笔

    /**
     * Translation of (16dp, 30dp) set once in initData; it places the top-left corner of the check
     * bitmap.
     */
    private Matrix matrix = new Matrix();       //绘制完成的图片的matrix

    private Tool pen;

    public PaintColorView(Context context) {
        super(context);
        initData();
    }

    public PaintColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public PaintColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    /**
     * Order matters: each draw covers the previous one, so the inner handle covers the outer
     * handle, the middle bitmap goes over the handle, and the body comes last.
     */
    private void drawPen(Canvas canvas) {
        //绘制画笔头部
        handleRect.set(CommonUtils.dpToPx(13f), CommonUtils.dpToPx(3f), CommonUtils.dpToPx(32f), CommonUtils.dpToPx(8f));
        handleInnerRect.set(CommonUtils.dpToPx(15f), CommonUtils.dpToPx(5f), CommonUtils.dpToPx(32f), CommonUtils.dpToPx(8f));
        canvas.drawRect(handleRect, bodyPaint);
        canvas.drawRect(handleInnerRect, fillPaint);

        // Stretches the full source bitmap into the 29dp by 11dp box from (8,8) to (37,19) dp.
        canvas.drawBitmap(middleBitmap, middleSrcRect, middleDstRect, middlePaint);

        bodyRect.set(CommonUtils.dpToPx(5f), CommonUtils.dpToPx(19f), CommonUtils.dpToPx(39f), CommonUtils.dpToPx(canvas.getHeight()));
        bodyInnerRect.set(CommonUtils.dpToPx(7f), CommonUtils.dpToPx(21f), CommonUtils.dpToPx(39f), CommonUtils.dpToPx(canvas.getHeight()));

        canvas.drawRect(bodyRect, bodyPaint);
        canvas.drawRect(bodyInnerRect, fillPaint);
    }

    /**
     * Runs from every constructor. It decodes the middle and eraser bitmaps once and fixes the
     * rects that do not depend on canvas size.
     */
    private void initData() {
        ReportLogger.log("pentest", "PaintColorView initData");
        middleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_paint_middle);

        middleSrcRect.set(0, 0, middleBitmap.getWidth(), middleBitmap.getHeight());
        middleDstRect.set(CommonUtils.dpToPx(8f), CommonUtils.dpToPx(8f), CommonUtils.dpToPx(37f), CommonUtils.dpToPx(19f));

        matrix.setTranslate(CommonUtils.dpToPx(16f), CommonUtils.dpToPx(30f));

        eraserBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_draw_eraser);
        eraserFocusedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_draw_eraser_focused);
    }

    private void drawNumber(Canvas canvas) {
        // textPaint is centered, so 23dp is the horizontal middle of the number and 41dp is its
        // baseline.
        canvas.drawText(Integer.toString(pen.getNumber()), CommonUtils.dpToPx(23f), CommonUtils.dpToPx(41f), textPaint);
    }

    /**
     * Luma weights 0.299/0.587/0.114 on 0–255 channels, alpha ignored. Yellow (255,255,0) gives
     * luma 225.7 and darkness 0.115, so it counts as light. Blue (0,0,255) gives luma 29.1 and
     * darkness 0.886, so it counts as dark.
     */
    private boolean isLightColor(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.5;
    }

    private void refresh() {
        invalidate();
        // Active pens get the focused background; inactive ones get a transparent one.
        setBackgroundResource(pen.isActive() ? R.drawable.btn_paint_focused : android.R.color.transparent);
    }

    /**
     * Used only when the pen color is 0; the focused bitmap is drawn while the pen is active.
     */
    private Bitmap eraserBitmap;
    private Bitmap eraserFocusedBitmap;

    private void drawComplete(Canvas canvas) {
        // Decoded again on every call. The check is black on light colors and white on dark ones,
        // the same rule as the number's text color.
        completeBitmap = BitmapFactory.decodeResource(getResources(), isLightColor(pen.getColor()) ? R.drawable.btn_paint_complete_black : R.drawable.btn_paint_complete_white);

        canvas.drawBitmap(completeBitmap, this.matrix, fillPaint);
    }

    private Rect eraserSrcRect = new Rect();
    private RectF eraserDstRect = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A color int of 0 is fully transparent black and marks the eraser. The eraser bitmap is
        // stretched over the whole view, and the method returns before any pen parts are drawn.
        if (pen.getColor() == 0) {
            eraserSrcRect.set(0, 0, eraserBitmap.getWidth(), eraserBitmap.getHeight()); // both eraser bitmaps are one size
            eraserDstRect.set(0, 0, getWidth(), getHeight());

            canvas.drawBitmap(pen.isActive() ? eraserFocusedBitmap : eraserBitmap, eraserSrcRect, eraserDstRect, fillPaint);
            return;
        }

        bodyPaint.setColor(pen.getColor());
        bodyPaint.setAlpha(255);

        ReportLogger.log("PaintColorView", "onDraw " + pen.getType());
        ReportLogger.log("PaintColorView", "onDraw color = " + pen.getColor());

        // 设置笔身颜色
        fillPaint.setColor(pen.getColor());

        // 设置绘制数字的画笔
        textPaint.setTextSize(CommonUtils.dpToPx(16f));
        // Black text on light fills, white on dark, decided by isLightColor.
        textPaint.setColor(isLightColor(pen.getColor()) ? Color.BLACK : Color.WHITE);
        textPaint.setTypeface(CommonUtils.getMouseTypeface());
        textPaint.setTextAlign(Paint.Align.CENTER);

        drawPen(canvas);

        // Shows either the check mark or the pen number, never both.
        if (pen.isComplete()) {
            drawComplete(canvas);
        } else {
            drawNumber(canvas);
        }
    }

    private Bitmap completeBitmap;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void onShow() {
        refresh();
    }

    @Override
    public void onColorComplete(int color) {
        refresh();
    }

    /**
     * pen must not be null: it is dereferenced right after assignment. The old pen's listeners are
     * set to null first, so it stops calling this view.
     */
    public final void setPen(Tool pen) {
        ReportLogger.log("pentest", "PaintColorView setPen");
        if (this.pen != null) {
            this.pen.setColorCompleteListener(null);
            this.pen.setShowListener(null);
        }
        this.pen = pen;
        this.pen.setColorCompleteListener(this);
        this.pen.setShowListener(this);
        // Applies the new pen's background and drawing right away instead of waiting for its next
        // event.
        refresh();
    }
}
