/*
 * Locates a point seen from two stations by intersecting their sight lines; each station has a
 * position, height, elevation, azimuth and a flag for whether the azimuth is measured from the
 * base line between them. compute finds that base line with GeoInverse, turns both azimuths into
 * angles of a triangle and solves the two ranges by the law of sines. It then projects each range
 * with PolarPoint and averages the two projected points into resultX, resultY and resultHeight.
 * Callers set mode, sectors and, for mode 2, hemi1 and hemi2 before calling compute, then read the
 * results once isValid is true, or errorCode and getError otherwise.
 */
package app.common;

import static java.lang.Math.abs;
import static java.lang.Math.sin;

import coords.ui.PolarPoint;

public class PathCalculator
{
    public int resultX;
    public int resultY;
    public int resultZone;
    public int resultHeight;

    public int errorCode;

    protected int baseDirection;
    protected int baseDistance;

    protected String errorText;
    protected boolean valid;

    public int resultHemi;
    public int direction1;

    public  int mode;
    public  int sectors;

    /**
     * Radians per angle unit, set in compute to 2 * PI divided by sectors * 100; with 60 sectors
     * one unit is 2 * PI / 6000.
     */
    private double angleStep;

    public int radius1;
    public int radius2;

    public int direction2;

    public  int elevation1;
    public  int x1;
    public  int y1;
    public  int zone;
    public  int h1;
    public  int azimuth1;
    public  int fromBase1;
    public  int y2;
    public  int h2;
    public  int hemi1;
    public  int hemi2;
    public  int elevation2;
    public  int x2;
    public  int zone2;
    public  int azimuth2;
    public  int fromBase2;


    protected final double PI = 3.141592653589793;
    private final double OFFSET = 10000000.0F;

    public PathCalculator(
         int x1,
         int zone,
         int y1,
         int h1,
         int elevation1,
         int azimuth1,
         int fromBase1,
         int x2,
         int zone2,
         int y2,
         int h2,
         int elevation2,
         int azimuth2,
         int fromBase2
    )
    {

        reset();

        this.x1 = x1;
        this.zone = zone;
        this.y1 = y1;
        this.h1 = h1;
        this.elevation1 = elevation1;
        this.azimuth1 = azimuth1;
        this.fromBase1 = fromBase1;
        this.x2 = x2;
        this.zone2 = zone2;
        this.y2 = y2;
        this.h2 = h2;
        this.elevation2 = elevation2;
        this.azimuth2 = azimuth2;
        this.fromBase2 = fromBase2;
    }

    public void compute()
    {
        // compute starts from reset, and it also overwrites x1, x2, y2 and zone2 with offset or
        // converted values, so a repeated call needs those inputs set again.
        reset();

        double a = 0;
        double b = 0;

        errorCode = 0;

        valid = false;

        // Only 60 and 64 sectors are supported, and angleStep and every wrap below depend on the
        // value chosen here.
        if(sectors != 60) sectors = 64;

        angleStep = (PI * 2.0) / (sectors * 100.0);

        // In UTM (mode 2) both points must share a zone and need no conversion; otherwise the
        // second point is converted into the first's zone first.
        if(mode == 2)
        {
            if (x1 < 0)
            {
                errorCode = 6;
                return;
            }

            if (x2 < 0)
            {
                errorCode = 6;
                return;
            }

            if (zone != zone2)
            {
                errorCode = 2;
                return;
            }

            // With hemi set, the offset is taken off so both x values share one signed scale
            // before the base line is measured.
            if (hemi1 == 1)
            {
                x1 = (int)(x1 - OFFSET);
            }

            if (hemi2 == 1) x2 = (int)(x2 - OFFSET);
        }
        else
        {
            // The second station is converted into the first station's zone so that both points
            // share one grid before the base line is measured; when conversion fails, its error
            // text and code are passed on.
            GeoConverter converter = new GeoConverter(x2,zone2,y2,zone);

            converter.convert();

            if (!converter.isValid())
            {
                errorText = converter.getError();
                errorCode = converter.errorCode;
                return;
            }

            x2 = converter.x;
            y2 = converter.y;
            zone2  = converter.refZone;
        }

        GeoInverse inv = new GeoInverse(x1,zone,y1,9999999,x2,zone2,y2,9999999);

        inv.sectorCount = sectors;
        inv.solve();

        if (inv.isComputed())
        {
            baseDirection = inv.sectorIndex;
            baseDistance = inv.distance;

            if (fromBase1 == 1)
            {
                // Example with 60 sectors: baseDirection 1000 and azimuth1 1500 give -500, which
                // wraps to 5500.
                direction1 = baseDirection - azimuth1;
                // Brings direction1 into the range 0 to sectors * 100.
                if (direction1 < 0) direction1 = direction1 + sectors * 100;
                if (direction1 > sectors * 100) direction1 = direction1 - sectors * 100;
            }
            else direction1 = azimuth1;

            if(fromBase2 == 1)
            {
                // Seen from station 2 the base line runs the opposite way, hence the added half
                // turn; with 60 sectors, baseDirection 1000 and azimuth2 500 give 4500.
                direction2 = baseDirection + sectors * 50 + azimuth2;
                // A negative value gets a full turn added.
                if (direction2 < 0) direction2 = sectors * 100 + direction2;
                if (direction2 > sectors * 100) direction2 = direction2 - sectors * 100;
            }
            else
            {
                direction2 = azimuth2;
            }

            // a and b are the triangle's angles at the two stations, each the smaller gap between
            // a sight line and the base line as returned by clampAngle. gamma is the third angle,
            // half a turn minus both; for example, a and b of 1000 with 60 sectors leave gamma
            // 1000.
            a = clampAngle(direction1, baseDirection);
            b = clampAngle(direction2, baseDirection + sectors * 50);

            if (b > sectors * 100) b = b - sectors * 100;
            if (b < 0) b = b + sectors * 100;
            int gamma = (int)(sectors * 50 - (a + b));

            // A gamma below 1 means the sight lines do not close a triangle, reported as errorCode
            // 4.
            if (gamma < 1)
            {
                errorCode = 4;
                valid = false;
                return;
            }

            double beta = angleStep * gamma;

            // By the law of sines the side opposite b is the range from station 1. With a, b and
            // gamma all 1000 of 6000 units the triangle is equilateral, so radius1 and radius2
            // both equal baseDistance.
            double k = baseDistance * sin(b * angleStep) / sin(beta);

            radius1 = (int)(k);

            PolarPoint tracker = new PolarPoint(x1,zone,y1,h1);

            tracker.sectorCount = sectors;
            tracker.direction = direction1;
            tracker.range = radius1;
            tracker.verticalAngle = elevation1;

            tracker.update();

            if (!tracker.isReady())
            {
                errorText = tracker.getLabel();
                errorCode = tracker.errorCode;
                valid = false;
                return;
            }

            double d = baseDistance * sin(a * angleStep) / sin(beta);

            radius2 = (int)(d);

            PolarPoint tracker2 = new PolarPoint(x2,zone2,y2,h2);

            tracker2.sectorCount = sectors;
            tracker2.direction = direction2;
            tracker2.range = radius2;
            tracker2.verticalAngle = elevation2;

            tracker2.update();

            if (!tracker2.isReady())
            {
                errorText = tracker2.getLabel();
                errorCode = tracker2.errorCode;
                valid = false;
                return;
            }

            // Two x values on the same side of zero are simply averaged. Otherwise half their
            // combined magnitude is stepped from the larger one towards the other's sign, so 100
            // and -40 give xDist 70.25 and resultX 100 - 70 = 30. Equal magnitudes of opposite
            // sign match neither inner branch and leave resultX at 0 from reset.
            if((tracker.x >= 0 & tracker2.x >= 0) | (tracker.x < 0 & tracker2.x < 0))
            {
                resultX =  (int)Math.round((tracker.x + tracker2.x) * 0.5);
            }
            else
            {
                double xDist = ((float)(abs(tracker.x) + abs(tracker2.x)) + 0.5) * 0.5;
                if (abs(tracker.x) > abs(tracker2.x))
                {
                    if (abs(tracker2.x) != 0) resultX =  tracker.x + tracker2.x / abs(tracker2.x) * (int)xDist;
                    else resultX =  tracker.x;
                }

                if (abs(tracker2.x) > abs(tracker.x))
                {
                    if (abs(tracker.x) != 0) resultX =  tracker2.x + (int)xDist * (tracker.x / abs(tracker.x));
                    else resultX = tracker2.x;
                }
            }

            // In UTM (mode 2) a negative result gets the 10,000,000 offset and resultHemi marks it.
            if (resultX < 0 & mode == 2)
            {
                resultX = (int)(resultX + OFFSET);
                resultHemi = 1;
            }

            resultY = (int)Math.round((tracker.y + tracker2.y) * 0.5);
            resultZone = zone;
            // The elevation test at 2000 decides whose altitude counts. Both are averaged when
            // both elevations are below it; otherwise station 1's is used when its elevation is
            // below it, and station 2's in every other case.
            if(elevation1 < 2000 & elevation2 < 2000) resultHeight = (tracker.altitude + tracker2.altitude) / 2;
            else if (elevation1 < 2000) resultHeight = tracker.altitude;
            else resultHeight = tracker2.altitude;
            valid = true;
        }
        else
        {
            // A failed base-line solve passes on the GeoInverse message and status.
            errorText = inv.getErrorMessage();
            errorCode = inv.status;
        }
    }

    public void reset()
    {
        resultZone = 0;
        resultY = 0;
        resultX = 0;
        // resultHeight starts at 999999 and keeps that value whenever compute stops before a
        // result.
        resultHeight =  999999;
        valid = false;
        errorText = "";
        errorCode = 0;
        resultHemi = 0;
    }

    /**
     * Returns the smaller gap between two angles in units, from 0 to half a turn; with 60 sectors,
     * 5500 and 1000 are 4500 apart, which becomes 6000 - 4500 = 1500.
     */
    int clampAngle(int sector1, int sector2)
    {
        int difference = sector1 > sector2 ? sector1 - sector2 : sector2 - sector1;
        return abs(difference) <= sectors * 50 ? abs(difference) : sectors * 100 - difference;
    }

    public String getError()
    {
        return errorText;
    }

    public boolean isValid()
    {
        return valid;
    }
}
