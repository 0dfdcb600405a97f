/*
 * Summarises a group of points given as parallel lists into a mean height, a front width and depth
 * measured across and along a bearing, and a corrected centre point, written to public int fields
 * and matching text fields. calculate first averages xs and ys, then uses PolarPoint to place a
 * helper origin 9000 units from the mean on the bearing half a turn from startAngle. From that
 * origin GeoInverse gives each point's angle and distance, which are split into across and along
 * parts to find the extreme points on each side. The centre is then re-placed from the helper
 * origin along the midpoint of the two widest sides, overwriting meanX and meanY.
 */
package app.common;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

import coords.ui.PolarPoint;

public class GroupTargetCalculator
{
    private static final double PI2 = 2 * PI;

    Context context;


    /**
     * The constructor keeps the caller's lists themselves, so calculate reads whatever they hold
     * at the time of the call; zones is read only at index 0.
     */
    ArrayList<Integer> xs;
    ArrayList<Integer> zones;
    ArrayList<Integer> ys;
    ArrayList<Integer> heights;

    public int meanX;
    public int meanZone;
    public int meanY;
    public int front;
    public int depth;

    public String heightText;
    public String frontText;
    public String depthText;
    public String xText;
    public String yText;
    public String zoneText;

    /**
     * count is used as the sector count, with a full turn spanning count * 100 angle units, and
     * baseValue is multiplied by 100 into those units.
     */
    int count;
    int baseValue;

    public GroupTargetCalculator(Context context,
       ArrayList<Integer> xs,
       ArrayList<Integer> zones,
       ArrayList<Integer> ys,
       ArrayList<Integer> heights,
       int baseValue,
       int sectorCount
    )
    {
        this.context = context;
        this.baseValue = baseValue;
        this.count = sectorCount;
        this.xs = xs;
        this.zones = zones;
        this.ys = ys;
        this.heights = heights;
    }

    public boolean calculate()
    {
        // With no points nothing is computed and false is returned; ys and heights are
        // assumed at least as long as xs.
        if(xs.isEmpty()) return false;

        meanY = 0;
        meanZone = 0;
        meanX = 0;
        depth = 0;
        front = 0;

        depthText = "";
        frontText =  "";
        zoneText = "";
        yText = "";
        xText = "";
        try
        {
            float m1 = 0;
            float m2 = 0;

            for(int i=0; i < xs.size(); i++ )
            {
                m1 += xs.get(i);
                m2 += ys.get(i);
            }

            meanX = (int)(m1 / xs.size());
            meanY = (int)(m2 / ys.size());

            int wstat = 0;
            float wsum = 0;

            for(int i=0; i < heights.size(); i++ )
            {
                // Heights of 9999 or more are left out of the average; if all are, heightText is
                // empty.
                if (heights.get(i) < 9999)
                {
                    wsum += heights.get(i);
                    wstat ++;
                }
            }

            if (wstat > 0)
            {
                int meanHeight = (int) (wsum / wstat);
                heightText = String.format("%d", meanHeight);
            }
            else heightText = "";

            // A baseValue above count falls back to 0, and endAngle lies half a turn from
            // startAngle. For example, with count 60 a baseValue of 40 gives startAngle 4000 and
            // endAngle 1000, and a baseValue of 10 gives 1000 and 4000.
            int startAngle = baseValue <= count ? baseValue * 100 : 0 ;
            int endAngle = startAngle > count * 100 / 2 && startAngle <= count * 100 ? startAngle - count * 50 : startAngle + count * 50;

            // расчитаем точку переноса со старой базы на новую

            PolarPoint tracker = new PolarPoint(meanX,0,meanY,0);

            tracker.sectorCount = count;
            tracker.angle = -1;
            tracker.targetAngle = -1;
            tracker.range = 9000;
            tracker.direction = endAngle;
            tracker.verticalAngle = 0;
            tracker.update();

            if (!tracker.isReady()) return false;

            int newOriginEasting = tracker.x;
            int newOriginNorthing = tracker.y;

            int side1 = startAngle;
            int side2 = startAngle;
            double absbest1 = 0;
            double absbest2 = 0;

            double longestPath = 0;
            double dist2 = 0;
            double dist4 = 0;
            double shortestPath = 100000;

            for(int z = 0; z < xs.size(); z++)
            {
               int xz = xs.get(z);
               int yz = ys.get(z);

               GeoInverse inv = new GeoInverse(newOriginEasting,0,newOriginNorthing,0,xz,0,yz,0);

               inv.sectorCount = count;
               inv.solve();

               if (inv.isComputed())
               {
                   int angle = inv.sectorNumber * 100 + inv.fractionSector;
                   double angleBetween = angularDistance(startAngle, angle);

                   boolean rab = true;

                   // rab false marks a point whose angle lies below startAngle, or, when
                   // startAngle is within the first quarter turn, one in the last quarter, so that
                   // side is counted across the zero angle; every other point goes to the rab true
                   // side.
                   if(angle < startAngle)   if (startAngle <= count*100 & startAngle >= count*25) rab = false; else rab = true;
                   else rab = true;

                   if(angle < startAngle & startAngle > 0)   if (startAngle <= count*25 & angle < count*25) rab = false;

                   if(angle > startAngle & startAngle >= 0)   if (startAngle <= count*25 & angle < count*100 & angle > count*75) rab = false;

                   // d1 is the point's offset across the startAngle bearing and d2 its distance
                   // along it, both measured from the helper origin.
                   double d1 = inv.distance * abs(sin(angleBetween));
                   double d2 = inv.distance * cos(angleBetween);

                   if(d1 > absbest1 & rab == false)
                   {
                       side1 = angle;
                       absbest1 = d1;
                   }

                   if(d1 > absbest2 & rab == true)
                   {
                       side2 = angle;
                       absbest2 = d1;
                   }

                   // longestPath and dist4 keep the straight distances of the farthest and nearest
                   // points along the bearing, later averaged into the range of the new centre.
                   if(d2 > dist2)
                   {
                       longestPath = inv.distance;
                       dist2 = d2;

                   }

                   if (d2 < shortestPath)
                   {
                       shortestPath = d2;
                       dist4 = inv.distance;
                   }
               }
            }

            // front is the widest point on each side added together; depth is how far the points
            // stretch along the direction.
            front = (int) (absbest1 + absbest2);
            depth = (int) (dist2 - shortestPath);

            frontText = String.format("%d",front);
            depthText = String.format("%d",depth);

            // The new centre is placed from the helper origin on the bearing halfway between the
            // widest points of the two sides.
            int bissector = midpoint(side1,side2);

            PolarPoint tracker2 = new PolarPoint(newOriginEasting,0,newOriginNorthing,0);

            tracker2.sectorCount = count;
            tracker2.angle = -1;
            tracker2.targetAngle = -1;
            tracker2.range = (int) (0.5 * (longestPath + dist4));
            tracker2.direction = bissector;
            tracker2.verticalAngle = 0;
            tracker2.update();

            if (!tracker2.isReady()) return false;

            meanX = tracker2.x;
            meanY = tracker2.y;

            // A positive first zone chooses the 8- and 6-digit texts plus a 2-digit zone text;
            // otherwise both codes take 5 digits.
            xText =  zones.get(0) > 0 ? String.format("%08d",meanX) : String.format("%05d",meanX);
            yText =  zones.get(0) > 0 ? String.format("%06d",meanY) : String.format("%05d",meanY);
            zoneText = zones.get(0) > 0 ? String.format("%02d",zones.get(0)) : "";
        }
        catch (Exception e)
        {
            // Any exception, for instance from a list shorter than xs or a null entry being
            // unboxed, is shown as a short toast and reported as false, leaving the fields partly
            // updated.
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Converts the gap between two angles in units into radians and folds it into 0 to PI. With
     * count 60, 4000 and 1000 are 3000 units apart, exactly PI. 5900 and 100 are 5800 units apart,
     * about 6.07, which folds to 2 * PI minus that, about 0.21.
     */
    double angularDistance(int sector1, int sector2)
    {
        double result;

        if(sector1 > sector2)
        {
            result = (sector1 - sector2) * (PI2 / (count * 100));
        }
        else
        {
            result = (sector2 - sector1) * (PI2 / (count * 100));
        }

        if(abs(result) <= PI) result = abs(result);
        else result = PI2 - result;

        return result;
    }

    /**
     * Returns the angle halfway between two angles in units, taking the short way round the turn.
     * With count 60, 1000 and 2000 give 1500, while 5900 and 100, which are 5800 apart, average to
     * 3000 and are shifted half a turn to 0.
     */
    int midpoint(int val1, int val2)
    {
        int difference = abs(val1 - val2);
        int smha = (val1 + val2) / 2;

        if (difference < (count * 50) ) return smha;
        else if (difference > (count * 50) & smha < (count * 50))
            return smha + count * 50;
        else
            return smha - count * 50;
    }
}
