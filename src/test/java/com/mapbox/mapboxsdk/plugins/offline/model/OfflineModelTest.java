/*
 * Checks the Parcelable AutoValue option classes of the offline download plugin. Builders set the
 * values; toBuilder copies change only what is overridden; equality follows every property; and
 * each value comes back equal after being written to and read from an Android Parcel. A second
 * test expects build() to throw IllegalStateException that lists the missing required properties.
 */
package com.mapbox.mapboxsdk.plugins.offline.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith( RobolectricTestRunner.class )
public class OfflineModelTest
   {
   static Parcelable throughParcel( Parcelable value )
      {
      Parcel parcel = Parcel.obtain();
      // writeParcelable records the class name with the contents, so readParcelable can find the
      // type again. setDataPosition(0) rewinds the parcel; without it the read would start at the
      // end.
      parcel.writeParcelable( value, 0 );
      parcel.setDataPosition( 0 );
      Parcelable back = parcel.readParcelable( OfflineModelTest.class.getClassLoader() );
      // The parcel goes back to the pool only after the value has been read out of it.
      parcel.recycle();
      return back;
      }

   @Test
   public void eachOptionIsBuiltChangedAndComesBackFromAParcelEqual()
      {
      // The generated $AutoValue_ builders are used directly, which this test can do because it is
      // in the same package.
      NotificationOptions note = new $AutoValue_NotificationOptions.Builder().smallIconRes( 7 )
            .returnActivity( "caltaro.anote.MainActivity" ).contentTitle( "Region" ).contentText( "Downloading" ).build();
      OfflineTilePyramidRegionDefinition area = new OfflineTilePyramidRegionDefinition(
            "mapbox://styles/mapbox/outdoors-v11", LatLngBounds.from( 50.2, 36.3, 49.8, 35.7 ), 8, 14, 2f );
      OfflineDownloadOptions download = new $AutoValue_OfflineDownloadOptions.Builder().definition( area )
            .notificationOptions( note ).regionName( "Kharkiv" ).metadata( new byte[] { 1, 2 } ).progress( 0 )
            .uuid( 42L ).build();
      // regionName(null) is accepted, so regionName is a nullable property; the changed progress
      // and name make halfway unequal to download while the other properties are copied.
      OfflineDownloadOptions halfway = download.toBuilder().progress( 55 ).regionName( null ).build();
      assertEquals( 55, halfway.progress() );
      assertNull( halfway.regionName() );
      assertEquals( download.definition(), halfway.definition() );
      assertNotEquals( download, halfway );
      RegionSelectionOptions region = new $AutoValue_RegionSelectionOptions.Builder()
            .startingBounds( LatLngBounds.from( 50.2, 36.3, 49.8, 35.7 ) ).build();
      RegionSelectionOptions aimed = region.toBuilder()
            .statingCameraPosition( new CameraPosition( 50.0, 36.0, 12, 30, 90 ) ).build();
      assertEquals( region.startingBounds(), aimed.startingBounds() );
      assertNotEquals( region, aimed );

      // AutoValue compares array properties by content, so the metadata bytes read back from the
      // parcel compare equal to the originals.
      for ( Parcelable value : new Parcelable[] { note, download, halfway, region, aimed } )
         assertEquals( value, throughParcel( value ) );
      }

   @Test
   public void aBuilderMissingRequiredValuesNamesThemAll()
      {
      try
         {
         new $AutoValue_NotificationOptions.Builder().smallIconRes( 7 ).contentText( "x" ).build();
         fail();
         }
      catch ( IllegalStateException e )
         {
         // smallIconRes and contentText are set, so only the two unset required properties are
         // named, separated by a space.
         assertEquals( "Missing required properties: returnActivity contentTitle", e.getMessage() );
         }
      }
   }
