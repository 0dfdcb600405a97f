package coords.ui;

/**
 * Computes a point on a circle or sector around an origin from a verticalAngle and direction, with an optional
 * wrap of x into 0 to 10000000.
 */
public class PolarPoint
   {
   /**
    * Measured in angular steps of 2π / (sectorCount × 100), as is direction.
    */
   public int verticalAngle;
   public int direction;
   public int range;
   /**
    * With coordSystem 2, the value 1 shifts x one wrap span down before the offset is added.
    */
   public int originHemi;
   public int hemi;
   public int coordSystem;
   public int x;
   public int y;
   public int zone;
   public int altitude;
   /**
    * Elevation in radians, read only when targetAngle is zero or more.
    */
   public double angle;
   public int errorCode;
   protected final double pi = 3.141592653589793;
   private final double wrapLimit = 1.0E7;
   private double angularStep;
   public int originX;
   public int originY;
   public int originZone;
   public int originHeight;
   protected String label;
   public int sectorCount;
   protected boolean ready;
   public double targetAngle;

   /**
    * reset runs first so the remaining fields are set on top of the cleared state; a negative
    * targetAngle selects the verticalAngle-and-direction mode in update.
    */
   public PolarPoint( int originX, int originZone, int originY, int originHeight )
      {
      this.reset();
      this.originX = originX;
      this.originY = originY;
      this.originZone = originZone;
      this.originHeight = originHeight;
      this.targetAngle = -1.0;
      }

   /**
    * Recomputes x, y and altitude from the current inputs and sets the ready flag; each call
    * starts from reset.
    */
   public void update()
      {
      this.reset();
      this.errorCode = 0;
      this.zone = this.originZone;
      this.hemi = this.originHemi;
      if ( this.coordSystem == 2 && this.hemi == 1 )
         {
         // A southern origin starts x one wrap span lower, so x counts from the equator; originX
         // itself is left as given, so repeated calls give the same result.
         this.x -= 1.0E7;
         }
      if ( this.targetAngle < 0.0 )
         {
         // Only this mode changes sectorCount, so after update a value such as 36 reads back as
         // 64.
         if ( this.sectorCount != 60 )
            {
            // Any sector count other than 60 is forced to 64, and each sector is split into 100
            // steps; with 64 sectors one step is 2π / 6400.
            this.sectorCount = 64;
            }
         // With 60 sectors one step is 2π / 6000, so direction 1500 points a quarter turn away
         // from direction 0.
         this.angularStep = 6.283185307179586 / ( this.sectorCount * 100 );
         // The altitude stays at the reset value 999999 when originHeight is 999999 or more, or when
         // verticalAngle is 1499 or more.
         if ( this.originHeight < 999999 && this.verticalAngle < 1499 )
            {
            this.altitude = this.originHeight + (int) ( (float) this.range * Math.sin( this.verticalAngle * this.angularStep ) );
            }
         // At verticalAngle 1499 or more the full range is used, so the point sits on the outer circle.
         float rangeProjection = this.range;
         if ( this.verticalAngle < 1499 )
            {
            rangeProjection = (float) this.range * (float) Math.cos( this.verticalAngle * this.angularStep );
            }
         // += keeps the southern shift set above; the (int) cast truncates toward zero, so 12.7 m
         // gives 12 and -12.7 gives -12.
         this.x += this.originX + (int) ( rangeProjection * Math.cos( this.direction * this.angularStep ) );
         this.y = this.originY + (int) ( rangeProjection * Math.sin( this.direction * this.angularStep ) );
         }
      else
         {
         if ( this.originHeight < 999999 )
            {
            this.altitude = this.originHeight + (int) ( (float) this.range * Math.sin( this.angle ) );
            }
         // In target mode, angle gives the elevation and targetAngle gives the bearing, both in
         // radians.
         float rangeProjection = (float) this.range * (float) Math.cos( this.angle );
         this.x += this.originX + (int) ( rangeProjection * Math.cos( this.targetAngle ) );
         this.y = this.originY + (int) ( rangeProjection * Math.sin( this.targetAngle ) );
         }
      // keep x inside 0..1E7 and remember whether it wrapped below zero
      if ( this.coordSystem == 2 )
         {
         // Example: x = -200 becomes 9999800 with hemi 1. The compound assignment narrows the
         // double sum back to int.
         if ( this.x < 0 )
            {
            this.x += 1.0E7;
            this.hemi = 1;
            }
         else
            {
            this.hemi = 0;
            }
         if ( this.x > 1.0E7 )
            {
            this.x -= 1.0E7;
            }
         }
      this.ready = true;
      }

   /**
    * The altitude value 999999 marks that no altitude has been computed.
    */
   public void reset()
      {
      this.zone = 0;
      this.y = 0;
      this.x = 0;
      this.altitude = 999999;
      this.ready = false;
      this.label = "";
      }

   public String getLabel()
      {
      return this.label;
      }

   public boolean isReady()
      {
      return this.ready;
      }
   }
