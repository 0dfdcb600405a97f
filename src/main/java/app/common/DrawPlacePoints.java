/*
 * Plots two sets of points, each given as string Y/X coordinate pairs with labels, on a grid whose
 * cell size and five-digit axis labels are chosen from the points' spread, plus an optional route
 * polyline and, for any extra point whose label equals the FP_1 string, heading lines and range
 * circles. Callers fill the public fields and lists; on each `onDraw`, `refreshLists` first takes
 * copies, then the extra points are appended after the main ones and every coordinate is parsed
 * into a pixel offset from a rounded centre. After that the grid, the route, the red main points
 * and the blue extra points are drawn in that order. When `connectFirst` is 1 each extra point is
 * also joined to the first point and annotated with text from `RouteCalculator2`. An exception
 * inside the drawing try block is shown as a toast instead of being thrown.
 */
package app.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import caltaro.anote.MainActivity;
import caltaro.note_2s4.R;

public class DrawPlacePoints extends View {

    public Context context;
    /**
     * Route vertices, paired with `xCoords` by index; drawn only when there are at least two.
     */
    public ArrayList <String>yCoords;
    public ArrayList <String>xCoords;
    /**
     * Heading units per full turn; the heading line is drawn only when this is 60 or 64.
     */
    public int cycleLength;
    /**
     * Heading of the FP_1 point in `cycleLength` units, drawn only when 0 ≤ heading <
     * `cycleLength`.
     */
    public int heading;
    public int mode;
    /**
     * Half-angle in degrees of the yellow lines either side of the heading; used only when
     * strictly between 0 and 80.
     */
    public int angleOffset;
    public int connectFirst = 0;
    /**
     * Circle radius around the FP_1 point in coordinate units, turned into pixels through the grid
     * scale.
     */
    public int radius;
    public int secondRadius;
    /**
     * Main points, drawn red, read in parallel by index with `xValues` and `labels`. These three
     * and the extra lists must be non-null, since `refreshLists` clones them outside the exception
     * handler.
     */
    public ArrayList <String>yValues;
    public ArrayList <String>xValues;
    public ArrayList <String>labels;
    public ArrayList <String>extraXValues;
    public ArrayList <String>extraYValues;
    public ArrayList <String>extraLabels;

    public ArrayList <String>xCopy;
    public ArrayList <String>yCopy;
    public ArrayList <String>labelCopy;
    public ArrayList <String>extraXCopy;
    public ArrayList <String>extraYCopy;
    public ArrayList <String>extraLabelCopy;
    /**
     * Parsed, reduced coordinates for one draw: main points first, then extras, matching the order
     * of the copies.
     */
    public ArrayList <Integer> yPositions;
    public ArrayList <Integer> xPositions;


    public DrawPlacePoints(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        angleOffset = 0;
    }

    /**
     * Gives each working list a shallow clone of its source, so appending the extras later grows
     * only the copies and never the caller's lists; the position lists start empty on every draw.
     */
    void refreshLists(){
        yPositions = new ArrayList<Integer>();
        xPositions = new ArrayList<Integer>();
        xCopy = new ArrayList<String>();
        yCopy = new ArrayList<String>();
        labelCopy = new ArrayList<String>();
        extraXCopy = new ArrayList<String>();
        extraYCopy = new ArrayList<String>();
        extraLabelCopy = new ArrayList<String>();

        yPositions.clear();
        xPositions.clear();
        yCopy.clear();
        xCopy.clear();
        labelCopy.clear();
        extraYCopy.clear();
        extraXCopy.clear();
        extraLabelCopy.clear();

        yCopy= (ArrayList<String>)yValues.clone();
        xCopy= (ArrayList<String>)xValues.clone();
        labelCopy= (ArrayList<String>)labels.clone();
        extraYCopy= (ArrayList<String>)extraYValues.clone();
        extraXCopy= (ArrayList<String>)extraXValues.clone();
        extraLabelCopy=(ArrayList<String>)extraLabels.clone();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        refreshLists();
        try {
            double aspect, factor;
            int scale;
            int offset, xOffset;
            int yMin=0;
            int yMax=0;
            int xMin=0;
            int xMax=0;
            int minDistX;
            int minDistY;
            int listLength = 0;
            int xx,yy;
            int step, divisions, gridStep;
            int textsize = 35;
            Paint paint = new Paint();
            Paint paintText = new Paint();
            Paint paint2= new Paint();

            // Larger text when either screen dimension stored in `MainActivity` exceeds 2000 px.
            if (MainActivity.screenWidth>2000 || MainActivity.screenHeight>2000)
                textsize = 60;

            int width = canvas.getWidth();
            int height = canvas.getHeight();

            aspect = 1.0 * height / width;
            if (this.mode == 0) {
                paint.setColor(Color.argb(120, 180, 180, 120));
            }
            else if(this.mode==1)
                paint.setColor(Color.TRANSPARENT);

            canvas.drawPaint(paint);

            // With no points at all only the background is drawn; if just the main list is empty,
            // index 0 below refers to the first extra point.
            if (yCopy.size()==0 && extraYCopy.size()==0)
                return;

            // Marks where the appended extras begin in the copies and position lists.
            listLength= yCopy.size();

            if(!extraYCopy.isEmpty()) {
                for(int i=0;i<extraYCopy.size();i++){
                    yCopy.add(extraYCopy.get(i));
                    xCopy.add(extraXCopy.get(i));
                    labelCopy.add(extraLabelCopy.get(i));
                }
            }

            // Blank entries count as 0, and other entries keep only their low digits (Y modulo
            // 10,000,000, X modulo 1,000,000), so Y "12345678" becomes 2345678 and X "1234567"
            // becomes 234567. A non-numeric entry throws and the draw ends with a toast.
            for(int i=0;i< yCopy.size();i++) {
                if (yCopy.get(i).trim().length() < 1)
                    yy = 0;
                else
                    yy = Integer.parseInt(yCopy.get(i).trim()) % 10000000;

                yPositions.add(yy);
                if(i==0) {
                    yMax = yy;
                    yMin = yMax;
                }
                    if (yy < yMin) yMin = yy;
                    if (yy > yMax) yMax = yy;

                if (xCopy.get(i).trim().length() < 1)
                    xx = 0;
                else
                    xx = Integer.parseInt(xCopy.get(i).trim()) % 1000000;

                xPositions.add(xx);

                if(i==0) {
                    xMax = xx;
                    xMin = xMax;
                }
                    if (xx < xMin) xMin = xx;
                    if (xx > xMax) xMax = xx;
            }

            int yDiff=yMax-yMin;
            int xDiff=xMax-xMin;

            // `yy` becomes a flag, 1 when the Y spread is at least the X spread, and `factor` is
            // the larger spread over the smaller. A zero spread makes the double division yield
            // Infinity, or NaN when both are zero, rather than throwing.
            if(yDiff>=xDiff) {
                factor = 1.0 * yDiff / xDiff;
                yy=1;
            }
            else{
                factor = 1.0 * xDiff / yDiff;
                yy=0;
            }

            paintText.setTextSize(textsize);
            paintText.setColor(Color.BLACK);
            // rotate so that the larger spread runs along the vertical axis
            if(yy==0){
                // After translate then rotate, a point (x, y) lands on screen at (y, oldHeight −
                // x), so the swapped width and height describe the turned frame.
                canvas.save();
                canvas.translate(0, height);
                canvas.rotate(-90);

                int temp=height;
                height=width;
                width=temp;
            }

            canvas.drawText(context.getResources().getString(R.string.N), width / 2 + 7, textsize, paintText);
            canvas.drawText(context.getResources().getString(R.string.S), width / 2 + 7, height - textsize / 2 - 5, paintText);
            canvas.drawText(context.getResources().getString(R.string.W), 5, height / 2 - 7, paintText);
            canvas.drawText(context.getResources().getString(R.string.E), width - textsize/2 - 30, height / 2 - 7, paintText);

            paintText.setStrokeWidth(1);

            // centres rounded to whole thousands
            offset=((yMin+yMax)/2+500)/1000*1000;
            // E.g. yMin 4200 and yMax 6900 give a midpoint of 5550, plus 500 is 6050, and integer
            // division then multiplication by 1000 gives 6000; X is rounded the same way.
            xOffset=((xMin+xMax)/2+500)/1000*1000;

            // Four cells by default. Two when the narrower spread is at most 2000 units and
            // `factor` passes the frame-ratio test for the current orientation, and always for
            // three points or fewer.
            if (yy!=0 && xDiff<=2000 && factor < (double) height / width)
                divisions = 2;
            else
                divisions = 4;

            if (yy==0 && yDiff<=2000 && factor > (double) width / height)
                divisions = 2;

            if (yCopy.size() <= 3)
                divisions = 2;

            paint.setTextSize(textsize);
            paint.setColor(Color.GRAY);

            if(yy!=0) {
                minDistX = xDiff / divisions;
                minDistY = yDiff / divisions;
            }
            else{
                minDistX = yDiff / divisions;
                minDistY = xDiff / divisions;
            }

            // Whichever branch ran, `minDistX` now holds the larger spread divided by `divisions`.
            if (minDistY>minDistX)
                minDistX = minDistY;

            // coordinate units per grid cell
            if (minDistX<=1000) {
                if (yy!=0 && yDiff > xDiff * aspect)
                    scale = 2000;
                else
                    scale = 1000;
                if (yy==0 && xDiff > yDiff * aspect)
                    scale = 2000;
            }
            else if(minDistX>1000 && minDistX<=2000)
                scale = 2000;
            else if(minDistX>2000 && minDistX<=5000)
                scale = 5000;
            else if(minDistX>5000 && minDistX<=10000)
                scale = 10000;
            else scale = (minDistX + 9999) / 10000 * 10000;

            if(yy!=0) {

                // Columns sit at half a cell plus whole cells, so the middle one falls on width /
                // 2; e.g. width 1000 with 4 divisions gives a 200 px cell and lines at 100, 300,
                // 500, 700 and 900.
                gridStep = width / (divisions + 1);
                for(int i=0;i<=divisions;i++) {
                    canvas.drawLine((gridStep / 2 + i * gridStep), 0, (gridStep / 2 + i * gridStep), height, paintText);
                }

                // Rows go out from the centre both ways, each labelled with `offset` plus or minus
                // i·scale kept to five digits; e.g. offset 6000 and scale 1000 label two cells up
                // 08000 and two cells down 04000.
                for(int i=0;i<=height/2/gridStep;i++) {
                    canvas.drawLine(0, height/2 - i*gridStep, width, height / 2 - i*gridStep, paintText);
                    canvas.drawText(String.format("%05d", (offset+(i *scale))%100000), 40, height / 2 - i *gridStep-5, paint);

                    canvas.drawLine(0, height/2 + i*gridStep, width, height / 2 + i* gridStep, paintText);
                    canvas.drawText(String.format("%05d", (offset-(i *scale))%100000), 40, height / 2 + i *gridStep-5, paint);
                }

                // In this turned frame the X labels read upward near the bottom edge, and a text y
                // of width/2 ± gridStep lands on the matching column.
                canvas.save();
                canvas.translate(0, height);
                canvas.rotate(-90);

                canvas.drawText(String.format("%05d", xOffset % 100000), 20,  width/2-5, paint);
                canvas.drawText(String.format("%05d", (xOffset - scale) % 100000), 20, width/2-gridStep-5, paint);
                canvas.drawText(String.format("%05d", (xOffset + scale) % 100000), 20, width/2+gridStep-5, paint);

                if(divisions==4)
                    canvas.drawText(String.format("%05d", (xOffset + scale*2) % 100000), 20, width/2+2*gridStep-5, paint);

                canvas.restore();
            }
            else{

                // Here the frame is already turned, so cells are sized from `height`, and rows run
                // `divisions` cells each way from the centre row.
                gridStep = height / (divisions + 1);
                step=0;

                for(int i=0;i<=divisions;i++) {
                    step+=2;
                    canvas.drawLine(0, height/2-i*gridStep, width, height / 2 - i*gridStep, paintText);
                    canvas.drawText(String.format("%05d", (offset+(i *scale))%100000), 40, height / 2 - i *gridStep-5, paint);

                    canvas.drawLine(0, height/2 + i*gridStep, width, height / 2 + i* gridStep, paintText);
                    canvas.drawText(String.format("%05d", (offset-(i *scale))%100000), 40, height / 2 + i *gridStep-5, paint);
                }

                for(int i=0;i<=width/2/gridStep;i++) {
                    canvas.drawLine(width/2 - i*gridStep, 0, width / 2 - i*gridStep, height, paintText);
                    canvas.drawLine(width/2 + i*gridStep, 0, width / 2 + i*gridStep, height, paintText);
                }

                canvas.save();
                canvas.translate(0, height);
                canvas.rotate(-90);

                canvas.drawText(String.format("%05d", xOffset % 100000), 20,  width/2-5, paint);
                canvas.drawText(String.format("%05d", (xOffset - scale) % 100000), 20, width/2-gridStep-5, paint);
                canvas.drawText(String.format("%05d", (xOffset + scale) % 100000), 20, width/2+gridStep-5, paint);

                if(step>=4)
                    canvas.drawText(String.format("%05d", (xOffset + scale*2) % 100000), 20, width/2+2*gridStep-5, paint);
                canvas.restore();
            }

            int radiusPx=0;
            int startX, startY;

            // Pixels per grid cell, used for every coordinate-to-pixel conversion below.
            float stepDist=gridStep;
        try{
            // E.g. radius 500, scale 1000 and a 200 px cell give a 100 px circle.
            radiusPx = (int)((float) this.radius / scale * stepDist);
        }
        catch(Exception e){}

            if(yCoords!=null && yCoords.size()>1) {
                Paint routeLines = new Paint();
                routeLines.setColor(Color.DKGRAY);
                routeLines.setStrokeWidth(2);

                for (int i = 1; i < yCoords.size(); i++) {
                    // A value becomes (value − centre) / scale · cell pixels, and Y is subtracted
                    // from the centre row so larger Y is drawn higher; e.g. Y 7000, offset 6000,
                    // scale 1000 and a 200 px cell give 200 px above centre. Route entries are
                    // parsed as given, without the blank check or the modulus used for the points.
                    startY = (int) ((Integer.parseInt((yCoords.get(i - 1)).trim()) - offset) / (double) scale * stepDist);
                    startX = (int) ((Integer.parseInt((xCoords.get(i - 1)).trim()) - xOffset) / (double) scale * stepDist);
                    yy = (int) ((Integer.parseInt((yCoords.get(i)).trim()) - offset) / (double) scale * stepDist);
                    xx = (int) ((Integer.parseInt((xCoords.get(i)).trim()) - xOffset) / (double) scale * stepDist);

                    canvas.drawLine(width / 2 + startX, height / 2 - startY, width / 2 + xx, height / 2 - yy, routeLines);
                    // A dot marks each segment's start, so the last vertex gets none.
                    canvas.drawCircle(width / 2 + startX, height / 2 - startY, 3, routeLines);
                }
            }

            paint.setColor(Color.RED);
            paintText.setTextSize(textsize);
            paintText.setColor(Color.RED);

            Paint connectLinePaint = new Paint();
            connectLinePaint.setColor(Color.rgb(255,0,255));
            connectLinePaint.setStrokeWidth(2);
            connectLinePaint.setTextSize(textsize-5);


            // Only the first `listLength` positions are main points; each gets a dot with its
            // label 8 px above.
            for (int i = 0; i < listLength; i++) {
                yy = (int) ((yPositions.get(i) - offset) / (double) scale * stepDist);
                xx = (int) ((xPositions.get(i) - xOffset) / (double) scale * stepDist);

                canvas.drawCircle(width / 2 + xx, height / 2 - yy, 7, paintText);
                canvas.drawText(labelCopy.get(i), width / 2 + xx, height / 2 - yy - 8, paint);
            }

            paint.setColor(Color.BLUE);
            paintText.setTextSize(textsize);
            paintText.setColor(Color.BLUE);

            for (int i = 0; i < extraYCopy.size(); i++) {
                // Extra points sit after the main ones in the position lists, hence the
                // `listLength` shift.
                yy = (int) ((yPositions.get(i+listLength) - offset) / (double) scale * stepDist);
                xx = (int) ((xPositions.get(i+listLength) - xOffset) / (double) scale * stepDist);

                canvas.drawCircle(width / 2 + xx, height / 2 - yy, 7, paintText);
                canvas.drawText(extraLabelCopy.get(i), width / 2 + xx, height / 2 - yy - 8, paint);

                // The heading counts 1/cycleLength of a turn clockwise from up; e.g. cycleLength
                // 64 and heading 16 give π/2, a line pointing straight right. The line is `width`
                // pixels long.
                if (cycleLength==60 || cycleLength==64) {
                    if (heading < cycleLength && heading>=0) {
                        if(extraLabelCopy.get(i).equals(getResources().getString(R.string.FP_1))) {
                            paint.setStrokeWidth(2);
                            canvas.drawLine(width / 2 + xx, height / 2 - yy, width / 2 + xx + (int) (width * Math.sin(heading * ((2.0 * Math.PI) / cycleLength))),
                                    height / 2 - yy - (int) (width * Math.cos(heading * ((2.0 * Math.PI) / cycleLength))), paint);

                            if(this.angleOffset>0 && this.angleOffset<80){
                                paint2.setColor(Color.YELLOW);

                                // Heading plus `angleOffset`, wrapped back into 0 to 2π; the
                                // second line uses heading minus the offset. Both are 1.25 ×
                                // `radiusPx` long.
                                double angle = heading * ((2.0 * Math.PI) / cycleLength) + (double)this.angleOffset/360.0*2* Math.PI;
                                if(angle>=2* Math.PI)
                                    angle-=2* Math.PI;

                                if(angle<0)
                                    angle+=2* Math.PI;

                                canvas.drawLine(width / 2 + xx, height / 2 - yy, width / 2 + xx + (int) (radiusPx*1.25 * Math.sin(angle )),
                                        height / 2 - yy - (int) (radiusPx*1.25 * Math.cos(angle )), paint2);

                                angle = heading * ((2.0 * Math.PI) / cycleLength) - (double)this.angleOffset/360.0*2* Math.PI;
                                if(angle>=2* Math.PI)
                                    angle-=2* Math.PI;
                                if(angle<0)
                                    angle+=2* Math.PI;

                                canvas.drawLine(width / 2 + xx, height / 2 - yy, width / 2 + xx + (int) (radiusPx*1.25 * Math.sin(angle )),
                                        height / 2 - yy - (int) (radiusPx*1.25 * Math.cos(angle )), paint2);
                            }
                        }
                    }
                }

                if(extraLabelCopy.get(i).equals(getResources().getString(R.string.FP_1))){
                    paint2.setColor(Color.RED);
                    paint2.setStrokeWidth(2);
                    paint2.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(width / 2 + xx, height / 2 - yy, radiusPx, paint2);

                    // `radiusPx` is overwritten here and not recomputed, so any later point in
                    // this loop uses the second radius.
                    if(this.secondRadius>0){
                        radiusPx = (int)((float) this.secondRadius / scale * stepDist);
                        paint2.setColor(Color.rgb(255,0,255));
                        canvas.drawCircle(width / 2 + xx, height / 2 - yy, radiusPx, paint2);
                    }
                }

                if(connectFirst==1) { // connecting first point to everything

                    // Index 0 is the first main point, or the first extra point when the main list
                    // is empty.
                    canvas.drawLine(width / 2 + xx, height / 2 - yy, width / 2 + (int) ((xPositions.get(0) - xOffset) / (double) scale * stepDist),
                            height / 2 - (int) ((yPositions.get(0) - offset) / (double) scale * stepDist), connectLinePaint);

                    // The calculator gets the raw strings, not the reduced positions: each Y
                    // string goes to `x1Input` or `x2Input` and each X string to `y1Input` or
                    // `y2Input`, with empty zone and height inputs.
                    RouteCalculator2 rc = new RouteCalculator2();

                    rc.sectorCount = this.cycleLength;
                    rc.x1Input = extraYCopy.get(i);
                    rc.zone1Input = "";
                    rc.y1Input = extraXCopy.get(i);
                    rc.height1Input = "";
                    rc.x2Input = yCopy.get(0);
                    rc.zone2Input = "";
                    rc.y2Input = xCopy.get(0);
                    rc.height2Input = "";

                    // A non-zero return from `calculate` skips the text for this point.
                    if (rc.calculate() != 0)
                        continue;
                    else{
                        if(extraLabelCopy.get(i).equals(getResources().getString(R.string.FP_1))) {
                            // (width + xx + x0) / 2 is the average of the two screen x values, so
                            // the FP_1 distance sits at the line's midpoint, with the bearing one
                            // text size lower.
                            canvas.drawText("D: " + rc.distanceText, (width + xx + (int)((xPositions.get(0) - xOffset) / (double) scale * stepDist))/2 , (height / 2 - yy + height / 2 - (int) ((yPositions.get(0) - offset) / (double) scale * stepDist))/2 , connectLinePaint);
                            canvas.drawText("A: " + rc.bearingText, (width + xx + (int)((xPositions.get(0) - xOffset) / (double) scale * stepDist))/2 , (height / 2 - yy + height / 2 - (int) ((yPositions.get(0) - offset) / (double) scale * stepDist))/2 + textsize, connectLinePaint);
                            }
                        else {
                            // Other points carry their distance and bearing just below the point
                            // itself.
                            canvas.drawText("D: " + rc.distanceText, width / 2 + xx, height / 2 - yy + 23, connectLinePaint);
                            canvas.drawText("A: " + rc.bearingText, width / 2 + xx, height / 2 - yy + textsize, connectLinePaint);
                        }
                    }
                }
            }
        }
        catch (Exception e){
            // The draw stops at the failing step, so anything after it is not drawn for this
            // frame.
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
