/*
 * Holds the raw texts of an X, Y, zone and limit entry and, through validate, turns them into
 * integers, leaving a resource-based message in errorMessage when X or Y is missing or the zone
 * exceeds 60.
 */
package coords.ui;

import android.content.Context;
import android.content.res.Resources;

import caltaro.note_2s4.R;

public class CoordinateInput
{
	public String xText, yText;
	public int x, y, zone, limit;
	public String zoneText, limitText;
	Context context;
	String errorMessage;

	public CoordinateInput(Context _context,  String _xText, String _zoneText, String _yText, String _limitText)
	{
		xText = _xText;
		yText = _yText;
		zoneText = _zoneText;
		limitText = _limitText;
		context = _context;
	}
	
	/**
	 * Resets every parsed field first, so a failed call leaves zeros and no stale numbers; a lone
	 * "-" counts as empty for X, Y and limit, and a blank zone stays 0.
	 */
	public boolean validate()
	{
		limit=0;
		x=y=zone=0;
		errorMessage = "";
	 
		if (xText.trim().length() < 1 || xText.trim().equals("-")) { errorMessage = context.getResources().getString(R.string.SelectX); return false;}
		if (yText.trim().length() < 1 || yText.trim().equals("-")) 	{ errorMessage = context.getResources().getString(R.string.SelectY);  return false;}
		if (zoneText.trim().length() > 0) {zone = Integer.parseInt(zoneText.trim()); if (zone > 60) {errorMessage = context.getResources().getString(R.string.SelectNZ); return false;}  }

		// Example: "100000250" parses to 100000250, and 100000250 % 100000000 = 250 gives x =
		// -250.
		x = Integer.parseInt(xText.trim());
		// values above 100000000 encode a negative x
		if (x > 100000000) x = (x %100000000) * (-1);
		y = Integer.parseInt(yText.trim());
		// 99999 is the limit kept when limitText is blank or just "-".
		limit = 99999;
		if (limitText.trim().length()>0  && !limitText.trim().equals("-")) 
			 {
				 limit = Integer.parseInt(limitText.trim());
			 }
	
		return true;
	}
}
