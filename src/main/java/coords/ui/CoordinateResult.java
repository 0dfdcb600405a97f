/*
 * Carries a converted easting, northing, zone and hemisphere as numbers plus their display texts;
 * formatValues refreshes the texts, mapping hemisphere 0 to "N" and any other value to "S".
 */
package coords.ui;

public class CoordinateResult 
{
	public int easting, northing;
	public String northingText, eastingText;
	public int zone;
	public int hemisphere;
	public String zoneText, hemisphereText;
	
	public CoordinateResult()
	{
		zoneText = "";
		northingText = "";
		eastingText = "";
		hemisphereText="N";
	}
	
	public void formatValues()
	{
		 eastingText=""+easting;
		 northingText=""+northing;
		 zoneText=""+zone;
		 hemisphereText= (hemisphere==0?"N":"S");
	}
	
	
}
