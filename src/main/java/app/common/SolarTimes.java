/*
 * Computes an azimuth in radians from a place and a local date and time, then turns it into scaled
 * whole units, whole degrees, a degree-minute-second string and a scaled grid azimuth corrected by
 * convergence. Callers fill the package-visible fields first: date, time, mode, precision, and
 * either degrees or a stored grid zone with gridX and gridY. They then call compute and read the
 * results only when it returns 0 and isValid is true. compute converts the position to radians,
 * checks the date, adds a fixed offset to the time and hands a day fraction to computeEphemeris or
 * computeSun, which write azimuth. The date fields are shared: advanceDay may move them forward
 * inside compute, and both solvers read them directly.
 */
package app.common;

import android.content.Context;


/**
 * Instances hold both inputs and outputs in fields, so each compute call overwrites the previous
 * results and may change the date fields.
 */
public class SolarTimes {

    /**
     * day, month and year are read by checkDate and by both solvers; month must be 1 to 12 because
     * it indexes daysBeforeMonth as month - 1.
     */
    int         day;
    int         month;
    int         year;
    /**
     * Local time of day; compute adds utcOffsetSeconds to it before dividing by 86400.
     */
    int         hour;
    int         minute;
    int         second;
    /**
     * 0 leaves the computeSun azimuth as it is, 2 subtracts the extra correction angle and any
     * other value adds it; computeEphemeris does not read it.
     */
    int         correctionMode;
    /**
     * Selects the solver: 1 uses computeSun, 0 the polynomial branch of computeEphemeris and 2 its
     * table branch; any other value leaves azimuth at the 0.0 set by compute.
     */
    int         mode;
    /**
     * Read only while gridZone is 0; compute turns it into radians and into grid values.
     */
    double      latitudeDegrees;
    double      longitudeDegrees;
    /**
     * Result code of the last compute: 0, or 7 or 8 from checkDate; an early return of 6 leaves it
     * at 0.
     */
    int         status;
    /**
     * Set false at the start of compute and true only after every result field has been written.
     */
    protected boolean valid;
    /**
     * Radians read by the solvers; taken from the degrees when gridZone is 0, otherwise from the
     * grid converter.
     */
    protected double latitudeRadians;
    protected double longitudeRadians;
    protected double convergenceDelta;
    /**
     * Radians in [0, 2π) after either solver; the scaled, degree and text results are all derived
     * from it.
     */
    double      azimuth;
    /**
     * precision * 100 units per full turn; with the default precision 60 a turn is 6000 units.
     */
    int         azimuthScaled;
    String      azimuthText;
    int         azimuthDegrees;
    int         gridAzimuthScaled;
    /**
     * Subtracted from azimuth as radians when gridAzimuthScaled is derived.
     */
    protected double convergence;
    /**
     * A value of 0 is replaced by 60 in compute.
     */
    int         precision;
    Context     context;
    /**
     * 0 means no stored grid position; compute then fills gridZone, gridX and gridY from the
     * degrees, so later calls take the grid branch unless gridZone is reset to 0.
     */
    int         gridZone;
    int         gridX;
    int         gridY;

    /**
     * 10800 / 86400 is 0.125 day, which is why both solvers subtract 0.125 from the day fraction
     * they receive.
     */
    final int   utcOffsetSeconds = 10800;           // = 3 x 3600

    /**
     * Days before the first of each month in a 365-day year, indexed by month - 1; e.g. index 2
     * holds 59 = 31 + 28. Callers add one day themselves after month 2 when year % 4 is 0.
     */
    final int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};


    /**
     * Default constructor
     */
    SolarTimes    ()    {
        // Every field starts at its Java default, so gridZone and precision are 0 until set, which
        // compute reads as no stored zone and precision 60.
        return;
    }


    /**
     * Returns 6 when a converter reports invalid, 7 or 8 from checkDate, otherwise 0. azimuth,
     * gridAzimuthScaled, azimuthText and valid are reset first, so a failed call leaves azimuth
     * 0.0, empty text and valid false.
     */
    public int compute () {
        status = 0;
        azimuth = 0.0;
        gridAzimuthScaled = 0;
        valid = false;
        azimuthText = "";
        if (precision == 0) precision = 60;

        // Without a stored zone, derive the grid position from the degrees first.
        if (gridZone == 0) {
            // Degrees / 360 * 2π gives radians; e.g. 45 degrees gives π/4.
            longitudeRadians = (longitudeDegrees / 360) * (2 * Math.PI);
            latitudeRadians = (latitudeDegrees / 360) * (2 * Math.PI);
            // Only northing, zone and easting are read from this converter; they are stored as
            // gridX, gridZone and gridY and fed into the second converter.
            coords.ui.GeoConverter geo = new coords.ui.GeoConverter (latitudeDegrees, longitudeDegrees, false, 0, 0);
            geo.computeCoordinates ();
            gridX = geo.northing;
            gridZone = geo.zone;
            gridY = geo.easting;
            // Here only the convergence values are kept from the grid converter, while the radians
            // come from the degrees above.
            GeoConverter converter = new GeoConverter (gridX, gridZone, gridY, gridZone);
            converter.flagK = true;
            converter.convert ();
            // An invalid conversion returns 6 before the date is checked, leaving status 0 and
            // valid false.
            if (!(converter.isValid ())) return 6;
            this.convergence = converter.convergence;
            this.convergenceDelta = converter.convergenceDelta;    
        } else {
            // With a stored zone the degree fields are ignored and the radians come from the
            // converter's latitude and longitude.
            GeoConverter converter = new GeoConverter (gridX, gridZone, gridY, gridZone);
            converter.flagK = true;
            converter.convert ();
            if (!(converter.isValid ())) return 6;
            this.latitudeRadians = converter.latitude;
            this.longitudeRadians = converter.longitude;
            this.convergence = converter.convergence;
            this.convergenceDelta = converter.convergenceDelta;
        }

        // The date is checked as the caller set it; advanceDay below runs only after this check.
        status = checkDate (day, month, year);
        if (status > 0) return status;

        // Example: 22:30:00 gives 81000 + 10800 = 91800 seconds, which is above 86400, so it
        // becomes 5400 and the date moves one day forward; the fraction handed on is then 0.0625.
        double timeSeconds = hour * 3600.0 + minute * 60.0 + second + utcOffsetSeconds;
        // Only sums above 86400 roll over; a sum of exactly 86400 stays and gives a fraction of
        // 1.0.
        if (timeSeconds > 86400) {
            timeSeconds = Math.abs (timeSeconds) - 86400;
            advanceDay (1);
        }
        // Both solvers receive timeSeconds / 86400 and read the date fields, which may have been
        // advanced just above.
        if ((mode == 0) || (mode == 2)) computeEphemeris (timeSeconds/86400.0, latitudeRadians, longitudeRadians);
        if (mode == 1) computeSun (timeSeconds/86400.0);
        // All three outputs come from the same fraction of a turn, truncated toward zero by the
        // casts; e.g. azimuth π is half a turn, giving azimuthScaled 3000 at precision 60,
        // azimuthDegrees 180 and text 180° 00' 0.0''.
        azimuthScaled = (int)(azimuth / (2 * Math.PI) * precision * 100);
        azimuthDegrees = (int)(azimuth / (2 * Math.PI) * 360);
        azimuthText = formatDegrees ((azimuth / (2 * Math.PI) * 360));
        // The same scaling as above, applied to the azimuth measured from convergence. The
        // result can be negative.
        gridAzimuthScaled = (int)((azimuth - convergence) / (2 * Math.PI) * precision * 100);
        valid = true;
        return status;
    }


    /**
     * Returns 7 when day is above 31 or above the length of the month, or month is above 12, and
     * returns 8 when year is above 2025 or below 1990; otherwise 0. Month 2 allows 29 days
     * whenever year % 4 is 0, so day 29 of month 2 returns 0 in such a year and 7 in any other.
     */
    int checkDate (int day, int month, int year) {
        if ((day > 31) || (month > 12)) return 7;
        if ((year > 2025) || (year < 1990)) return 8;
        if ((month == 4) && (day > 30)) return 7;
        if ((month == 6) && (day > 30)) return 7;
        if ((month == 9) && (day > 30)) return 7;
        if ((month == 11) && (day > 30)) return 7;
        if ((month == 2) && ((year % 4) == 0) && (day > 29)) return 7;
        if ((month == 2) && ((year % 4) != 0) && (day > 28)) return 7;
        return 0;
    }
    
    
    /**
     * Moves the date fields forward in place: days up to 28 return at once, month 2 ends after day
     * 28, or after 29 when year % 4 is 0, and the other months end through the checks below.
     */
    void advanceDay (int incrementor) {
        // always moves on by a single day
        day = day + 1;
        if (day <= 28) return;
        // Example: day 28 of month 2 becomes 29, which is kept when year % 4 is 0; otherwise, and
        // also when stepping from 29 to 30, the date becomes day 1 of month 3.
        if (month == 2) {
            if ((year % 4 == 0) && (day == 29)) return;
            day = 1;
            month = 3;
            return;
        }
        // Days 29 and 30 return here. Day 32 is reached only from a kept day 31 and rolls to day 1
        // of the next month. Month 13 wraps to month 1 of the next year before falling through.
        if (day != 31) {
            if (day != 32) return;
            day = 1;
            month = month + 1;
            if (month != 13) return;
            month = 1;
            year = year + 1;
        }

        // Day 31 is kept in the months listed; in any other month it becomes day 1 of the next
        // month, e.g. day 30 of month 4 steps to 31 and then to day 1 of month 5. After a year
        // wrap month is 1, so nothing changes here.
        if ((month == 1) || (month == 3) || (month == 5) || (month == 10) || (month == 12) || (month == 7) || (month == 8)) {
            ;       // OK for 31 day months

        } else {
            day = 1;
            month = month + 1;
        }
    }
    
    
    /**
     * Builds a day count from the date and evaluates several sine and cosine series in that count
     * and the shifted day fraction. These yield the angles held in obliquity, declination and
     * rightAscension, which become a sidereal angle and an hour angle at the place and then an
     * azimuth in radians stored in azimuth. Each loop bound, 122, 68 and 47, equals the length of
     * the arrays that loop reads, so tables must change length together with their loop.
     */
    void computeSun (double timeFraction) {
        double dayNumber, analemticTerm, orbitalLatitude, orbitalLongitude, aberrationCoefficient;
        double[] aberrationCoefficients = new double[] {18461.4, 1010.2, 999.7,
                                                        -623.7, -199.5, -166.6,  117.3,   61.9,  33.4,
                                                        31.8, -29.7, -15.6,    15.1,  -12.1,  -8.9,
                                                        -8.3, -8,     -7.5,     6.7,   -6.6,  -6.5,
                                                        -6.3,  5.6,   -5.4,    -5.3,   -5.1,  -4.9,
                                                        4.8,  -4.3,    4,       -4,     -3.7,  -3,
                                                        2.8,  -2.4,   -2.2,     2.1,    1.8,    1.6,
                                                        1.6,  1.5,    -1.5,     1.3,   -1.3,    1.2,
                                                        1.1, -1.1,    -1,       -0.8,    0.8,    0.8,
                                                        0.8,  0.8,    -0.7,    -0.7,   -0.7,   -0.7,
                                                        -0.7, -0.7,    0.6,     0.6,   -0.6,   -0.6,
                                                        -0.6, -0.6,    0.5,     0.4,   -0.4};
        double[] phasesList = new double[] {323.0479,  148.3822,  222.2863,  125.767,   25.0054, 311.1012, 160.3289, 333.7164,
                                             59.5673,   47.6206,  122.6958,  136.4355, 345.6631, 231.1618, 21.9342,  18.2517,
                                            196.5999,  308.0301,  151.4534,  113.8203, 319.9767, 249.1438, 225.3575,  61.6884,
                                            145.311,   219.2151,   33.8809,  224.4075, 267.8442, 159.0507,  92.1559, 288.486,
                                            187.7244,  296.1905,   13.0587,   51.8629, 244.9015,  62.6385, 210.3396, 232.9548,
                                            170.9974,  321.7698,   28.0766,  157.2577, 357.6098, 348.7343, 119.6246,  74.4781,
                                             56.4961,   58.6172,  336.7876,  314.1724, 132.5213, 247.0227, 318.9599,  32.864, 
                                            133.3643,  354.7506,  291.3453,   43.5512, 117.4553, 330.6452, 299.1546, 110.7491,
                                            320.9268,  256.8482,   49.7417,  285.4149};
        double[] ratesList = new double[] {13.2293503, 26.29434318, -0.16435742, -11.15214795, -24.54585567, 1.91284492, 37.61084855,  39.35933605,
                                           24.21714082,12.90063545,-10.16654769,  14.9778378,   50.67584142, 12.13774821, -23.56025541, 13.17639647,
                                           -36.62524829, 2.89844518,  25.30874292,-22.46865332, 14.21495056, 39.6880509,  -1.14995768,  25.42009942,
                                            27.27994343, 0.82124284,-12.24375004,  1.03860118,  13.28230412, 52.42432892,-13.28230412, -35.5336462,
                                           -48.92735392,-26.62305802,-35.86236105, 15.30655265,  37.2821337,  23.23154056,-11.4808628,  25.96562833,
                                            63.7408343, 28.04283068,-25.53145593,  38.59644881, 61.9923468,  49.69024116, -9.18094743, 52.75304377,
                                            25.20274108,26.40569968, 38.37373579,   0.92724467, -0.05300092, 38.4850923,  13.17633341, -13.28236719,
                                            15.96343806,13.28236719, 13.17633347,  13.22571251,-13.23298809, 40.34493631, -9.40366045,-21.48305306,
                                            12.0263917, 48.59863907, 14.10359405, -34.54804594};
        double[] nutationDistortion = new double[] {22639.6,  -4586.4,   2369.9,   769,     -666.6,   -411.6,  -211.7,   -205.5,
                                                    192,      -164.7,     147.4,   -125,     -109.4,    -55.2,   -45.1,     39.5,
                                                    -38.4,     36.1,      -30.8,    28.5,    -24.4,     18.6,    18,        14.6,
                                                    14.4,      14.3,       13.9,    -13.2,    9.7,       9.4,     -8.6,      -8.5,
                                                     -8.1,     -7.7,       -7.5,    -7.4,    7.3,      -6.4,     -5.7,     -4.4,
                                                     -4,        3.2,       -2.9,    -2.7,    2.6,       2.5,      -2.5,     -2.2,
                                                      2,        1.9,       -1.9,    1.7,    -1.4,      -1.4,      1.3,       1.2,
                                                     -1.2,      1.2,       -1.2,    1.1,    -1.1,      1.1,      -1,        -0.9,
                                                      0.8,      0.8,        0.8,    0.7,     0.7,      0.6,      0.6,      -0.6,
                                                      -0.6,      0.6,       0.6,    0.6,    -0.5,      0.5,      -0.5,     -0.5,
                                                      0.4,      0.4,        0.4,    0.4,    -0.4,      0.4,      -0.4,      0.4,
                                                     -0.4,      0.4,       0.4,    -0.3,    0.3,      0.3,      0.3,       0.3,
                                                     -0.3,     -0.3,      -0.3,    -0.3,   -0.3,     -0.3,     -0.3,      0.3,
                                                     -0.3,      0.3,       0.3,     0.3,    0.3,     -0.2,      0.2,       0.2,
                                                      0.2,     -0.2,      -0.2,    -0.2,    0.2,     -0.2,     -0.2,      0.2,
                                                      0.2,      0.2};
        double[] obliquityDegrees = new double[] {185.3343,  348.0533,  197.2809,  10.6685,  356.9288,  286.0959,  173.3876,  344.9821,
                                                  22.6152,    159.6479,  188.4055,  98.6405,  182.2631,   88.8149,  111.4301,  259.2384,
                                                  150.7724,   196.0028,  336.1066,  351.1245,  194.2098,   86.6938,   95.5693,   25.6864,
                                                  207.9495,    80.5032,   34.5619,  358.7218,   13.7397,   61.9574,  170.3164,  283.9747,
                                                  156.5767,     7.5973,  353.8576,  341.9109,   55.2023,   96.5193,  123.3768,  147.7012,
                                                  296.7644,   249.4128,   19.5440,  333.0354,  191.4766,  354.1957,  176.4588,   85.7437,
                                                  219.8961,    21.3370,  322.3669,  272.0280,  268.1139,   84.5726,  280.9035,   74.7471,
                                                  161.4409,   211.0206,  179.1919,   33.2837,   86.7650,  153.7863,  308.7111,  184.0561,
                                                  28.7576,     56.7134,   68.3696,  199.0740,   21.8109,  153.8436,   18.0341,  109.3090,
                                                  138.8257,   187.4554,  258.2883,   99.4834,  192.9316,  247.2917,  355.6506,  281.8536,
                                                  58.8862,    212.1917,  283.0247,  295.9214,  313.4914,  233.5520,   99.5905,  339.1778,
                                                  275.0992,   124.0560,   44.0244,  153.5055,   97.8870,  158.2841,  321.3012,  130.5017,
                                                  122.0986,   144.6300,  114.5013,   76.8682,  167.2452,  204.8783,   31.4907,  222.9673,
                                                  252.4840,   108.3589,   24.7363,  350.1745,  179.5299,  338.8397,  246.3416,  224.6765,
                                                  16.8109,    191.1386,  274.1492,    1.7930,   50.0108,  329.9642,  319.2957,  292.8502,
                                                  176.2563,    31.7421};
        double[] variation = new double[] {13.06499288, -11.31650537,  24.38149825,  26.12998575,  0.98560026, 26.4587006,    1.7484875,  -10.33090511,
                                           37.44649112, -23.39589799,  12.07939262,  12.19074912,  14.05059314, 2.07720235,  39.52369347, -13.39370772,
                                           -35.69800362, 39.19497862, -22.63301075, -12.30210563,   25.36709851, 0.87424375,  13.17634938,  36.46089086,
                                           50.511484,   -0.00363779,   48.7629965,   14.81348038,   25.14438549,-37.77520597,  2.73408776,  25.255742,
                                           -22.41029773,  27.11558601,   1.97120052, -9.34530486,   -0.05295392, 10.98779052,  50.84019885, -34.71240336,
                                            52.58868635,-23.5072545,    38.43209138, -21.64741049,   11.09379236,-13.28770589,   0.76288724,  3.0628026,
                                            61.82798937, 52.2599715,   -47.77739624,  13.93923663,  -1.09160209, -0.32871485,  26.24134226,-10.44226162,
                                            -9.56801787, 49.52588374,   15.0361934,   63.57647687,  -0.11135651, 13.12154172,  63.90519172, 27.87847325,
                                            35.4752906,  -0.61621384,   0.00055305,  38.20937836,   13.16607005,-36.68360388,  -0.90252788, 38.32073488,
                                            -47.014509,  14.26795147, -11.20514886,  28.2071881,    40.18057888,-24.7102131,    15.79908064, 24.0527834,
                                            -36.78960571,52.9174012,   27.44430086,  36.57224737,   -60.07950187,-49.85459859,  10.00219027,-23.61861101,
                                            12.95363637, -0.24743362,  13.03845048, -21.42469747,   0.00044378, -0.05301689,   0.02654197,  0.06245676,
                                            65.65367922,-33.7268031,   38.53809321,  -9.23930302,   3.71968802, 51.49708426,  49.74859676, 60.84238911,
                                            -24.49285476, 40.50929373, 38.64944972, -10.11354678,  -0.22271302, -8.3597046,  -22.52165424,-62.15670422,
                                            24.15878523, 26.35269877,  15.14219522, 13.82788012,  -49.09171135,-20.66181023, -46.79179598, 37.55784763,
                                            -0.00412538, -0.05654927};
        double[] solarDistances = new double[] {186.53,  34.31,  28.23, 10.17,  3.09,   1.92,  1.44, 1.15,   -0.98,  -0.95,
                                               -0.71,    0.62,   0.60,  -0.40, 0.37,  -0.30, -0.30, 0.28,  0.26,   0.23,
                                               -0.23,    0.15,   0.13, -0.12,  -0.11,  -0.11, -0.10, 0.09, -0.08,  0.07,
                                               0.05,    -0.05,  -0.05,  0.04, -0.04,   0.04,  0.03, 0.03,  0.02, -0.02,
                                               0.02,     0.02,  -0.02,  0.02,  0.02,  -0.01, -0.01};
        double[] solarObliquity = new double[] {185.3343,  348.0533,  197.2809, 10.6685, 22.6152,159.6479, 344.9821, 188.4054,
                                                98.6405,   182.2631,  259.2384, 196.0028,150.7724,356.9288, 336.1066, 173.3876,
                                                194.2098,  207.9495,   34.5619,  25.6864,351.1245, 95.5693,  13.7397,358.7218,
                                                283.9747,   88.8149,    7.5973, 156.5767,274.1492,147.7012,341.9109, 19.5440,
                                                96.5193,    21.3370,  249.4128,219.8961,322.3669,333.0354, 33.2837, 170.3164,
                                                191.4766,  211.0206,  354.1957,280.9035,272.0280,247.2917, 184.0561};
        double[] solarObliquityVariation = new double[] {13.06499288, -11.31650537,  24.38149825,  26.12998575,
                                                         37.44649112, -23.39589799, -10.33090511,  12.07939262, 12.19074912,
                                                         14.05059314, -13.39370772,  39.19497862, -35.69800362,  0.98560026, -22.63301075,
                                                          1.7484875,  25.36709851,  50.511484,     48.7629965,  36.46089086,-12.30210563,
                                                         13.17634938,  25.14438549,  14.81348038,  25.255742,    2.07720235, 27.11558601,
                                                        -22.41029773,  15.14219522,-34.71240336,  -9.34530486,  38.43209138, 10.98779052,
                                                         52.2599715, -23.5072545,   61.82798937, -47.77739624, -21.64741049, 63.57647687,
                                                          2.73408776,  11.09379236,  49.52588374, -13.28770589, 26.24134226, 13.93923663,
                                                        -24.7102131,  27.87847325};

        // Day fraction shifted by the fixed offset of 0.125 day
        double transley = timeFraction - 0.125;
        // Example: year 1990, month 3, day 1 gives 5 * 365 + 5 / 4 = 1826, plus 59 + 1 = 1886;
        // 1990 % 4 is not 0, so no leap day is added.
        int daysOrbit = (year - 1985) * 365 + ((year - 1985) / 4);          //! day count since 1985
        daysOrbit = daysOrbit + daysBeforeMonth[month - 1] + day;         
        if ((year % 4) == 0 && month > 2) daysOrbit = daysOrbit + 1;
        dayNumber = daysOrbit;
        // Both angles grow linearly with dayNumber and are converted from degrees to radians
        // before the sine and cosine terms below use them.
        analemticTerm = 55.20675 - 0.05295377 * dayNumber;
        analemticTerm = analemticTerm * Math.PI / 180;
        orbitalLatitude = 199.22273 + 1.971295 * dayNumber;
        orbitalLatitude = orbitalLatitude * Math.PI / 180;
        double nutationTerm = (-17.2 * Math.sin (analemticTerm) - 1.32 * Math.sin (orbitalLatitude))/3600;
        // A linear drift in dayNumber and the shifted fraction, plus two cosine terms divided by
        // 3600, all in degrees before the conversion to radians.
        double obliquity = 23.4412 - 3.6e-7 * dayNumber - 3.6e-7 * (timeFraction - 0.125) + (9.2 * Math.cos (analemticTerm) + 0.57 * Math.cos (orbitalLatitude))/3600;
        obliquity = obliquity * Math.PI / 180;

        // Kept in degrees here; nutationTerm and the series sum are added in the same unit before
        // the conversion to radians.
        orbitalLongitude = 18.2517 + 13.1764 * dayNumber + 13.1764 * transley;       // degrees

        double meanAnomaly = 0;
        // Each term takes the phase obliquityDegrees[J] plus the rate variation[J] times the day
        // count and shifted fraction, in degrees, weighted by nutationDistortion[J]; the sum is
        // divided by 3600 when added.
        for (int J = 0; J < 122; J++) {
            meanAnomaly = meanAnomaly + nutationDistortion [J] * Math.sin ((obliquityDegrees [J] + variation [J] * dayNumber + variation [J] * (timeFraction - 0.125)) * Math.PI/180 );
        }
        orbitalLongitude = orbitalLongitude + nutationTerm + (meanAnomaly/3600);
        orbitalLongitude = orbitalLongitude * Math.PI / 180;                    // radians

        aberrationCoefficient = 0;
        // Same phase-plus-rate form with phasesList and ratesList, weighted by
        // aberrationCoefficients; the sum is divided by 3600 and then turned into radians.
        for (int J = 0; J < 68; J++) {
            aberrationCoefficient = aberrationCoefficient + aberrationCoefficients [J] * Math.sin ((phasesList [J] + ratesList [J] * dayNumber + ratesList [J] * (timeFraction - 0.125)) * Math.PI/180);
        }
        aberrationCoefficient = aberrationCoefficient / 3600;
        aberrationCoefficient = aberrationCoefficient * Math.PI / 180;

        // Only the sign of sinRA is used, to pick the half circle, while asin of cosRA /
        // cos(declination) gives rightAscension in [-π/2, π/2].
        double sinRA = Math.cos (orbitalLongitude) * Math.cos (aberrationCoefficient);
        double cosRA = Math.sin (orbitalLongitude) * Math.cos (aberrationCoefficient) * Math.cos (obliquity) - Math.sin (aberrationCoefficient) * Math.sin (obliquity);
        double declination = Math.asin (Math.sin (orbitalLongitude) * Math.cos (aberrationCoefficient) * Math.sin (obliquity) + Math.sin (aberrationCoefficient) * Math.cos (obliquity));
        double rightAscension = Math.asin (cosRA / Math.cos (declination));
        double siderealTime = 0;
        // Two linear fits in the day count, switching at 3652, with exactly one applying; e.g.
        // dayNumber 1886 takes the second, 360 * (1886 + f - 0.125 - 1827) / 365.2422 + 100.387
        // degrees.
        if (dayNumber >= 3652) {
            siderealTime = (dayNumber + (timeFraction - 0.125) - 3653) * 359.9988 / 365.2422;
            siderealTime = siderealTime + 100.1783;
        }
        if (dayNumber < 3652) {
            siderealTime = 360 * (dayNumber + (timeFraction - 0.125) - 1827) / 365.2422;
            siderealTime = siderealTime + 100.387;
        }
        // A negative sinRA mirrors the angle to π minus it, reaching the half circle that asin
        // alone cannot return.
        if (sinRA < 0) rightAscension = Math.PI - rightAscension;
        if (sinRA >= 0) rightAscension = rightAscension;

        // The time of day adds 360 degrees per day. After rightAscension is subtracted, the
        // truncating cast brings the angle to within one turn of zero and the next line lifts
        // negatives into [0, 2π). E.g. -7.0 gives -7.0 + 2π = -0.717, then 5.566.
        siderealTime = siderealTime + 360 * (timeFraction - 0.125);
        siderealTime = siderealTime * Math.PI / 180;
        siderealTime = siderealTime - rightAscension;
        siderealTime = siderealTime - (int)(siderealTime / 2 / Math.PI) * 2 * Math.PI;
        if (siderealTime < 0) siderealTime = siderealTime + 2 * Math.PI;

        //            Hour angle

        double   cosineLST = 0.0;                                 // in radians
        // The place's east longitude, held in longitudeRadians as computeEphemeris gets it, turns
        // the Greenwich hour angle into the local one.
        double   hourAngle = cosineLST + siderealTime + longitudeRadians;      // in radians
        if (hourAngle >= 2 * Math.PI) hourAngle = hourAngle - 2 * Math.PI;
        if (hourAngle < 0) hourAngle = hourAngle + 2 * Math.PI;

        double latitude = latitudeRadians;                            // the place's latitude, radians

        // atan returns (-π/2, π/2). When (hourAngle - π) * tangent is at least 0, negatives are
        // lifted by 2π; otherwise π is added. E.g. hourAngle below π with atan 0.5 gives π + 0.5.
        // An infinite tangent from a zero denominator yields ±π/2.
        double tangent = Math.sin (hourAngle) / ((Math.tan (latitude) * Math.cos (hourAngle) - Math.tan (declination)) * Math.cos (latitude));
        azimuth = Math.atan (tangent);
        if (((hourAngle - Math.PI) * tangent) >= 0) {
            if (azimuth < 0) azimuth = azimuth + 2 * Math.PI;
        } else azimuth = azimuth + Math.PI;

        if (correctionMode != 0) {                                                              // Optional correction, sign chosen by the mode
            // cosineLST, 0 until now, is reused for the correction angle: 3422.45 plus 47 cosine
            // terms in the same phase-plus-rate form, multiplied by 1.321955e-06 and passed
            // through asin.
            double orbitalDistance = 3422.45;
            for (int J = 0; J < 47; J++) {
                orbitalDistance = orbitalDistance + solarDistances [J] * Math.cos ((solarObliquity [J] + solarObliquityVariation [J] * dayNumber + solarObliquityVariation [J] * (timeFraction - 0.125)) * Math.PI/180);
            }
            cosineLST = Math.asin (orbitalDistance * 1.321955e-06);                             //! correction angle, radians
            if (correctionMode == 2) cosineLST = -cosineLST;
            azimuth = azimuth + cosineLST;                                                      //! Corrected angle, radians
        }

        // Azimuth lies in [0, 2π) before the correction, so one wrap at each end covers a result
        // pushed just past either end by it.
        if (azimuth >= 2 * Math.PI) azimuth = azimuth - 2 * Math.PI;
        if (azimuth < 0) azimuth = azimuth + 2 * Math.PI;
        return;
    }    //! of compute sun
    
    
    /**
     * Whole degrees, whole minutes and seconds with one decimal are taken from the fractional
     * parts by % 1 and truncation; e.g. 30.75 gives "30° 45' 0.0''". compute only passes values in
     * [0, 360).
     */
    String formatDegrees (double decimalAngle) {
        int degrees, minutes;
        double seconds;

        degrees = (int)decimalAngle;
        minutes = (int)((decimalAngle % 1) * 60);
        seconds = ((((decimalAngle % 1) * 60) % 1) * 60);
        return String.format ("%d° %02d' %03.1f''", degrees, minutes, seconds);
    }


    /**
     * Finds two angles, lsTable and siderealAngle, from quarter-year polynomials when mode is 0,
     * and otherwise from per-year tables plus linear terms. It adds the place's longitude to
     * siderealAngle and combines both with the latitude into azimuth in radians. The latitude and
     * longitude arguments are compute's radians, while the date fields are read directly.
     */
    void computeEphemeris (double timeFraction, double latitude, double longitude) {
        double   lsTable, siderealAngle = 0.0;
        double[] hourAngleCoefficients;
        double[] angularRate;
        double[] epochFlag = new double[4];
        // 25 entries, like LONGUS1 and MGOLONG, all indexed by year - 1985 and capped at 24.
        double[] jollyDay = {-0.0314, -0.2736, 0.4842, 0.242, -0.0002, -0.2424, 0.5154, 0.2732, 0.031, -0.2112,
                             0.5466,   0.3044,  0.0622,-0.18, 0.5778,  0.3356,  0.0934, -0.1488,0.609, 0.3668,
                             0.1246,  -0.1176,  0.6402, 0.398, 0.1558};
        // polynomial coefficients per quarter of the year
        double[][] hourAngleArray = {
                                    {-0.403783,   0.0117695, 0.006932965, -0.0001755937, -1.667227e-05,  6.886568e-07},
                                    { 0.07375082, 0.0675177,-0.00114914,   -0.0002574297, -4.881032e-06,  6.198501e-07},
                                    { 0.4042145, -0.01063154,-0.006018639,  0.0001252878,  1.085379e-05, -3.392565e-07},
                                    {-0.05000645,-0.06791145, 0.0005878682, 0.0002084741,  1.965639e-05, -1.22875e-06}};
        // Same layout as hourAngleArray: one row of six coefficients per quarter, constant term
        // first.
        double[][] longitudeArray = {
                                    {3.129742, -0.02036408, 0.0004129157, 0.0006008169, -6.135281e-05,   1.805804e-06},
                                    {3.123228,  0.0130821, -0.0002368588,-0.000291588,   1.619689e-05,   1.933653e-07},
                                    {3.125941, -0.008374239, 0.0006577082, 0.0003602912,-3.543179e-05,   8.180021e-07},
                                    {3.18519,   0.0143169,  -0.0009764472,-0.0002712997, 6.19421e-06,    9.285158e-07}};
        // one entry per year from 1985, the last one used for all later years
        double[] LONGUS1 = new double[] {1.557325, 1.557397, 1.557465, 1.557531, 1.557596, 1.557662, 1.557729,
                                         1.557804, 1.557876, 1.557955, 1.558084, 1.558168, 1.558254, 1.558342,
                                         1.558431, 1.558516, 1.558598, 1.558677, 1.558752, 1.558821, 1.558885,
                                         1.558947, 1.559007, 1.559065, 1.559123};

        double[] MGOLONG = new double[] {1.107876, 1.098214, 1.105861, 1.096343, 1.087085, 1.078201, 1.086918,
                                         1.078560, 1.070446, 1.062470, 1.071528, 1.063232, 1.054741, 1.045927,
                                         1.053925, 1.044158, 1.034085, 1.023670, 1.030236, 1.019330, 1.008494,
                                         .99778797, 1.004515, .9942576, .9844172};

        // Day of the year; e.g. day 1 of month 3 gives 59 + 1 = 60, or 61 when year % 4 is 0.
        int dayNumber = daysBeforeMonth [month - 1] + day;
        if ((year % 4) == 0 && month > 2) dayNumber = dayNumber + 1; 
        
        if (mode == 0) {
            double epochDay = dayNumber + timeFraction;
            // Years from 2010 on use entry 24; checkDate keeps year at 1990 or later, so the index
            // is at least 5.
            int index = 24;
            if ((year - 1985) < 25) {
                index = year - 1985;
                epochDay = epochDay + jollyDay [index];
            } else {
                epochDay = epochDay + jollyDay [24];
            }
            // The bounds are tested from the top down, so the smallest matching bound wins:
            // epochDay 100 is at most 274 and 182 but above 91, giving quarter 1.
            int quarter = 3;
            if (epochDay <= 274) quarter = 2;
            if (epochDay <= 182) quarter = 1;
            if (epochDay <= 91) quarter = 0;
            // All four offsets are filled, but only epochFlag[quarter] is used; e.g. epochDay 100
            // gives x = (100 - 91) * 0.1 = 0.9.
            epochFlag [0] = epochDay * 0.1;
            epochFlag [1] = (epochDay - 91) * 0.1;
            epochFlag [2] = (epochDay - 182) * 0.1;
            epochFlag [3] = (epochDay - 274) * 0.1;
            hourAngleCoefficients = hourAngleArray [quarter];
            // Horner form of c0 + c1 x + ... + c5 x^5 with x = epochFlag[quarter]; the same form
            // yields siderealAngle from longitudeArray.
            lsTable = ((((hourAngleCoefficients [5]*epochFlag [quarter]+hourAngleCoefficients [4]) * epochFlag [quarter]+hourAngleCoefficients [3])*epochFlag [quarter] +hourAngleCoefficients [2]) * epochFlag [quarter] + hourAngleCoefficients [1]) * epochFlag [quarter] + hourAngleCoefficients [0];
            angularRate = longitudeArray [quarter];
            siderealAngle = ((((angularRate [5]*epochFlag [quarter]+angularRate [4]) * epochFlag [quarter]+angularRate [3])* epochFlag [quarter] +angularRate [2]) * epochFlag [quarter] + angularRate [1]) * epochFlag [quarter] + angularRate [0];
            // Time past the 0.125-day offset adds 2π per day, followed by the place's longitude.
            siderealAngle = siderealAngle + 2.0 * Math.PI*(timeFraction - 0.125) + longitude;
        } else {
            int index = 24;
            if ((year - 1985) < 25) {
                index = year - 1985;
                lsTable = LONGUS1 [index];
            } else {
                lsTable = LONGUS1 [24];
            }
            // Below 0.125 the time term would be negative, so the previous day is used with
            // fraction + 0.875. The two forms differ by exactly one day, e.g. fraction 0.0625 uses
            // dayNumber - 1 and 0.9375.
            if (timeFraction < 0.125) {
                siderealAngle = MGOLONG [index] + 0.017203 * (dayNumber - 1) + (timeFraction + 0.875) * Math.PI * 2.0 * 1.002738 + longitude;
            } else {
                siderealAngle = MGOLONG [index] + 0.017203 * dayNumber + (timeFraction - 0.125) * Math.PI * 2.0 * 1.002738 + longitude;
            }
        }

        // Each line removes one turn when the angle is above 2π, so at most two turns are removed;
        // angles at or below zero are left as they are for the sine and cosine below.
        if (siderealAngle > 2.0 * Math.PI) siderealAngle = siderealAngle - 2.0 * Math.PI;
        if (siderealAngle > 2.0 * Math.PI) siderealAngle = siderealAngle - 2.0 * Math.PI;
        // sin(lsTable) / cos(lsTable) is the tangent of lsTable.
        double AZNUM = Math.sin (latitude) * Math.cos (siderealAngle) - Math.cos (latitude) * Math.sin (lsTable) / Math.cos (lsTable);
        double AZDEN = Math.sin (siderealAngle);
        double AZAMNT;

        // A near-zero AZNUM would make the ratio overflow, so the angle is set to π/2 directly.
        if (Math.abs (AZNUM) <= 0.0000000001) {
            AZAMNT = Math.PI / 2.0;
        } else {
            AZAMNT = Math.abs (Math.atan (AZDEN / AZNUM));
        }
        // AZAMNT lies in [0, π/2], and the signs of sin(siderealAngle) and AZNUM pick the
        // quadrant. With AZAMNT 0.3: a non-negative sine and negative AZNUM keep 2π - 0.3 = 5.98;
        // both negative give 0.3; only the sine negative gives π - 0.3; neither negative gives π +
        // 0.3.
        azimuth = 2.0 * Math.PI - AZAMNT;
        if (((Math.sin (siderealAngle) <  0.0) && (AZNUM < 0.0))) azimuth = AZAMNT;
        if (((Math.sin (siderealAngle) <  0.0) && (AZNUM >=0.0))) azimuth = Math.PI - AZAMNT;
        if (((Math.sin (siderealAngle) >= 0.0) && (AZNUM >=0.0))) azimuth = Math.PI + AZAMNT;    
        return;
    }    //! of compute ephemeris


    /**
     * True only after the last compute ran to its end; false before the first call and after any
     * early return.
     */
    public boolean isValid () {
        return valid;
    }

}
