/*
 * Draws a six-cell password box and fills the first `count` cells with dots. `setPasswordShow`
 * stores the number of digits entered and triggers a redraw, and `onDraw` paints the grey outline,
 * the five dividers and then the dark dots.
 */
package pay.winner.cn.payaslibrary.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Description: 支付密码框,6 个格子,已输入的位数显示为圆点
 */
public class PawFrame extends View {
    private static final int LENGTH = 6;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The number of dots to draw; each value from 0 to LENGTH fills that many cells from the left.
     */
    private int count;

    public PawFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPasswordShow(int count) {
        this.count = count;
        // Schedules a redraw so that the new count shows on screen.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each cell gets an equal share of the width. With a width of 600 and a height of 80, a
        // cell is 100 wide, so dots are centred at x = 50, 150 and so on, at y = 40.
        float cell = getWidth() / (float) LENGTH, height = getHeight();
        paint.setColor(0xffbbbbbb);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // The outline is inset by 1 pixel because a 2-pixel stroke is centred on its path, and
        // this keeps the whole stroke inside the view's bounds.
        canvas.drawRect(1, 1, getWidth() - 1, height - 1, paint);
        // Starts at 1 so that only the five inner dividers are drawn; the outer edges come from
        // the rectangle.
        for (int i = 1; i < LENGTH; i++) {
            canvas.drawLine(cell * i, 0, cell * i, height, paint);
        }
        paint.setColor(0xff333333);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            // The dot radius is an eighth of the smaller of cell width and height, so with cells
            // of 100 by 80 the radius is 10, and the dot fits whether the box is wide or tall.
            canvas.drawCircle(cell * i + cell / 2, height / 2, Math.min(cell, height) / 8, paint);
        }
    }
}
