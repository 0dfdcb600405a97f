/*
 * Puts the coords.ui list adapters into a real ListView or ExpandableListView inside a bare
 * Robolectric activity and reads the rows back. show() sets the list as content and forces a 1080
 * by 1920 measure and layout, because rows exist as children only after layout. Each test calls it
 * again after changing data so the rows are rebuilt. The checks cover CorrectionAdapter's columns
 * and summary area, FocusPointAdapter reusing a row after its list shrinks, and
 * ExpandableCoordAdapter's group captions, indicators and children.
 */
package coords.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import caltaro.note_2s4.R;

import static org.junit.Assert.assertEquals;

/** The two list controls of coords.ui, each given the rows a screen would hand it, laid out in a window. */
@RunWith( RobolectricTestRunner.class )
public class CoordListAdaptersTest
   {
   /**
    * A plain Activity is enough as host; each test gets its own because JUnit makes a new instance
    * per test.
    */
   final Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();

   /**
    * setContentView attaches the list to a window first; measure and layout then make the list
    * create and place its row views.
    */
   void show( View list )
      {
      activity.setContentView( list );
      list.measure( View.MeasureSpec.makeMeasureSpec( 1080, View.MeasureSpec.EXACTLY ),
            View.MeasureSpec.makeMeasureSpec( 1920, View.MeasureSpec.EXACTLY ) );
      list.layout( 0, 0, 1080, 1920 );
      }

   static String text( View row, int id )
      {
      return ( (TextView) row.findViewById( id ) ).getText().toString();
      }

   ListView corrections( ArrayList<String> summaries )
      {
      ListView list = new ListView( activity );
      // Four parallel lists: row i shows element i of each, so row 1 reads Direction, -0-05, 12-40
      // and then its summary.
      list.setAdapter( new CorrectionAdapter( activity, new ArrayList<>( Arrays.asList( "Range", "Direction" ) ),
            new ArrayList<>( Arrays.asList( "+50 m", "-0-05" ) ), new ArrayList<>( Arrays.asList( "5250", "12-40" ) ),
            summaries, 0 ) );
      show( list );
      return list;
      }

   @Test
   public void correctionRowsShowTheirColumnsAndCollapseTheSummaryWithoutOne()
      {
      ListView list = corrections( new ArrayList<>( Arrays.asList( "D 5300", "12-35" ) ) );
      // Two names give two rows; both fit in 1920 pixels, so both are laid out as children.
      assertEquals( 2, list.getChildCount() );
      View row = list.getChildAt( 1 );
      assertEquals( "Direction|-0-05|12-40|12-35", text( row, R.id.corr_TxtMain ) + "|" + text( row, R.id.corr_TxtAdd )
            + "|" + text( row, R.id.corr_CurTxtAdd2 ) + "|" + text( row, R.id.corr_corrSumm ) );
      assertEquals( LinearLayout.LayoutParams.WRAP_CONTENT, row.findViewById( R.id.corr_L_SummCorr ).getLayoutParams().height );

      // With null summaries the row shows an empty summary and the summary area is laid out at
      // height 0.
      row = corrections( null ).getChildAt( 0 );
      assertEquals( "Range", text( row, R.id.corr_TxtMain ) );
      assertEquals( "", text( row, R.id.corr_corrSumm ) );
      assertEquals( 0, row.findViewById( R.id.corr_L_SummCorr ).getHeight() );
      }

   static entity.CoordinateItem point( String name, int zone )
      {
      entity.CoordinateItem item = new entity.CoordinateItem( name );
      // All points share x and y; only the name and zone differ between them.
      item.x = 6200000;
      item.y = 420000;
      item.zone = zone;
      return item;
      }

   /** Fireposition's focus list, refilled in place after a point is deleted: the row is reused for a point saved without a zone. */
   @Test
   public void focusPointRowReusedForAPointWithoutZoneShowsNoZone()
      {
      ArrayList<entity.CoordinateItem> points = new ArrayList<>( Arrays.asList( point( "F1", 7 ), point( "F2", 0 ) ) );
      ListView list = new ListView( activity );
      FocusPointAdapter adapter = new FocusPointAdapter( activity, 2, 0, points );
      list.setAdapter( adapter );
      show( list );
      // A point with zone 7 is expected to show the zone padded to two digits and followed by N.
      assertEquals( "07 N", text( list.getChildAt( 0 ), R.id.ifp_focus_NZ ) );
      View row = list.getChildAt( 0 );
      points.remove( 0 );
      adapter.notifyDataSetChanged();
      show( list );
      // The ListView hands the same row view back to the adapter, so the adapter must reset the
      // zone text for a point with zone 0, or the old "07 N" would stay.
      assertEquals( row, list.getChildAt( 0 ) );
      assertEquals( "F2|", text( row, R.id.ifp_focus_name ) + "|" + text( row, R.id.ifp_focus_NZ ) );
      }

   Drawable.ConstantState indicator( View group )
      {
      // Each getDrawable call returns a new Drawable, but drawables loaded from the same resource
      // share a ConstantState, so the ConstantState is what the test compares.
      return ( (ImageView) group.findViewById( R.id.elg_indic ) ).getDrawable().getConstantState();
      }

   @Test
   public void groupsShowTheirChildrenAndTheIndicatorThatFitsThem()
      {
      Map<Integer, String> points = new HashMap<>();
      points.put( 0, "OP1  5515000  7 313000" );
      points.put( 1, "OP2  5516000  7 314000" );
      Map<String, Map<Integer, String>> posts = new HashMap<>();
      posts.put( "Posts", points );
      // The second group has null data, so it has no children.
      ArrayList<Map<String, Map<Integer, String>>> data = new ArrayList<>( Arrays.asList( posts, null ) );
      ExpandableListView list = new ExpandableListView( activity );
      list.setAdapter( new ExpandableCoordAdapter( activity, new String[] { "Posts", "Targets" }, data ) );
      show( list );
      assertEquals( "Posts", text( list.getChildAt( 0 ), R.id.elg_txt ) );
      // A collapsed group with children shows the down arrow; the group with null data shows the
      // circle.
      assertEquals( activity.getDrawable( R.drawable.vector_arraw_down ).getConstantState(), indicator( list.getChildAt( 0 ) ) );
      assertEquals( activity.getDrawable( R.drawable.vector_circle ).getConstantState(), indicator( list.getChildAt( 1 ) ) );

      list.expandGroup( 0 );
      show( list );
      // Two groups plus the two children of the expanded group give four rows: the group at 0, its
      // children at 1 and 2, and "Targets" at 3.
      assertEquals( 4, list.getChildCount() );
      assertEquals( activity.getDrawable( R.drawable.vector_arraw_up ).getConstantState(), indicator( list.getChildAt( 0 ) ) );
      assertEquals( "OP2  5516000  7 314000", text( list.getChildAt( 2 ), R.id.elchild_txt ) );
      assertEquals( "Targets", text( list.getChildAt( 3 ), R.id.elg_txt ) );
      }
   }
