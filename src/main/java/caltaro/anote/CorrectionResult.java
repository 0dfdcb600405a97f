package caltaro.anote;

import java.util.ArrayList;

/**
 * Range and direction corrections for one distance, from the Meteo-11 bulletin MeteoMain saves
 * (rows TT/YY/SS, ground pressure MSR_PPP and temperature MSR_TTT deviations), the charge
 * temperature and the muzzle velocity deviation. calculate() returns 0, or an error code n that
 * GrpActivity shows as item n-1 of R.array.ErrRU.
 *
 * Model (flat fire, point mass, drag proportional to v^2 with a constant drag coefficient):
 * horizontal velocity u(x) = V0 e^(-kx), so the time of flight is T = (e^(kD) - 1) / (k V0) and,
 * from y'' = -g / u^2, the angle of departure is tan(theta) = g / (2 k V0^2) ((e^(2kD) - 1) / (2kD) - 1).
 * The maximum ordinate is the flat-fire Y = g T^2 / 8. The bulletin rows are already means from
 * the ground up to each row's height, so the ballistic values of a trajectory are the bulletin's
 * values at the height Y (linear between rows). Wind: the lag rule, a wind W along or across the
 * line of fire moves the point of fall by W (T - D / V0). Air density rho / rho0 =
 * (1 + dP / 750) / (1 + dTau / 288.9) scales k; charge temperature and dV0 scale V0; their range
 * effect is the first-order change of D at the same angle of departure. A correction is the
 * opposite of the deviation. No drift, Earth rotation or height of the fire position terms.
 * Errors: 1 no projectile or charge, 2 under MIN_DISTANCE, 3 the departure angle would pass 45
 * degrees (beyond the flat-fire branch), 4 no bulletin, 5 the apex is above the last filled row.
 * tzrText (FP_TZR) is kept but not used: no file says what it changes.
 */
public class CorrectionResult
   {
   GrpActivity activity;

   int projectileIndex;
   int chargeIndex;
   int azimuthMils;
   int azimuthOffset;
   // The place of the fire position is taken but not used: no correction here depends on it.
   int positionX;
   int positionZone;
   int positionY;
   int offsetX;
   int offsetY;
   int distance;

   int deltaDistance;
   int deltaAzimuth;
   int errorCode;

   ArrayList<String> ttValues;
   ArrayList<String> yyValues;
   ArrayList<String> ssValues;
   String msrPText;
   String msrTText;
   String tzarText;
   String tzrText;
   String otklvText;

   static final double G = 9.81;
   /** Standard air density (kg/m^3) at 750 mm Hg and 288.9 K, the bulletin's reference state. */
   static final double RHO0 = 750 * 133.322 / ( 287.05 * 288.9 );
   /** Drag coefficient taken for every projectile (a typical order of magnitude, assumed). */
   static final double CD = 0.3;
   /** Change of V0 per degree of charge temperature above 15 degrees C, as a fraction (assumed). */
   static final double V0_PER_DEGREE = 0.001;
   /** No correction is listed below this distance, in metres (error 2). */
   static final int MIN_DISTANCE = 100;

   /** Per position of R.array.Snarad: calibre (m) and mass (kg); k = rho0 pi d^2 / 4 CD / (2 m). */
   static final double[][] PROJECTILES = { {}, { 0.122, 22 }, { 0.082, 3.1 }, { 0.120, 16 }, { 0.100, 15.6 } };
   /** Muzzle velocity (m/s) per projectile and charge position (Zarad_864 or Rings); one value = fixed charge. */
   static final double[][] V0 = {
         {},
         { 0, 700, 600, 500, 400, 300 },
         { 0, 70, 110, 150, 190, 230 },
         { 0, 110, 160, 210, 260, 310 },
         { 900 } };

   public CorrectionResult( GrpActivity activity, ArrayList<String> ttValues, ArrayList<String> yyValues,
         ArrayList<String> ssValues, String msrPText, String msrTText, String tzarText, String tzrText, String otklvText )
      {
      this.activity = activity;
      this.ttValues = ttValues;
      this.yyValues = yyValues;
      this.ssValues = ssValues;
      this.msrPText = msrPText;
      this.msrTText = msrTText;
      this.tzarText = tzarText;
      this.tzrText = tzrText;
      this.otklvText = otklvText;
      }

   /** Bulletin code: a negative value is written as its absolute value plus 50 (plus 500 for the pressure). */
   static int decode( String code, int negativeFrom )
      {
      int value = Integer.parseInt( code.trim() );
      // Example: decode("53", 50) gives -3, decode("512", 500) gives -12, and decode("20", 50)
      // gives 20; text that is not an integer throws NumberFormatException out of calculate().
      return value < negativeFrom ? value : negativeFrom - value;
      }

   static double tanDeparture( double d, double k, double v0 )
      {
      // expm1 keeps precision when kD is small; then expm1(x) / x - 1 is close to x / 2 and tan
      // approaches the vacuum value g D / (2 V0^2).
      double x = 2 * k * d;
      return G / ( 2 * k * v0 * v0 ) * ( Math.expm1( x ) / x - 1 );
      }

   /**
    * The wind of a row as north and east components of where it blows; YY is the direction it
    * comes from in hundreds of mils of a 6000 ring (as MeteoMain writes it), SS its speed in m/s.
    */
   double[] wind( int row )
      {
      double speed = Integer.parseInt( ssValues.get( row ).trim() );
      // 60 hundreds of mils make a full turn, so the factor is 2 pi / 60; e.g. YY 15 gives pi / 2,
      // a wind from the east.
      double from = Integer.parseInt( yyValues.get( row ).trim() ) * Math.PI / 30;
      // Negated because YY is where the wind comes from, and the components give where it blows
      // to.
      return new double[]{ -speed * Math.cos( from ), -speed * Math.sin( from ) };
      }

   public int calculate()
      {
      errorCode = compute();
      return errorCode;
      }

   int compute()
      {
      // Position 0 of both tables is an empty placeholder, so indices start at 1.
      if ( projectileIndex < 1 || projectileIndex >= V0.length )
         {
         return 1;
         }
      double[] charges = V0[projectileIndex];
      int charge = charges.length == 1 ? 0 : chargeIndex;
      // A zero in position 0 of a multi-charge row makes charge position 0 an error.
      if ( charge < 0 || charge >= charges.length || charges[charge] == 0 )
         {
         return 1;
         }
      if ( distance < MIN_DISTANCE )
         {
         return 2;
         }
      double d = PROJECTILES[projectileIndex][0];
      // Example for position 1 (0.122 m, 22 kg): RHO0 is about 1.206, area 0.01169 m^2, so k is
      // about 9.6e-5 per metre.
      double k = RHO0 * Math.PI * d * d / 4 * CD / ( 2 * PROJECTILES[projectileIndex][1] );
      double v0 = charges[charge];
      double tan = tanDeparture( distance, k, v0 );
      if ( tan > 1 )
         {
         return 3;
         }
      double time = Math.expm1( k * distance ) / ( k * v0 );
      // Example: T = 10 s gives an apex of about 122.6 m.
      double apex = G * time * time / 8;

      // The bulletin at the heights of GrpActivity's table: ground (MSR_TTT, row 0's wind), then the rows.
      double[] heights = activity.bulletinHeights;
      if ( msrPText.trim().length() == 0 || msrTText.trim().length() == 0 || ttValues.get( 0 ).trim().length() == 0
            || yyValues.get( 0 ).trim().length() == 0 || ssValues.get( 0 ).trim().length() == 0 )
         {
         return 4;
         }
      int rows = 0;
      // Counts the complete rows from row 0 up, at most 19; a row with any empty field ends the
      // count, so rows above a gap are never used.
      while ( rows < 19 && ttValues.get( rows ).trim().length() > 0 && yyValues.get( rows ).trim().length() > 0
            && ssValues.get( rows ).trim().length() > 0 )
         {
         rows++;
         }
      if ( apex > heights[rows] )
         {
         return 5;
         }
      int upper = 1;
      // The loop ends because the check above guarantees apex <= heights[rows].
      while ( heights[upper] < apex )
         {
         upper++;
         }
      double part = ( apex - heights[upper - 1] ) / ( heights[upper] - heights[upper - 1] );
      // When upper is 1, the lower end is the ground: MSR_TTT for temperature and row 0's wind at
      // both ends.
      int low = Math.max( upper - 2, 0 );
      double tauLow = upper == 1 ? decode( msrTText, 50 ) : decode( ttValues.get( upper - 2 ), 50 );
      double tau = tauLow + ( decode( ttValues.get( upper - 1 ), 50 ) - tauLow ) * part;
      double[] windLow = wind( low );
      double[] windHigh = wind( upper - 1 );
      double north = windLow[0] + ( windHigh[0] - windLow[0] ) * part;
      double east = windLow[1] + ( windHigh[1] - windLow[1] ) * part;

      double ring = activity.maxAzimuth * 100;
      double fire = ( azimuthMils + azimuthOffset ) * 2 * Math.PI / ring;
      double along = north * Math.cos( fire ) + east * Math.sin( fire );
      // Along is positive toward the target and across is positive to the right; firing north,
      // these are the north and east components.
      double across = -north * Math.sin( fire ) + east * Math.cos( fire );
      double lag = time - distance / v0;

      double density = ( 1 + decode( msrPText, 500 ) / 750.0 ) / ( 1 + tau / 288.9 );
      double chargeTemperature = tzarText.trim().length() == 0 ? 15 : Double.parseDouble( tzarText.trim() );
      double dv = otklvText.trim().length() == 0 ? 0 : Double.parseDouble( otklvText.trim() );
      // dv is in percent. Example: dv -2 and a charge at 25 degrees give V0 times 0.99.
      double v0Actual = v0 * ( 1 + dv / 100 + V0_PER_DEGREE * ( chargeTemperature - 15 ) );
      // A central difference over plus and minus 1 m gives the change in departure angle per metre
      // of range.
      double slope = ( tanDeparture( distance + 1, k, v0 ) - tanDeparture( distance - 1, k, v0 ) ) / 2;
      // Keeping the same angle, a larger tan under actual conditions means the shell falls short,
      // hence the minus sign.
      double rangeAir = -( tanDeparture( distance, k * density, v0Actual ) - tan ) / slope;

      deltaDistance = (int) -Math.round( along * lag + rangeAir );
      // Across times lag over distance is the small deviation angle in radians, converted to units
      // of the ring.
      deltaAzimuth = (int) -Math.round( across * lag / distance * ring / ( 2 * Math.PI ) );
      return 0;
      }
   }
