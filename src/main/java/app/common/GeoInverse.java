/*
 * Solves the plane inverse problem for two grid points. solve() takes their northings (x),
 * eastings (y), zones and heights and fills in the distance, the direction angle in degrees, the
 * same angle in sector units (sectorNumber plus hundredths in fractionSector) and the slope.
 * Callers set sectorCount, zoneMode and the hemisphere flags on the public fields after
 * construction and before solve(). They then read isComputed(), status and the result fields. When
 * the zones differ and zoneMode is 0, point 2 is first moved into point 1's zone by GeoConverter.
 */
package app.common;

public class GeoInverse {

	public int x1;
	public int y1;
	public int zone1;
	public int height1;
	
	public int x2;
	public int y2;
	public int zone2;
	public int height2;
	
	public int hemi1;
	public int hemi2;

	/**
	 * Direction of point 2 from point 1 in degrees, from 0 up to below 360, measured from the x
	 * axis toward y. It stays -1 until a solve succeeds.
	 */
	double angleDegrees;
	
	/**
	 * Hundredths within the sector, 0 to 99, taken from sectorIndex % 100.
	 */
	public int fractionSector;
	public int sectorNumber;
	public int distance;
	/**
	 * Sectors in a full circle. solve() keeps 60 and turns any other value into 64.
	 */
	public int sectorCount;
	
	public int slope;

	/**
	 * Result of the last solve(): 0 on success, 1 for coincident points, 2 for different zones or
	 * 6 for a negative x when zoneMode is 1, or else GeoConverter's error code.
	 */
	public int status;
    public int zoneMode;

	protected String errorMessage;
	protected boolean computed;
	
	private final double scale = 1e7;

    private double angleStep;

	protected final double pi = Math.PI;;
	protected int sectorIndex;
	
	/**
	 * reset() runs first so the results start cleared. It also sets both heights to the 9999999
	 * marker, which the assignments below then overwrite with the given heights.
	 */
	GeoInverse(int x1, int zone1, int y1, int height1,
			int x2, int zone2, int y2, int height2)
	{
		reset();
		
		this.x1 = x1; this.y1 = y1; 
	    this.zone1 = zone1; this.height1 = height1;

		this.x2 = x2; this.y2 = y2;
		
		this.zone2 = zone2; this.height2 = height2;
	}

	public void solve() {
	   
		computed = false;
		status = 0;
		angleDegrees = -1;

		if (sectorCount != 60)
			sectorCount = 64;

        // One step is a hundredth of a sector. With 60 sectors it is 2π/6000 radians.
        angleStep = 2 * pi / (sectorCount * 100);

	    // With zoneMode 1, points in different zones are rejected instead of converted.
	    if (zone1 != zone2) {
	    	if (zoneMode == 1) {

                status = 2;
                return;
            }
        }

        if (x1 < 0 || x2 < 0) {

            if (zoneMode == 1) {

                status = 6;
                return;
            }
        }

        if (zone2 != zone1 && zoneMode == 0) {

            // Point 2 is converted into zone1 and its coordinates are replaced, so the plane
            // differences below are taken inside one zone. On failure the converter's message and
            // code are kept, and solve stops with computed false.
            GeoConverter converter = new GeoConverter(x2, zone2, y2, zone1);
            converter.convert();

            if (converter.isValid()) {

                x2 = converter.x;
                zone2 = converter.refZone;
                y2 = converter.y;
            }
            else {

                errorMessage = converter.getError();
                status = converter.errorCode;
                return;
            }
        }

        //Если разные зоны - СК+ и СК-
        if (zoneMode == 1 && hemi1 == 1)
            x1 -= 1e7;

        if (zoneMode == 1 && hemi2 == 1)
            x2 -= 1e7;

        double dx = x2 - x1;
	    double dy = y2 - y1;

	    //Считаем расстояние
        double distanceD = Math.sqrt(dx*dx + dy*dy);

        // A distance of one unit or less counts as coincident points: status becomes 1 and
        // computed stays false.
        if (distanceD <= 1)
        {
       		errorMessage = "Точки совпадают";
       		status = 1;
               return;
        }

        // The distance is truncated, not rounded, so 1000.9 becomes 1000.
        distance = (int) distanceD;

        //Считаем углы
        //Начинаем с угла между первой осью координат и отрезком с правоориетированной осью У

        double angle;

        // A segment with dx 0 is handled apart from atan. dy cannot also be 0 here, because the
        // distance check has already returned.
        if (dx == 0) {
            if (dy > 0)
                angle = pi / 2;
            else
                angle = 3 * pi / 2;
        } else {
            // atan of |dy/dx| gives an angle within the first quadrant, 0 to π/2. The steps below
            // move it into the correct quadrant.
            angle = Math.atan(Math.abs(dy / dx));
        }

        //Добавляем углы чтобы получить старшинство к востоку и северу
        if (dx < 0 && dy >= 0)
            angle = pi - angle;

        if (dx < 0 && dy < 0)
            angle += pi;

        if (dx > 0 && dy < 0)
            angle = 2 * pi - angle;

        angleDegrees = 180 / pi * angle;

        // Adding 0.5 before the cast rounds to the nearest step. Example: dx = 100 and dy = 100
        // give π/4 (45°). With 60 sectors, π/4 ÷ (2π/6000) = 750, so sectorNumber is 7 and
        // fractionSector is 50.
        sectorIndex = (int) ((angle / angleStep) + .5);

        // An angle just under 2π can round up to sectorCount × 100, which wraps to 0.
        if (sectorIndex >= sectorCount * 100)
        {
        	sectorIndex -= sectorCount * 100;
        }

        if (sectorIndex < 0)
        {
        	sectorIndex += sectorCount * 100;
        }
        
        sectorNumber  = sectorIndex / 100;

        if (sectorNumber == sectorCount)
        	sectorNumber = 0;
        
        fractionSector = sectorIndex % 100;

        // Heights of 10000 or more, including the 9999999 marker, skip the slope and leave
        // slope at 9999999.
        if (height1 < 10000 && height2 < 10000) {

            if (height1 != height2) {
                // The slope is in the same steps as the angle and is truncated toward zero.
                // Example: a rise of 100 over 1000 gives atan(0.1) ≈ 0.0997 rad. With 60 sectors
                // that is about 95.2, stored as 95.
                slope = (int) ((Math.atan((height2 - height1) / (distanceD)))
                        / angleStep);
            }
            else {
                slope = 0;
            }
        }

        // This is set last, so it is true only when every step above has finished.
        computed = true;
	}
	
	/**
	 * Clears the results and puts both heights and the slope at the 9999999 no-value marker.
	 * solve() never clears slope itself.
	 */
	public void reset()
	{
		angleDegrees = -1;
		
	    fractionSector = 0;
        sectorNumber = 0;
        distance = 0;
        sectorIndex = 0;
        
        height2 = 9999999;
        height1 = 9999999;
        slope = 9999999;
        
        computed = false;
        errorMessage = ""; 
        
        status = 0;
	}
	

	public String getErrorMessage ()
	{
		return errorMessage;
	}


	public boolean isComputed () 
	{
		return computed;
	}

}
