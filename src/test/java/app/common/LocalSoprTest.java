package app.common;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import caltaro.anote.LaunchExample;
import caltaro.note_2s4.R;

import static app.common.MainTrgTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two posts 2000 m apart on one west-east line of the GK grid (zone 7): P1 at X 5500000,
 * Y 300000, H 100 and P2 at X 5500000, Y 302000, H 120, on the 60-00 ring (PrefBDU 1).
 */
@RunWith( RobolectricTestRunner.class )
public class LocalSoprTest
   {
   final Context context = RuntimeEnvironment.getApplication();

   @Before
   public void storeTwoPosts()
      {
      // PrefBDU 1 selects the 60-00 ring that the directions below are typed in.
      context.getSharedPreferences( context.getString( R.string.Pref_FileName ), Context.MODE_PRIVATE ).edit()
            .putInt( context.getString( R.string.PrefBDU ), 1 ).putInt( "Keep_KNP", 2 )
            .putString( "KNP_NAME0", "P1" ).putString( "KNP_X0", "5500000" ).putString( "KNP_Z0", "7" )
            .putString( "KNP_Y0", "300000" ).putString( "KNP_H0", "100" )
            .putString( "KNP_NAME1", "P2" ).putString( "KNP_X1", "5500000" ).putString( "KNP_Z1", "7" )
            .putString( "KNP_Y1", "302000" ).putString( "KNP_H1", "120" ).commit();
      }

   /** Picks both posts, types the two directions (large, small divisions) and presses Calculate. */
   static Local_Sopr calculate( String bduLeft, String mduLeft, String bduRight, String mduRight )
      {
      Local_Sopr a = Robolectric.buildActivity( Local_Sopr.class ).setup().get();
      // Positions 1 and 2 pick P1 and P2, as the left X and right Y read back in the tests show.
      a.selectP1.setSelection( 1 );
      a.selectP2.setSelection( 2 );
      // Lets the selection listeners fill the post fields before the directions are typed.
      shadowOf( Looper.getMainLooper() ).idle();
      a.bduLeft.setText( bduLeft );
      a.mduLeft.setText( mduLeft );
      a.bduRight.setText( bduRight );
      a.mduRight.setText( mduRight );
      a.findViewById( R.id.trg40_BtCalculate ).performClick();
      return a;
      }

   @Test
   public void aResultFieldKeepsWhatIsTypedIntoIt()
      {
      Local_Sopr a = Robolectric.buildActivity( Local_Sopr.class ).setup().get();
      EditText x = a.findViewById( R.id.trg40_Xrez );
      // typed key by key at the cursor: two spaces, a line break, brackets and an ampersand
      for ( char c : "55  12\n<0> & 0".toCharArray() )
         x.getText().insert( x.getSelectionStart(), "" + c );
      assertEquals( "55  12\n<0> & 0", x.getText().toString() );
      // The text is 14 characters long, so the cursor ends at its end.
      assertEquals( 14, x.getSelectionStart() );
      }

   @Test
   public void crossingDirectionsGiveTheTargetAndMainTrgOpensWithIt() throws Exception
      {
      // By hand: the target T (X 5501500, Y 300500) lies dX 1500, dY 500 from P1, a direction of
      // atan(500/1500) = 18.435 deg = 307.3 DU (3-07 entered), and dX 1500, dY -1500 from P2,
      // 315 deg = 52-50. The entered directions cross 0.4 m from T; its height is (100+120)/2.
      Local_Sopr a = calculate( "3", "07", "52", "50" );
      LaunchExample.savePng( a, "target/local_sopr.png" );
      assertEquals( "5500000", text( a, R.id.trg40_Xleft ) );
      assertEquals( "302000", text( a, R.id.trg40_Yright ) );
      assertTrue( text( a, R.id.trg40_Ring ).endsWith( context.getString( R.string.Mil6000 ) ) );
      assertEquals( "", text( a, R.id.trg40_LabState ) );
      assertEquals( 5501500, Integer.parseInt( text( a, R.id.trg40_Xrez ) ), 1 );
      assertEquals( "07", text( a, R.id.trg40_NZrez ) );
      assertEquals( 300500, Integer.parseInt( text( a, R.id.trg40_Yrez ) ), 1 );
      assertEquals( "110", text( a, R.id.trg40_Hrez ) );
      // distances P1-T sqrt(1500^2+500^2) = 1581 m and P2-T 1500*sqrt(2) = 2121 m
      assertTrue( text( a, R.id.trg40_FromPointData ), text( a, R.id.trg40_FromPointData ).matches(
            "(?s).*03-07, +158[01]м.*52-50, +212[12]м.*" ) );

      a.findViewById( R.id.trg40_WriteToList ).performClick();
      Intent sent = shadowOf( a ).getNextStartedActivity();
      assertEquals( MainTrg.class.getName(), sent.getComponent().getClassName() );
      assertEquals( text( a, R.id.trg40_Xrez ), sent.getStringExtra( "X_to_List" ) );
      assertEquals( text( a, R.id.trg40_Yrez ), sent.getStringExtra( "Y_to_List" ) );
      assertEquals( "07", sent.getStringExtra( "NZ_to_List" ) );
      assertEquals( "110", sent.getStringExtra( "H_to_List" ) );
      assertEquals( "", sent.getStringExtra( "F_to_List" ) );
      // The posts are GK, so the hemisphere sent is 0.
      assertEquals( 0, sent.getIntExtra( "Hemi_to_List", -1 ) );
      MainTrg trg = Robolectric.buildActivity( MainTrg.class, sent ).setup().get();
      assertEquals( sent.getStringExtra( "X_to_List" ), text( trg, R.id.trg0_X ) );
      assertEquals( sent.getStringExtra( "Y_to_List" ), text( trg, R.id.trg0_Y ) );
      assertEquals( "07", text( trg, R.id.trg0_NZ ) );
      assertEquals( "110", text( trg, R.id.trg0_H ) );
      }

   @Test
   public void directionsThatDoNotCrossShowTheirErrorText()
      {
      // both directions point away from the other post: 52-50 from P1 (west) and 07-50 from P2
      Local_Sopr a = calculate( "52", "50", "7", "50" );
      // Directions that do not cross are reported with entry 3 of FaultCod, and no result is
      // written.
      assertEquals( context.getResources().getStringArray( R.array.FaultCod )[ 3 ], text( a, R.id.trg40_LabState ) );
      assertEquals( "", text( a, R.id.trg40_Xrez ) );
      }

   @Test
   public void rightPostIsCheckedAsTheLeftIs()
      {
      // 60-50 is past the 60-00 ring on the right as it would be on the left
      Local_Sopr a = calculate( "3", "07", "60", "50" );
      // 6050 is past the 6000 ring, and the right post is refused as the left one would be.
      assertEquals( context.getString( R.string.SelectAzimut ), text( a, R.id.trg40_LabState ) );
      assertEquals( "", text( a, R.id.trg40_Xrez ) );
      // zones 7 and 1 are not neighbours, whichever side holds the 1
      a.bduRight.setText( "52" );
      a.nzRight.setText( "1" );
      a.findViewById( R.id.trg40_BtCalculate ).performClick();
      assertEquals( context.getString( R.string.SelectNewNZ ), text( a, R.id.trg40_LabState ) );
      assertEquals( "", text( a, R.id.trg40_Xrez ) );
      }

   @Test
   public void aLoneMinusForAHeightCountsAsNoHeight()
      {
      Local_Sopr a = calculate( "3", "07", "52", "50" );
      // A lone "-" must not block the calculation; the target height is then left empty.
      a.hLeft.setText( "-" );
      a.hRight.setText( "-" );
      a.findViewById( R.id.trg40_BtCalculate ).performClick();
      assertEquals( 5501500, Integer.parseInt( text( a, R.id.trg40_Xrez ) ), 1 );
      assertEquals( "", text( a, R.id.trg40_Hrez ) );
      }

   @Test
   public void aTargetJustNorthOfTheEquatorStaysNorthInUtm()
      {
      // UTM zone 7: P1 176 m south of the equator (N 9999824, S) at Y 300000, P2 24 m north of it
      // at Y 301000. 9-50 (57 deg) from P1 and 44-70 (268.2 deg) from P2 cross 325 m from P1, at
      // X -176 + 325 cos 57 = 1.2 (north), Y 300000 + 325 sin 57 = 300273.
      context.getSharedPreferences( context.getString( R.string.Pref_FileName ), Context.MODE_PRIVATE ).edit()
            .putInt( "SysKrd", 2 ).putString( "KNP_X0", "9999824" ).putInt( "KNP_Hemi0", 1 )
            .putString( "KNP_X1", "24" ).putString( "KNP_Y1", "301000" ).commit();
      Local_Sopr a = calculate( "9", "50", "44", "70" );
      assertEquals( 1, Integer.parseInt( text( a, R.id.trg40_Xrez ) ), 1 );
      assertEquals( 300273, Integer.parseInt( text( a, R.id.trg40_Yrez ) ), 1 );
      // X comes to 1.2 and rounds to 1; a result just north of the equator must keep hemisphere
      // position 0.
      assertEquals( 0, a.hemi3.getSelectedItemPosition() );
      }

   @Test
   public void bothScreensAreOpenedFromTheLauncherMenu()
      {
      // Both screens must be reachable from the launcher's menu entries.
      assertEquals( Local_Sopr.class.getName(), LaunchExample.fromLauncher( R.string.lab_trg40 ).getComponent().getClassName() );
      assertEquals( Dif_FGC.class.getName(), LaunchExample.fromLauncher( R.string.lab_trg8 ).getComponent().getClassName() );
      }
   }
