/*
 * Converts a grid coordinate pair from zone inZone into zone refZone, and also yields geographic
 * angles and a convergence value, all left in public fields. A caller constructs the object, whose
 * constructor clears state through reset, may then set flagK, and calls convert. It then reads x,
 * y, latitude, longitude, convergence and convergenceDelta once isValid returns true, or getError
 * and errorCode otherwise. convert runs the input through a four-term sin/cosh series with cf1,
 * rotates by the zone difference, then maps back through a second series with cf2.
 */
package app.common;

import static java.lang.Math.abs;
import static java.lang.Math.asin;
import static java.lang.Math.atan;
import static java.lang.Math.cos;
import static java.lang.Math.cosh;
import static java.lang.Math.log;
import static java.lang.Math.sin;
import static java.lang.Math.sinh;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

public class GeoConverter
{
    /**
     * Setting this forces the full computation even when the zones match; it only takes effect if
     * set after construction, because the constructor's reset call clears it.
     */
    public boolean flagK;

    public int y;
    public int x;

    public double latitude;
    public double longitude;

    public double convergence;
    public double convergenceDelta;

    public int inY;
    public int inX;
    public int inZone;
    public int refZone;

    public int errorCode;

    protected final double PI = 3.141592653589793;
    protected boolean valid;
    protected String errorText;

    /**
     * x is stored as inX and y as inY; later steps use inX as x and inY as y.
     */
    public GeoConverter( int x, int lonZone, int y, int refZone)
    {
        reset();
        this.inX = x;
        this.inY = y;
        this.inZone = lonZone;
        this.refZone = refZone;
    }

    public void convert()
    {
      //если зоны совпадают нечего конвертировать

        valid = false;
        errorCode = 0;

        // When the zones match and flagK is unset, the input is copied through unchanged and valid
        // becomes true, while latitude, longitude and both convergence fields keep their previous
        // values.
        if (inZone == refZone & (!flagK))
        {
            valid = true;
            x = inX;
            y = inY;
            refZone = inZone;
            return;
        }

        double a = 6367558.4969;
        double cf1[]= {0.000837612099, 0.000000059045, 0.000000000172, 0.000000000000677700};
        double cf2[]= {0.000837611754, 0.000000760631, 0.000000001203, 0.000000000002948};
        double x0 = 500000.0;

        // These locals shadow the fields of the same name, which are written later only through
        // this.
        double latitude = inX;
        double longitude = inY;

        latitude = latitude / a;
        longitude = (longitude - x0) / a;

        double xEpsilon;
        double xEta;
        double iterateCoef = 2;
        double sumL = 0;
        double sumA = 0;

        for(int it=0;it<4;it++)
        {
            xEpsilon = iterateCoef * latitude;
            xEta = iterateCoef * longitude;

            sumL += cf1[it] * sin(xEpsilon) * cosh(xEta);
            sumA += cf1[it] * cos(xEpsilon) * sinh(xEta);

            iterateCoef += 2;
        }

        double e0 = latitude - sumL;
        double n0 = longitude - sumA;

        // Each zero denominator here and below is replaced by 1e-10 so the code never divides by
        // zero.
        double denom = cos(e0);
        if (denom == 0) denom = 0.0000000001;

        double deltaY = atan(sinh(n0) / denom);

        denom = (cosh(n0));
        if (denom == 0) denom = 0.0000000001;

        double deltaZ = asin(sin(e0) / denom);

        double deltaOzT = 0.0;

        // For example inZone 7 and refZone 5 give 2 * PI / 30. When the zones are 30 or more
        // apart, 60 is added to the difference, so inZone 1 and refZone 59 also give 2 * PI / 30.
        if (inZone != refZone)
        {
            if (abs(inZone - refZone) < 30) deltaOzT = (inZone - refZone) * PI / 30.0;
            else
                deltaOzT = (inZone > refZone) ? (inZone - refZone + 60) * PI / 30.0 : (inZone + 60 - refZone) * PI / 30.0;
        }

        double oT01 = deltaOzT + deltaY;

        denom = (cos(oT01));
        if (denom == 0) denom = 0.0000000001;

        double i1 = atan(tan(deltaZ) / denom);

        double e1 = (cos(deltaZ) * sin(oT01));

        // Nudging e1 off exactly 1 keeps the divisor 1.0 - e1 from being zero.
        if (e1 == 1) e1 = 1 + 0.0000000001;

        double oY0 = log(sqrt((e1 + 1.0) / (1.0 - e1)));

        this.latitude = atan((cos(2.0 * deltaZ) * 0.000004 + 1.0067348) * tan(deltaZ));
        this.longitude = ((inZone * 6 - 3) / 57.29577951308) + deltaY;

        // Only a zone change recomputes x and y; with matching zones and flagK set they keep
        // whatever values they had, and only the angle outputs are refreshed.
        if (inZone != refZone)
        {
            sumL =0;
            sumA= 0;
            iterateCoef = 2;

            for(int li=0;li<4;li++)
            {
                xEta = iterateCoef * i1;
                xEpsilon = iterateCoef * oY0;

                sumL += cf2[li] * sin(xEta) * cosh(xEpsilon);
                sumA += cf2[li] * cos(xEta) * sinh(xEpsilon);
                iterateCoef = iterateCoef + 2;
            }

            // Adding 0.5 before the int cast rounds positive values to the nearest unit.
            x = (int)(a * (sumL + i1) + 0.5);
            y = (int)(x0 + 0.5 + a * (sumA + oY0));

            // An x of zero or a non-positive y counts as failure with errorCode 3.
            if (x == 0 | y <= 0)
            {
                errorText = "converting not possible";
                errorCode = 3;
                valid = false;
                return;
            }
        }

        double d1 = sin(this.latitude);
        double t1 = (cos(this.latitude));
        t1 = t1 * t1;

        // convergence uses deltaY alone, while convergenceDelta applies the same formula to the
        // zone-shifted angle oT01 and subtracts convergence, leaving the part caused by the zone
        // shift.
        convergence = deltaY * d1 + deltaY * deltaY * deltaY / 3.0 * d1 * t1;
        convergenceDelta = oT01 * d1 + oT01 * oT01 * oT01 / 3.0 * d1 * t1 - convergence;

        valid = true;
    }

    public void reset()
    {
        y = 0;
        x = 0;
        valid = false;
        errorText = "";
        flagK = false;
        errorCode = 0;
        longitude = 0.0;
        latitude = 0.0;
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
