/*
 * Draws a compass dial with a red needle pointing at `heading` degrees, where 0 is up and angles
 * grow clockwise. `mode` picks the look: 0 gives a translucent tint with a white disk and white
 * cross lines, and 1 gives a clear background with a black rim, a light grey disk and black cross
 * lines. `onDraw` reads `mode`, `active` and `heading` each time it runs, and the class itself
 * never calls `invalidate`.
 */
package app.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DrawImg extends View {

    int mode;
    int active = 0;
    int heading = 0;

    public DrawImg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = canvas.getHeight();
        int width = canvas.getWidth();
        int centerX = width/2;
        int centerY = height/2;
        // Keeps the dial 15 px inside the nearer edge; the inner disk drawn 2 px smaller leaves a
        // 2 px black rim in mode 1.
        int radius = Math.min(centerX, centerY)-15;

        Paint paint= new Paint();
        Paint paint2 = new Paint();

        if (mode == 0) {
            paint2.setColor(Color.argb(120, 180, 180, 120));
        }
        else if(mode==1){
            paint2.setColor(Color.TRANSPARENT);
        }

        paint.setColor(Color.WHITE);
        canvas.drawPaint(paint);
        canvas.drawPaint(paint2);

        // While `active` is 0 or negative only the background fill is drawn.
        if(this.active>0) {
            if(mode==1) {
                paint.setColor(Color.BLACK);
                canvas.drawCircle(centerX, centerY, radius, paint);

                paint.setColor((Color.argb(255, 225, 225, 225)));
                canvas.drawCircle(centerX, centerY, Math.min(centerX, centerY) - 17, paint);
            }
            else{
                // In mode 0 `paint` is still white here, so the translucent `paint2` disk tints
                // the white one except for its 2 px outer edge.
                canvas.drawCircle(centerX, centerY, radius, paint);
                canvas.drawCircle(centerX, centerY, Math.min(centerX, centerY) - 17, paint2);
            }


            if(mode==0)
                paint.setColor(Color.WHITE);
            else if(mode==1)
                paint.setColor(Color.BLACK);

            paint.setStrokeWidth(2);
            canvas.drawLine(centerX - radius, centerY, centerX + radius, centerY, paint);
            canvas.drawLine(centerX, centerY - radius, centerX, centerY + radius, paint);

            paint.setTextSize(30);
            // Only the west and east ends are labelled, placed just left of and just right of the
            // horizontal line.
            canvas.drawText("W", centerX - radius - 35, centerY - 5, paint);
            canvas.drawText("E", centerX + radius + 10, centerY - 5, paint);

            int X = 0;
            int Y = 0;

            // Each quadrant branch reduces to X = cx + r·sin(h), Y = cy − r·cos(h); e.g. heading
            // 135 takes the second branch with 45°, giving X ≈ cx + 0.707r, Y ≈ cy + 0.707r, the
            // lower right. Headings outside 0 to 359 match no branch and leave X and Y at 0.
            if (heading >= 0 && heading <= 90) {
                X = centerX + (int) (radius * Math.sin(((heading / 360.0) * Math.PI * 2)));
                Y = centerY - (int) (radius * Math.cos((heading / 360.0) * Math.PI * 2));
            }

            if (heading > 90 && heading <= 180) {
                X = centerX + (int) (radius * Math.cos(((heading - 90) / 360.0) * Math.PI * 2));
                Y = centerY + (int) (radius * Math.sin(((heading - 90) / 360.0) * Math.PI * 2));
            }

            if (heading > 180 && heading < 270) {
                X = centerX - (int) (radius * Math.sin(((heading - 180) / 360.0) * Math.PI * 2));
                Y = centerY + (int) (radius * Math.cos(((heading - 180) / 360.0) * Math.PI * 2));
            }

            if (heading >= 270 && heading < 360) {
                X = centerX - (int) (radius * Math.sin((360 - heading) / 360.0 * Math.PI * 2));
                Y = centerY - (int) (radius * Math.cos((360 - heading) / 360.0 * Math.PI * 2));
            }

            paint.setColor(Color.RED);
            paint.setStrokeWidth(3);

            canvas.drawLine(centerX, centerY, X, Y, paint);
            canvas.drawCircle(X, Y, 12, paint);
        }
    }
}
