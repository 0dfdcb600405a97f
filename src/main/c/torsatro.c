/*
 * Native coordinate conversions behind torsatro.TorsaTro: SK-42 <-> WGS-84 datum shift, UTM on
 * WGS-84 in both directions and MGRS parsing.  Angles are degrees, lengths metres; hemisphere 0
 * is north and 1 south.
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#define PI 3.14159265358979323846
#define DEG (PI / 180.0)
#define ARCSEC (DEG / 3600.0)

typedef struct { double a, e2; } Ellipsoid;

#define E2(rf) ((2.0 - 1.0 / (rf)) / (rf))
static const Ellipsoid KRASSOWSKY = { 6378245.0, E2( 298.3 ) };
static const Ellipsoid WGS84 = { 6378137.0, E2( 298.257223563 ) };

/* GOST R 51794-2008 SK-42 -> WGS-84: dX, dY, dZ (m), wx, wy, wz (rad), m; the rotations follow
 * the standard's coordinate-frame convention. */
static const double HELMERT[7] = { 23.57, -140.95, -79.8, 0.0, -0.35 * ARCSEC, -0.79 * ARCSEC, -0.22e-6 };

/* UTM: third-order Krueger series in n = f / (2 - f), well under a millimetre in a zone. */
#define UTM_F (1.0 / 298.257223563)
#define UTM_N (UTM_F / (2.0 - UTM_F))
#define UTM_K0 0.9996
#define UTM_FE 500000.0
#define UTM_FN 10000000.0
static const double UTM_ALPHA[3] = {
   UTM_N / 2 - 2 * UTM_N * UTM_N / 3 + 5 * UTM_N * UTM_N * UTM_N / 16,
   13 * UTM_N * UTM_N / 48 - 3 * UTM_N * UTM_N * UTM_N / 5,
   61 * UTM_N * UTM_N * UTM_N / 240 };
static const double UTM_BETA[3] = {
   UTM_N / 2 - 2 * UTM_N * UTM_N / 3 + 37 * UTM_N * UTM_N * UTM_N / 96,
   UTM_N * UTM_N / 48 + UTM_N * UTM_N * UTM_N / 15,
   17 * UTM_N * UTM_N * UTM_N / 480 };
/* rectifying radius */
#define UTM_A (6378137.0 / (1 + UTM_N) * (1 + UTM_N * UTM_N / 4 + UTM_N * UTM_N * UTM_N * UTM_N / 64))

static void geo_to_ecef( const Ellipsoid *el, double lat, double lon, double v[3] )
   {
   double sp = sin( lat * DEG ), cp = cos( lat * DEG );
   double n = el->a / sqrt( 1 - el->e2 * sp * sp );
   v[0] = n * cp * cos( lon * DEG );
   v[1] = n * cp * sin( lon * DEG );
   v[2] = n * ( 1 - el->e2 ) * sp;
   }

static void ecef_to_geo( const Ellipsoid *el, const double v[3], double *lat, double *lon )
   {
   double p = hypot( v[0], v[1] ), phi = atan2( v[2], p * ( 1 - el->e2 ) );
   for ( int i = 0; i < 8; i++ )
      {
      double sp = sin( phi );
      phi = atan2( v[2] + el->e2 * el->a / sqrt( 1 - el->e2 * sp * sp ) * sp, p );
      }
   *lat = phi / DEG;
   *lon = atan2( v[1], v[0] ) / DEG;
   }

/* out = (1 + m) R in + d; the inverse uses R transposed, exact to second order in the angles. */
static void helmert( const double in[3], double out[3], int inverse )
   {
   const double *h = HELMERT;
   double wx = h[3], wy = h[4], wz = h[5], s = 1 + h[6];
   if ( inverse )
      {
      double x = ( in[0] - h[0] ) / s, y = ( in[1] - h[1] ) / s, z = ( in[2] - h[2] ) / s;
      out[0] = x - wz * y + wy * z;
      out[1] = wz * x + y - wx * z;
      out[2] = -wy * x + wx * y + z;
      }
   else
      {
      out[0] = s * ( in[0] + wz * in[1] - wy * in[2] ) + h[0];
      out[1] = s * ( -wz * in[0] + in[1] + wx * in[2] ) + h[1];
      out[2] = s * ( wy * in[0] - wx * in[1] + in[2] ) + h[2];
      }
   }

/* Datum shift at height 0; the result longitude keeps the input's range (e.g. 0..360). */
static void datum_shift( double lat, double lon, int to_sk42, double *out_lat, double *out_lon )
   {
   double src[3], dst[3];
   geo_to_ecef( to_sk42 ? &WGS84 : &KRASSOWSKY, lat, lon, src );
   helmert( src, dst, to_sk42 );
   ecef_to_geo( to_sk42 ? &KRASSOWSKY : &WGS84, dst, out_lat, out_lon );
   *out_lon = lon + remainder( *out_lon - lon, 360.0 );
   }

/* tan of the conformal latitude from tau = tan(lat) */
static double conformal_tan( double tau, double e )
   {
   double s = sinh( e * atanh( e * tau / hypot( 1, tau ) ) );
   return tau * hypot( 1, s ) - s * hypot( 1, tau );
   }

/* inverse of conformal_tan by Newton's method */
static double geodetic_tan( double taup, double e )
   {
   double e2 = e * e, tau = taup;
   for ( int i = 0; i < 10; i++ )
      {
      double tp = conformal_tan( tau, e );
      double d = ( taup - tp ) * ( 1 + ( 1 - e2 ) * tau * tau ) / ( ( 1 - e2 ) * hypot( 1, tp ) * hypot( 1, tau ) );
      tau += d;
      if ( fabs( d ) < 1e-14 * fmax( 1, fabs( tau ) ) )
         break;
      }
   return tau;
   }

/* Transverse Mercator with unit scale: x east, y north of the equator, from lon relative to the
 * central meridian. */
static void tm_forward( double lat, double dlon, double *x, double *y )
   {
   double e = sqrt( WGS84.e2 ), cl = cos( dlon * DEG );
   double taup = conformal_tan( tan( lat * DEG ), e );
   double xi = atan2( taup, cl ), eta = asinh( sin( dlon * DEG ) / hypot( taup, cl ) );
   double xs = xi, es = eta;
   for ( int j = 1; j <= 3; j++ )
      {
      xs += UTM_ALPHA[j - 1] * sin( 2 * j * xi ) * cosh( 2 * j * eta );
      es += UTM_ALPHA[j - 1] * cos( 2 * j * xi ) * sinh( 2 * j * eta );
      }
   *x = UTM_A * es;
   *y = UTM_A * xs;
   }

static void tm_inverse( double x, double y, double *lat, double *dlon )
   {
   double xi = y / UTM_A, eta = x / UTM_A, xp = xi, ep = eta;
   for ( int j = 1; j <= 3; j++ )
      {
      xp -= UTM_BETA[j - 1] * sin( 2 * j * xi ) * cosh( 2 * j * eta );
      ep -= UTM_BETA[j - 1] * cos( 2 * j * xi ) * sinh( 2 * j * eta );
      }
   double taup = sin( xp ) / hypot( sinh( ep ), cos( xp ) );
   *lat = atan( geodetic_tan( taup, sqrt( WGS84.e2 ) ) ) / DEG;
   *dlon = atan2( sinh( ep ), cos( xp ) ) / DEG;
   }

static jfloatArray float_pair( JNIEnv *env, double a, double b )
   {
   jfloat v[2] = { (jfloat) a, (jfloat) b };
   jfloatArray r = ( *env )->NewFloatArray( env, 2 );
   if ( r )
      ( *env )->SetFloatArrayRegion( env, r, 0, 2, v );
   return r;
   }

/* Parses e.g. "4QFJ1234567890" into {northing, easting, zone, hemisphere}; 0 on bad input. */
static int parse_mgrs( const char *s, int out[4] )
   {
   static const char BANDS[] = "CDEFGHJKLMNPQRSTUVWX", COLS[] = "ABCDEFGHJKLMNPQRSTUVWXYZ",
      ROWS[] = "ABCDEFGHJKLMNPQRSTUV";
   int i = 0, zone = 0;
   while ( i < 2 && s[i] >= '0' && s[i] <= '9' )
      zone = zone * 10 + s[i++] - '0';
   if ( i == 0 || zone < 1 || zone > 60 || strlen( s ) < (size_t) i + 3 )
      return 0;
   const char *band = strchr( BANDS, s[i] ), *col = strchr( COLS, s[i + 1] ),
      *row = strchr( ROWS, s[i + 2] ), *digits = s + i + 3;
   if ( !band || !col || !row )
      return 0;
   /* column letters cycle A-H, J-R, S-Z by zone; rows start at F in even zones */
   int c = (int) ( col - COLS ) - 8 * ( ( zone - 1 ) % 3 );
   int r = ( (int) ( row - ROWS ) - ( zone % 2 ? 0 : 5 ) + 20 ) % 20;
   size_t nd = strlen( digits ), half = nd / 2;
   if ( c < 0 || c > 7 || nd == 0 || nd > 10 || nd % 2 )
      return 0;
   long e = 0, n = 0;
   for ( size_t k = 0; k < 5; k++ )
      {
      if ( k < half && ( digits[k] < '0' || digits[k] > '9' || digits[half + k] < '0' || digits[half + k] > '9' ) )
         return 0;
      e = e * 10 + ( k < half ? digits[k] - '0' : 0 );
      n = n * 10 + ( k < half ? digits[half + k] - '0' : 0 );
      }
   /* take the first 2000 km cycle at or above the band's lowest 100 km row, less one row of margin */
   int b = (int) ( band - BANDS ), south = b < 10;
   double x, y;
   tm_forward( -80.0 + 8.0 * b, 0.0, &x, &y );
   long base = (long) floor( ( UTM_K0 * y + ( south ? UTM_FN : 0 ) ) / 100000.0 ) * 100000 - 100000;
   long north = r * 100000L + n;
   while ( north < base )
      north += 2000000;
   out[0] = (int) north;
   out[1] = (int) ( ( c + 1 ) * 100000L + e );
   out[2] = zone;
   out[3] = south;
   return 1;
   }

JNIEXPORT jfloatArray JNICALL Java_torsatro_TorsaTro_ConvertGeoSk42_1ToGeoWgs( JNIEnv *env, jclass cls, jfloat lat, jfloat lon )
   {
   double la, lo;
   datum_shift( lat, lon, 0, &la, &lo );
   return float_pair( env, la, lo );
   }

JNIEXPORT jfloatArray JNICALL Java_torsatro_TorsaTro_ConvertGeo_1ToSK42( JNIEnv *env, jclass cls, jfloat lat, jfloat lon )
   {
   double la, lo;
   datum_shift( lat, lon, 1, &la, &lo );
   return float_pair( env, la, lo );
   }

/* {easting, northing}; zone = floor((lon + 180) / 6) + 1 as the Java callers compute it. */
JNIEXPORT jfloatArray JNICALL Java_torsatro_TorsaTro_ConvertLatLngToUTM( JNIEnv *env, jclass cls, jfloat lat, jfloat lon )
   {
   int zone = (int) floor( ( lon + 180.0 ) / 6.0 ) + 1;
   double x, y;
   tm_forward( lat, lon - ( zone * 6.0 - 183.0 ), &x, &y );
   return float_pair( env, UTM_FE + UTM_K0 * x, UTM_K0 * y + ( lat < 0 ? UTM_FN : 0 ) );
   }

/* {lat, lon}; hemisphere 1 means the northing carries the 10 000 km false northing. */
JNIEXPORT jfloatArray JNICALL Java_torsatro_TorsaTro_ConvertUTM_1ToLatLng( JNIEnv *env, jclass cls, jfloat northing, jfloat easting, jint zone, jint hemisphere )
   {
   double lat, dlon;
   tm_inverse( ( easting - UTM_FE ) / UTM_K0, ( northing - ( hemisphere == 1 ? UTM_FN : 0 ) ) / UTM_K0, &lat, &dlon );
   return float_pair( env, lat, dlon + zone * 6.0 - 183.0 );
   }

/* {northing, easting, zone, hemisphere}, or an empty array when the string is not valid MGRS. */
JNIEXPORT jintArray JNICALL Java_torsatro_TorsaTro_ConvertMGRS_1ToUtmLatLng( JNIEnv *env, jclass cls, jstring mgrs )
   {
   int v[4], ok = 0;
   const char *s = mgrs ? ( *env )->GetStringUTFChars( env, mgrs, NULL ) : NULL;
   if ( s )
      {
      ok = parse_mgrs( s, v );
      ( *env )->ReleaseStringUTFChars( env, mgrs, s );
      }
   jintArray r = ( *env )->NewIntArray( env, ok ? 4 : 0 );
   if ( r && ok )
      ( *env )->SetIntArrayRegion( env, r, 0, 4, v );
   return r;
   }
