/*
 * Moves targets, fire positions (FP), KNP points, front-line points and focus points between the
 * app's shared preferences and an XML file, with focus points kept in a Room table. The direction
 * is chosen when the object is built, and startLoad starts the work. The export task reads indexed
 * preference keys such as Name0 and X0 and writes one XML section per kind of point. The import
 * task pulls through the file and buffers targets and FPs in parallel list fields, then writes
 * them to preferences when the closing section tag is reached; KNP, front-line and focus points
 * are stored as each element is met. Grid coordinates become latitude and longitude through
 * toLatLng, which depends on sysKrd (set in startLoad) and on the offsets read by the constructor,
 * so startLoad has to run on a fully constructed object.
 */
package app.common;

import ForRoomDB.AppRoomDB;

import entity.CoordinateItem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import coords.ui.GaussKrugerConverter;
import coords.ui.Sk42ToWgsConverter;
import coords.ui.UtmCoordinate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import caltaro.anote.App_Application;
import caltaro.note_2s4.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Imports and exports targets and related point data as an XML file.
 */
public class TargetDataManager {
    /**
     * Coordinate system selector that startLoad reads from the "SysKrd" preference before any task
     * starts. In toLatLng, 0 uses the Gauss-Krüger result directly, 1 passes that result through
     * the SK-42 to WGS conversion, 2 uses the UTM path, and any other value yields (0,0).
     */
    int sysKrd;
    Context context;
    /**
     * offsetX and offsetY come from the "dX" and "dY" preferences in the constructor, default 0,
     * and are passed only to the Gauss-Krüger conversion, so they have no effect when sysKrd is 2.
     */
    int offsetX;
    int offsetY;
    /**
     * Import with 0 sets targetsOnly and keeps the stored targets, appending imported ones; any
     * other value imports every section and replaces the stored targets. Export with 0 writes
     * every section; any other value writes only the targets section.
     */
    int sourceMode;
    boolean exporting;
    String filePath;
    final int maxFrontPoints = 200;
    /**
     * Caps how many merged targets saveTargets writes; entries past this index are dropped and the
     * stored count is the number actually written.
     */
    final int maxTargets = MainTrg.maxPoints;
    final int maxFocusPoints = 200;
    /**
     * Caps how many FP entries saveFpList writes to indexed keys.
     */
    final int maxFpPoints = 40;
    /**
     * Scratch fields holding the attributes of the CurrFP or FP element being parsed.
     * saveCurrentFp and addFpEntry read them after the parser fills them, so they must be set for
     * the current element before either call; startLoad resets them to empty strings before an
     * import.
     */
    String fpNameText;
    String fpXText;
    String fpZText;
    String fpYText;
    String fpHText;
    String fpAxeBduText;
    String fpAxeMduText;
    String fpGunsText;
    String fpWidthText;
    String fpTzText;
    String spareText;
    String fpDovOtklvText;
    String fpSectorText;
    String fpDMaxText;
    /**
     * FP buffer lists, filled only by addFpEntry. Each call appends one value to every list, so
     * index i in all of them describes the i-th FP element of the file, and saveFpList relies on
     * that alignment when it writes FP_Name0, FP_X0 and the rest.
     */
    ArrayList<String> fpNames;
    String fpDMinText;
    ArrayList<String> fpAxeBduList;
    ArrayList<String> fpAxeMduList;
    ArrayList<String> fpXList;
    ArrayList<String> fpZList;
    ArrayList<String> fpYList;
    ArrayList<Integer> fpHemiList;
    ArrayList<String> fpHList;
    ArrayList<String> fpGunsList;
    ArrayList<String> fpWidthList;
    ArrayList<String> fpDMaxList;
    ArrayList<String> fpDMinList;
    ArrayList<String> fpDovList;
    ArrayList<String> fpTzList;
    ArrayList<String> fpDvList;
    /**
     * Latitude and longitude of each buffered FP, as produced by toLatLng for that element, or 0
     * when its x, y or z is empty.
     */
    ArrayList<Float> fpLatList;
    ArrayList<Float> fpLngList;
    ArrayList<Integer> fpArtList;
    /**
     * Parsed OTN number per buffered FP, or -1 when the attribute was missing, empty or not an
     * integer.
     */
    ArrayList<Integer> fpOtnList;
    String fpArtText;
    String otnText;
    ArrayList<String> fpOtnXList;
    ArrayList<String> fpOtnZList;
    ArrayList<String> fpOtnYList;
    /**
     * OTN_X, OTN_Y and OTN_NZ of the element being parsed; they are stored as read, possibly null,
     * with no conversion.
     */
    String lastOtnX;
    String lastOtnY;
    String lastOtnNz;
    String hemiText;
    /**
     * Holds the OTN value addFpEntry parsed for the latest FP; it is reset to -1 at the start of
     * each call, so a failed parse never carries the previous FP's number over.
     */
    int parsedOtn = -1;
    /**
     * Set only at the end of the constructor; startLoad starts no task unless it is true.
     */
    boolean initialized=false;
    /**
     * Per-import target buffers, one entry per trg element that got past its x and y attributes,
     * index-aligned so mergeTargets can copy entry k of each into the result lists. They stay null
     * until resetLists creates them.
     */
    ArrayList<String> targetNumbers=null;
    ArrayList<String> targetNamesList = null;
    ArrayList<String> targetXList=null;
    ArrayList<String>  targetZList=null;
    ArrayList<String> targetYList=null;
    ArrayList<String> targetHList=null;
    ArrayList<Float> targetLatList=null;
    ArrayList<Float> targetLngList=null;
    ArrayList<String> targetWidthList=null;
    ArrayList<String> targetDepthList=null;
    ArrayList<Integer> targetHemiList=null;
    ArrayList<Integer> targetImgList=null;
    // result
    ArrayList<String> targetIds=null;
    /**
     * Result lists, index-aligned with targetIds: loadTargets may fill them from the stored
     * targets, mergeTargets appends the imported ones, and saveTargets writes the combined set
     * back under N%d, Name%d and the other indexed keys.
     */
    ArrayList<String> targetNames=null;
    ArrayList<String> targetXs=null;
    ArrayList<String>  targetZs=null;
    ArrayList<String> targetYs=null;
    ArrayList<String> targetHs=null;
    ArrayList<Float> targetLats=null;
    ArrayList<Float> targetLngs=null;
    ArrayList<String> targetWidths=null;
    ArrayList<String> targetDepths=null;
    ArrayList<Integer> targetHemis=null;
    ArrayList<Integer> targetImgs=null;


    /**
     * Reads the coordinate offsets; the import or export is started by startLoad().
     * @param c context
     * @param bExporting  true to export, false to import
     * @param bImportMode 0 imports only targets and exports all sections; otherwise imports all sections and exports only targets
     * @param fileName path of the XML file
     */
    TargetDataManager(Context c,boolean bExporting, int bImportMode,String fileName){

        context= c;
        exporting=bExporting;
        sourceMode=bImportMode;
        filePath=fileName;

        offsetX=0;
        offsetY=0;
        // Preferences are read from the file named by the Pref_FileName string resource, the same
        // file both tasks use; the offsets stay 0 if the keys are missing.
        SharedPreferences sp = context.getSharedPreferences(context.getResources().getString(R.string.Pref_FileName), Context.MODE_PRIVATE);
        if (sp!=null) {
            offsetX = sp.getInt("dX", 0);
            offsetY = sp.getInt("dY", 0);
        }
        // Marks the object ready; startLoad checks this flag before starting either task.
        initialized=true;
    }
    /**
     * Background import. onPreExecute shows a non-cancelable spinner, doInBackground parses the
     * file and writes preferences and database rows, and onPostExecute dismisses the spinner and
     * reports success. When targetsOnly is true, every element except the targets section and its
     * trg children is ignored.
     */
    private class XmlImportTask extends AsyncTask<Void, Integer, Void> {
        ProgressDialog dialog;
        String status = "";
        String impPath;
        int errCount = 0;
        /**
         * Records the most recent section tag; at each of the four section tags currFpIdx restarts
         * at 0, so FP, KNP and FLpoint indexes count within their own section.
         */
        String lastElement = "";
        /**
         * Index used for the KNP_ and FL_ keys and for the stored counts. For example, a FrontLine
         * with three FLpoint elements writes FL_X0 to FL_X2 and leaves FrLine at 3.
         */
        int currFpIdx = 0;
        boolean targetsOnly;

        XmlImportTask(boolean targetsOnly) {
            this.targetsOnly = targetsOnly;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is built on the UI thread in onPreExecute and, being non-cancelable,
            // blocks the screen until onPostExecute dismisses it.
            dialog = new ProgressDialog(context);
            dialog.setTitle(context.getResources().getString(R.string.ReadData));
            dialog.setMessage("");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
            status = "";
        }

        @Override
        protected Void doInBackground(Void... aVoid) {
            int eventType = 0;
            XmlPullParser xpp = null;
            SharedPreferences sp;
            String elemName = "";
            String nameAttrValue = "";
            String numberAttrValue = "";
            String xAttrValue = "";
            String yAttrValue = "";
            String zAttrValue = "";
            String hAttrValue = "";
            String hemiAttrValue = "";
            String widthAttrValue = "";
            String depthAttrValue = "";
            String imgAttrValue = "";
            SharedPreferences.Editor ed = null;
            try {
                sp = context.getSharedPreferences(context.getResources().getString(R.string.Pref_FileName), Context.MODE_PRIVATE);
                // A single editor is shared by the KNP, FLpoint and CurrFP branches. Each put is
                // followed by commit, which writes synchronously on this background thread, so
                // values already committed stay stored even if a later element fails.
                ed = context.getSharedPreferences(context.getResources().getString(R.string.Pref_FileName), Context.MODE_PRIVATE).edit();
                if (sp != null) {

                    impPath = filePath;
                    XmlPullParserFactory xpFactory = XmlPullParserFactory.newInstance();
                    xpp = xpFactory.newPullParser();

                    // readFileText returns null when the file cannot be opened or read;
                    // StringReader then throws a NullPointerException, which the outer catch
                    // handles by clearing impPath.
                    xpp.setInput(new StringReader(readFileText(impPath)));
                    eventType = xpp.getEventType();


                    while (eventType != XmlPullParser.END_DOCUMENT) {

                        if (eventType == XmlPullParser.START_TAG) {

                            elemName = xpp.getName();
                            // These four tags open sections, and resetting currFpIdx here makes
                            // each section's indexed keys start at 0, overwriting earlier entries
                            // with the same index.
                            if (elemName.equals("targets") || elemName.equals("AllFPs")|| elemName.equals("AllKNPs") || elemName.equals("FrontLine") ) {
                                currFpIdx = 0;
                                lastElement = elemName;
                            }

                            if (elemName.equals("trg")) {

                                try {
                                    numberAttrValue = xpp.getAttributeValue(null, "number");
                                    nameAttrValue = xpp.getAttributeValue(null, "name");
                                    // getAttributeValue returns null for a missing attribute, so a
                                    // trg without x or y throws here, before anything is appended,
                                    // and is skipped whole. Commas become dots so that decimal
                                    // values such as "6064123,5" parse as floats.
                                    xAttrValue = xpp.getAttributeValue(null, "x").replace(",", ".");
                                    yAttrValue = xpp.getAttributeValue(null, "y").replace(",", ".");
                                    zAttrValue = xpp.getAttributeValue(null, "z");
                                    hAttrValue = xpp.getAttributeValue(null, "h");
                                    hemiAttrValue = xpp.getAttributeValue(null, "hemi");
                                    widthAttrValue = xpp.getAttributeValue(null, "width");
                                    depthAttrValue = xpp.getAttributeValue(null, "depth");
                                    imgAttrValue = xpp.getAttributeValue(null, "img");

                                    // A missing or empty number becomes "", so mergeTargets can
                                    // still compare it with the stored numbers.
                                    if (numberAttrValue == null || numberAttrValue.isEmpty()) numberAttrValue = "";
                                    targetNumbers.add(numberAttrValue);

                                    // Missing or empty attributes are stored as "", matching the
                                    // empty-string defaults the export uses when it reads these
                                    // keys.
                                    targetNamesList.add(nameAttrValue == null || nameAttrValue.isEmpty() ? "" : nameAttrValue);
                                    targetXList.add(xAttrValue == null || xAttrValue.isEmpty() ? "" : xAttrValue);
                                    targetYList.add(yAttrValue == null || yAttrValue.isEmpty() ? "" : yAttrValue);
                                    targetZList.add(zAttrValue == null || zAttrValue.isEmpty() ? "" : zAttrValue);
                                    targetHList.add(hAttrValue == null || hAttrValue.isEmpty() ? "" : hAttrValue);
                                    targetWidthList.add(widthAttrValue == null || widthAttrValue.isEmpty() ? "" : widthAttrValue);
                                    targetDepthList.add(depthAttrValue == null || depthAttrValue.isEmpty() ? "" : depthAttrValue);
                                    //hemi
                                    int hemi=0;
                                    // Only "S" gives 1 (south), as the export writes it; anything
                                    // else gives 0.
                                    if (hemiAttrValue != null && !hemiAttrValue.isEmpty() && hemiAttrValue.equals("S")) {
                                        hemi = 1;
                                    }
                                    targetHemiList.add(hemi);
                                    //images
                                    int nImg = 0;
                                    // img is parsed as a plain integer; a missing attribute gives
                                    // 0, the same default loadTargets uses.
                                    if (imgAttrValue != null && !imgAttrValue.isEmpty()) nImg = Integer.parseInt(imgAttrValue);
                                    targetImgList.add(nImg);

                                    LatLng latLng;

                                    // A target with an empty x, y or z is kept but placed at (0,0)
                                    // rather than converted.
                                    if (xAttrValue.isEmpty() || yAttrValue.isEmpty() || zAttrValue.isEmpty()) {
                                        latLng = new LatLng(0, 0);
                                    } else {
                                        // z is the zone, x the northing and y the easting; the
                                        // float values are truncated, so "6064123.7" is passed as
                                        // 6064123.
                                        latLng = toLatLng((int) Float.parseFloat(zAttrValue), (int) Float.parseFloat(xAttrValue), (int) Float.parseFloat(yAttrValue), hemi);
                                    }
                                    targetLatList.add(Float.valueOf((float)latLng.latitude));
                                    targetLngList.add(Float.valueOf((float)latLng.longitude));
                                    currFpIdx++;
                                } catch (Exception e) {
                                    Log.e("XML target import",e.toString());
                                }
                            } else
                            if ((elemName.equals("CurrFP") || elemName.equals("FP")) && !targetsOnly) {
                                try {
                                    fpNameText = xpp.getAttributeValue(null, "name");
                                    // As for targets, a missing x or y throws here and the element
                                    // is skipped; the comma replacement lets "5432,1" parse.
                                    fpXText = xpp.getAttributeValue(null, "x").replace(",", ".");
                                    fpYText = xpp.getAttributeValue(null, "y").replace(",", ".");
                                    fpZText = xpp.getAttributeValue(null, "z");
                                    fpHText = xpp.getAttributeValue(null, "h");
                                    hemiText = xpp.getAttributeValue(null, "hemi");
                                    fpWidthText = xpp.getAttributeValue(null, "width");
                                    fpAxeBduText = xpp.getAttributeValue(null, "axe_bdu");
                                    fpAxeMduText = xpp.getAttributeValue(null, "axe_mdu");
                                    fpGunsText = xpp.getAttributeValue(null, "guns");
                                    fpSectorText = xpp.getAttributeValue(null, "sector");
                                    fpDMaxText = xpp.getAttributeValue(null, "Dmax");
                                    fpDMinText = xpp.getAttributeValue(null, "Dmin");
                                    fpTzText = xpp.getAttributeValue(null, "tz");
                                    fpDovOtklvText = xpp.getAttributeValue(null, "dVo");

                                    lastOtnX = xpp.getAttributeValue(null, "OTN_X");
                                    lastOtnY = xpp.getAttributeValue(null, "OTN_Y");
                                    lastOtnNz = xpp.getAttributeValue(null, "OTN_NZ");
                                    otnText = xpp.getAttributeValue(null, "OTN");
                                    String type = xpp.getAttributeValue(null, "type");

                                    // Only type="gun" gives "1"; "batr", any other value or a
                                    // missing attribute gives "0". This mirrors the export, which
                                    // writes "gun" for FP_Art values other than 0.
                                    fpArtText = "0";
                                    if (type != null && type.equals("gun")) fpArtText = "1";

                                    LatLng latLng;
                                    //hemi
                                    int hemi=0;
                                    if (hemiText != null && !hemiText.isEmpty() && hemiText.equals("S")) {
                                        hemi = 1;
                                    }
                                    // With all three coordinates present the point is converted
                                    // through toLatLng; otherwise it is stored at (0,0).
                                    if (!(fpXText.isEmpty() || fpYText.isEmpty() || fpZText.isEmpty())) {
                                        latLng = toLatLng((int) Float.parseFloat(fpZText), (int) Float.parseFloat(fpXText), (int) Float.parseFloat(fpYText), hemi);
                                    } else {
                                        latLng = new LatLng(0, 0);
                                    }

                                    // Without an editor the whole parse stops here, leaving
                                    // impPath set, so the success toast still appears.
                                    if (ed == null) return null;
                                    // CurrFP goes straight to its fixed keys, while each FP is
                                    // buffered and written only when the AllFPs end tag arrives.
                                    if (elemName.equals("CurrFP")) {
                                        saveCurrentFp(ed, (float)latLng.latitude, (float)latLng.longitude, hemi);
                                    } else {
                                        addFpEntry((float)latLng.latitude, (float)latLng.longitude, hemi);
                                        currFpIdx++;
                                    }

                                } catch (Exception e) {
                                    Log.e("FPs XML import",e.toString());
                                }

                            }
                            else if ((elemName.equals("KNP") && !targetsOnly)) {
                                // A KNP is written to preferences at once under the current
                                // section index rather than buffered.
                                try {
                                    String knpName = xpp.getAttributeValue(null, "name");
                                    String knpXAttr = xpp.getAttributeValue(null, "x").replace(",", ".");
                                    String knpYAttr = xpp.getAttributeValue(null, "y").replace(",", ".");
                                    String knpZAttr = xpp.getAttributeValue(null, "z");
                                    String knpHAttr = xpp.getAttributeValue(null, "h");
                                    String hemiKnp = xpp.getAttributeValue(null, "hemi");
                                    int hemi=0;
                                    if (hemiKnp != null && !hemiKnp.isEmpty() && hemiKnp.equals("S")) {
                                        hemi = 1;
                                    }
                                    LatLng latLng;
                                    if (knpXAttr.isEmpty() || knpYAttr.isEmpty() || knpZAttr.isEmpty()) {
                                        latLng = new LatLng(0, 0);
                                    } else {
                                        latLng = toLatLng((int) Float.parseFloat(knpZAttr), (int) Float.parseFloat(knpXAttr), (int) Float.parseFloat(knpYAttr), hemi);
                                    }
                                    // Besides the KNP keys, the hemisphere is also appended to the
                                    // target hemisphere buffer.
                                    targetHemiList.add(hemi);

                                    // String.format builds keys such as KNP_NAME0 and KNP_X0;
                                    // these are the same keys the export reads for the AllKNPs
                                    // section.
                                    ed.putString(String.format("KNP_NAME%d", currFpIdx), knpName);  ed.commit();
                                    ed.putString(String.format("KNP_X%d", currFpIdx), knpXAttr);ed.commit() ;
                                    ed.putString( String.format("KNP_Z%d", currFpIdx), knpZAttr);ed.commit();
                                    ed.putString(String.format("KNP_Y%d", currFpIdx), knpYAttr);ed.commit();
                                    ed.putString(String.format("KNP_H%d", currFpIdx), knpHAttr);ed.commit();
                                    ed.putInt(String.format("KNP_Hemi%d", currFpIdx), hemi);ed.commit();

                                    ed.putFloat( String.format("Lat_KNP%d", currFpIdx), (float)latLng.latitude);ed.commit();
                                    ed.putFloat(String.format("Lng_KNP%d", currFpIdx), (float)latLng.longitude);ed.commit();
                                    // Keep_KNP is rewritten after each point as index + 1, so once
                                    // the section ends it equals the number of KNP elements stored
                                    // from this file.
                                    ed.putInt("Keep_KNP", currFpIdx+1 );ed.commit();
                                    currFpIdx++;

                                } catch (Exception e) {
                                    Log.e("KNP XML import",e.toString());
                                }

                            }
                            else  if ((elemName.equals("FLpoint") && !targetsOnly)) {

                                try {
                                    // A front-line point has no name or height; missing x or y
                                    // throws here and the point is skipped.
                                    String knpXAttr = xpp.getAttributeValue(null, "x").replace(",", ".");
                                    String knpYAttr = xpp.getAttributeValue(null, "y").replace(",", ".");
                                    String knpZAttr = xpp.getAttributeValue(null, "z");
                                    String hemiKnp = xpp.getAttributeValue(null, "hemi");
                                    int hemi=0;
                                    if (hemiKnp != null && !hemiKnp.isEmpty() && hemiKnp.equals("S")) {
                                        hemi = 1;
                                    }
                                    LatLng latLng ;

                                    if (knpXAttr.isEmpty() || knpYAttr.isEmpty() || knpZAttr.isEmpty()) {
                                        latLng = new LatLng(0, 0);
                                    } else {
                                        latLng = toLatLng((int) Float.parseFloat(knpZAttr), (int) Float.parseFloat(knpXAttr), (int) Float.parseFloat(knpYAttr), hemi);
                                    }

                                    ed.putString(String.format("FL_X%d", currFpIdx), knpXAttr); ed.commit();
                                    ed.putString(String.format("FL_Z%d", currFpIdx), knpZAttr); ed.commit();
                                    ed.putString(String.format("FL_Y%d", currFpIdx), knpYAttr); ed.commit();
                                    ed.putInt(String.format("FL_Hemi%d", currFpIdx), hemi); ed.commit();

                                    ed.putFloat(String.format("FL_Lat%d", currFpIdx), (float)latLng.latitude); ed.commit();
                                    ed.putFloat(String.format("FL_Lng%d", currFpIdx), (float)latLng.longitude);ed.commit();
                                    // FrLine is raised to index + 1 after each point, giving the
                                    // point count once the FrontLine section ends.
                                    ed.putInt("FrLine", currFpIdx+1 ); ed.commit();
                                    currFpIdx++;

                                } catch (Exception e) {
                                    Log.e("FLpoint XML import",e.toString());
                                }
                            }
                            else  if ((elemName.equals("Focus") && !targetsOnly)) {

                                try {
                                    // A focus point goes into the Room table rather than
                                    // preferences; x, y and nz must be integers, so a value like
                                    // "5432.5" fails to parse.
                                    CoordinateItem ci= new CoordinateItem();
                                    ci.name = xpp.getAttributeValue(null, "name");
                                    try {
                                        ci.x = Integer.parseInt(xpp.getAttributeValue(null, "x"));
                                        ci.y = Integer.parseInt(xpp.getAttributeValue(null, "y"));
                                        ci.zone = Integer.parseInt(xpp.getAttributeValue(null, "nz"));
                                        // "S".equals tolerates a missing attribute, giving 0
                                        // (north) without an exception.
                                        ci.hemisphere = "S".equals(xpp.getAttributeValue(null, "hemi")) ? 1 : 0;

                                        App_Application.getDatabase();
                                        // The insert is queued on the database write executor and
                                        // runs asynchronously, so it may finish after
                                        // onPostExecute has shown its message.
                                        AppRoomDB.databaseWriteExecutor.execute(() -> App_Application.getDatabase().coordinateItemDao().insert(ci));

                                    } catch (Exception e) {
                                        // focus points with missing or invalid coordinates are skipped
                                    }
                                } catch (Exception e) {
                                    Log.e("FocusPoints XML import",e.toString());
                                }


                            }

                        }
                        else if (eventType == XmlPullParser.END_TAG) {

                            elemName = xpp.getName();
                            if (elemName.equals("targets")) {
                                // With sourceMode 0 the stored targets are loaded first, so the
                                // import appends to them; otherwise the result lists start empty
                                // and the stored targets are replaced. For example, with stored
                                // numbers "1" and "2" and imported "2" and "3", mode 0 saves "1",
                                // "2", "2(2)", "3".
                                if (sourceMode == 0) loadTargets(sp);
                                mergeTargets();
                                saveTargets(sp);
                            }
                            else if (elemName.equals("AllFPs") && !targetsOnly) {
                                // The FP buffers are written only here, once the whole AllFPs
                                // section has been read.
                                saveFpList(sp.edit());
                            }
                            else if (elemName.equals("FrontLine") && !targetsOnly) {
                                saveFrontLine(sp.edit());
                            }

                        }
                        // Advances to the next parse event; the loop ends at END_DOCUMENT.
                        eventType = xpp.next();
                    }// while ends

                }
            } catch (Exception e) {
                Log.e("Task_ExportToXml  Err.", e.toString());
                // A file that cannot be read or parsed is not reported as read.
                impPath = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            dialog.dismiss();
            // The count shown is the size of the target name buffer, that is, the trg elements
            // that got past their x and y attributes, not the number saved after the maxTargets
            // cap.
            if(impPath!=null && targetsOnly) Toast.makeText(context.getApplicationContext(), String.format("%s -  %d", context.getResources().getString(R.string.Added),   targetNamesList.size()), Toast.LENGTH_SHORT).show();
            if(impPath!=null && !targetsOnly) Toast.makeText(context.getApplicationContext(),  String.format("%s", context.getResources().getString(R.string.Readed)), Toast.LENGTH_SHORT).show();
        }
    }//EOF
    /**
     * Background export. It writes the targets section, then, when sourceMode is 0, the CurrFP,
     * AllFPs, AllKNPs, FrontLine and FocusPoints sections, each only if it has data. A failure
     * before the document is finished logs the error and skips the success toast.
     */
    private class  XmlExportTask extends AsyncTask<Void, Integer, String> {
        ProgressDialog dialog;
        String status = "";
        String expPath;
        int anCount;


        /**
         * The output stream is kept as a field so the final block of doInBackground can close it
         * after endDocument and flush.
         */
        FileOutputStream fos = null;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(context);
            dialog.setTitle(context.getResources().getString(R.string.SaveData));
            dialog.setMessage("");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
            status= "";
        }

        @Override
        protected String  doInBackground(Void... Void) {
            XmlSerializer serializer=null;
            SharedPreferences sp;

            try {
                sp = context.getSharedPreferences(context.getResources().getString(R.string.Pref_FileName), Context.MODE_PRIVATE);
                if (sp == null) return "";

                expPath = filePath;
                // FileOutputStream replaces any existing file at this path.
                fos = new FileOutputStream(expPath);
                serializer = Xml.newSerializer();
                serializer.setOutput(fos, "UTF-8");
                // The document is declared UTF-8 and standalone.
                serializer.startDocument(null, Boolean.valueOf(true));
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                // The opening comment records the app name and the export time in yyyy.MM.dd
                // HH:mm:ss form.
                serializer.comment(context.getResources().getString(R.string.app_name) + "  " + (new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(System.currentTimeMillis()))));
                // <targets>
                anCount = sp.getInt(context.getResources().getString(R.string.Points), 0);
                // With no stored targets the targets section is left out entirely.
                if (anCount > 0) {
                    serializer.startTag(null, "targets");
                    for (int i = 0; i < anCount; i++) {
                        serializer.startTag(null, "trg");
                        // The number is written as stored, including any "(2)" suffix added by an
                        // earlier merge.
                        serializer.attribute(null, "number", sp.getString(String.format("N%d", i), ""));
                        // Spaces in names become underscores, so "Hill 5" is written as "Hill_5";
                        // the import does not turn them back.
                        serializer.attribute(null, "name", sp.getString(String.format("Name%d", i), "").replace(" ", "_"));
                        serializer.attribute(null, "x", sp.getString(String.format("X%d", i), ""));
                        serializer.attribute(null, "y", sp.getString(String.format("Y%d", i), ""));
                        if (!sp.getString(String.format("Z%d", i), "").isEmpty())
                            serializer.attribute(null, "z", sp.getString(String.format("Z%d", i), ""));
                        // SysKrd is read here with default 0, unlike the default 1 in startLoad;
                        // with no stored value neither is 2, so no hemi attribute is written. N
                        // and S match what the import turns back into 0 and 1.
                        if (sp.getInt("SysKrd", 0) == 2)
                            serializer.attribute(null, "hemi", sp.getInt(String.format("Hemi%d", i), 0) == 0 ? "N" : "S");
                        if (!sp.getString(String.format("H%d", i), "").isEmpty())
                            serializer.attribute(null, "h", sp.getString(String.format("H%d", i), ""));
                        if (!sp.getString(String.format("F%d", i), "").isEmpty())
                            serializer.attribute(null, "width", sp.getString(String.format("F%d", i), ""));
                        if (!sp.getString(String.format("G%d", i), "").isEmpty())
                            serializer.attribute(null, "depth", sp.getString(String.format("G%d", i), ""));
                        // Image counts of 0 or more are written; a negative stored value leaves
                        // the attribute out.
                        if (sp.getInt(String.format("Img%d", i), 0) >= 0) //Img%d
                            serializer.attribute(null, "img", sp.getInt(String.format("Img%d", i), 0) + "");
                        serializer.endTag(null, "trg");
                    }
                    serializer.endTag(null, "targets");
                }  // </targets>
                // the remaining sections are written only when the source is targets
                if(sourceMode==0){
                    //<CurrFP>
                    if (!sp.getString("FP_NAME", "").isEmpty()) {
                        // The current FP is written only when FP_NAME is non-empty; the attribute
                        // names and keys mirror those saveCurrentFp uses during import.
                        serializer.startTag(null, "CurrFP");
                        serializer.attribute(null, "name", sp.getString("FP_NAME", ""));
                        serializer.attribute(null, "x", sp.getString("FP_X", ""));
                        serializer.attribute(null, "y", sp.getString("FP_Y", ""));
                        if (!sp.getString("FP_NZ", "").isEmpty())
                            serializer.attribute(null, "z", sp.getString("FP_NZ", ""));
                        if (sp.getInt("SysKrd", 0) == 2)
                            serializer.attribute(null, "hemi", sp.getInt("FP_Hemi", 0) == 0 ? "N" : "S");
                        if (!sp.getString("FP_H", "").isEmpty())
                            serializer.attribute(null, "h", sp.getString("FP_H", ""));
                        if (!sp.getString("FP_ON", "").isEmpty())
                            serializer.attribute(null, "axe_bdu", sp.getString("FP_ON", ""));
                        if (!sp.getString("FP_MDU", "").isEmpty())
                            serializer.attribute(null, "axe_mdu", sp.getString("FP_MDU", ""));
                        if (!sp.getString("FP_F", "").isEmpty())
                            serializer.attribute(null, "width", sp.getString("FP_F", ""));
                        if (!sp.getString("FP_CANONES", "").isEmpty())
                            serializer.attribute(null, "guns", sp.getString("FP_CANONES", ""));
                        if (!sp.getString("FP_DOV", "").isEmpty())
                            serializer.attribute(null, "sector", sp.getString("FP_DOV", ""));
                        if (!sp.getString("FP_DMax", "").isEmpty())
                            serializer.attribute(null, "Dmax", sp.getString("FP_DMax", ""));
                        if (!sp.getString("FP_Dmin", "").isEmpty())
                            serializer.attribute(null, "Dmin", sp.getString("FP_Dmin", ""));
                        if (!sp.getString("FP_TZ", "").isEmpty())
                            serializer.attribute(null, "tz", sp.getString("FP_TZ", ""));
                        if (!sp.getString("FP_OTKLV", "").isEmpty()) {
                            serializer.attribute(null, "dVo", sp.getString("FP_OTKLV", ""));
                        }
                        // A stored OTN of -1, the default, means no OTN, and the attribute is then
                        // left out.
                        int otnVal = sp.getInt("FP_OTN", -1);
                        if (otnVal >= 0) {
                            serializer.attribute(null, "OTN", otnVal + "");
                        }
                        // FP_Art 0 is written as "batr" and any other value as "gun", which the
                        // import maps back to 0 and 1.
                        serializer.attribute(null, "type", sp.getInt("FP_Art", 0) == 0 ? "batr" : "gun");
                        if (!sp.getString("LastOTN_X", "").isEmpty()) {
                            serializer.attribute(null, "OTN_X", sp.getString("LastOTN_X", ""));
                        }
                        if (!sp.getString("LastOTN_Y", "").isEmpty()) {
                            serializer.attribute(null, "OTN_Y", sp.getString("LastOTN_Y", ""));
                        }
                        if (!sp.getString("LastOTN_NZ", "").isEmpty()) {
                            serializer.attribute(null, "OTN_NZ", sp.getString("LastOTN_NZ", ""));
                        }
                        serializer.endTag(null, "CurrFP");
                    }
                    // </CurrFP>
                    // <AllFPs>
                    int kFP = sp.getInt("Keep_FP", 0);
                    // Keep_FP gives how many indexed FP slots to scan.
                    if (kFP > 0) {
                        serializer.startTag(null, "AllFPs");
                        for (int i = 0; i < kFP; i++) {
                            // Slots with an empty name are skipped, so the section can hold fewer
                            // FP elements than Keep_FP.
                            if (sp.getString(String.format("FP_Name%d", i), "").isEmpty())
                                continue;
                            serializer.startTag(null, "FP");
                            serializer.attribute(null, "name", sp.getString(String.format("FP_Name%d", i), ""));
                            serializer.attribute(null, "x", sp.getString(String.format("FP_X%d", i), ""));
                            serializer.attribute(null, "y", sp.getString(String.format("FP_Y%d", i), ""));
                            if (!sp.getString(String.format("FP_Z%d", i), "").isEmpty())
                                serializer.attribute(null, "z", sp.getString(String.format("FP_Z%d", i), ""));
                            if (sp.getInt("SysKrd", 0) == 2)
                                serializer.attribute(null, "hemi", sp.getInt(String.format("FP_Hemi%d", i), 0) == 0 ? "N" : "S"); //hemi

                            if (!sp.getString(String.format("FP_H%d", i), "").isEmpty())
                                serializer.attribute(null, "h", sp.getString(String.format("FP_H%d", i), ""));
                            if (!sp.getString(String.format("FP_ON%d", i), "").isEmpty())
                                serializer.attribute(null, "axe_bdu", sp.getString(String.format("FP_ON%d", i), ""));
                            if (!sp.getString(String.format("FP_MDU%d", i), "").isEmpty())
                                serializer.attribute(null, "axe_mdu", sp.getString(String.format("FP_MDU%d", i), ""));
                            if (!sp.getString(String.format("FP_F%d", i), "").isEmpty())
                                serializer.attribute(null, "width", sp.getString(String.format("FP_F%d", i), ""));
                            if (!sp.getString(String.format("FP_Guns%d", i), "").isEmpty())
                                serializer.attribute(null, "guns", sp.getString(String.format("FP_Guns%d", i), ""));
                            if (!sp.getString(String.format("FP_DMax%d", i), "").isEmpty())
                                serializer.attribute(null, "Dmax", sp.getString(String.format("FP_DMax%d", i), ""));
                            if (!sp.getString(String.format("FP_DMin%d", i), "").isEmpty())
                                serializer.attribute(null, "Dmin", sp.getString(String.format("FP_DMin%d", i), ""));
                            if (!sp.getString(String.format("FP_Dov%d", i), "").isEmpty())
                                serializer.attribute(null, "sector", sp.getString(String.format("FP_Dov%d", i), ""));

                            if (!sp.getString(String.format("FP_TZ%d", i), "").isEmpty())
                                serializer.attribute(null, "tz", sp.getString(String.format("FP_TZ%d", i), ""));
                            // FP_dV%d is written as dVo, the attribute the import buffers into the
                            // list saveFpList stores back under FP_dV%d.
                            if (!sp.getString(String.format("FP_dV%d", i), "").isEmpty())
                                serializer.attribute(null, "dVo", sp.getString(String.format("FP_dV%d", i), ""));
                            int otnVal = sp.getInt(String.format("FP_OTN%d", i), -1);
                            if (otnVal >= 0) {
                                serializer.attribute(null, "OTN", otnVal + "");
                            }
                            serializer.attribute(null, "type", sp.getInt(String.format("FP_Art%d", i), 0) == 0 ? "batr" : "gun");

                            // OTN coordinates come from FP_X_OTN, FP_Y_OTN and FP_Z_OTN, the keys
                            // saveFpList fills from OTN_X, OTN_Y and OTN_NZ.
                            if (!sp.getString(String.format("FP_X_OTN%d", i), "").isEmpty()) {
                                serializer.attribute(null, "OTN_X", sp.getString(String.format("FP_X_OTN%d", i), ""));
                            }
                            if (!sp.getString(String.format("FP_Y_OTN%d", i), "").isEmpty()) {
                                serializer.attribute(null, "OTN_Y", sp.getString(String.format("FP_Y_OTN%d", i), ""));
                            }
                            if (!sp.getString(String.format("FP_Z_OTN%d", i), "").isEmpty()) {
                                serializer.attribute(null, "OTN_NZ", sp.getString(String.format("FP_Z_OTN%d", i), ""));
                            }

                            serializer.endTag(null, "FP");
                        }
                        serializer.endTag(null, "AllFPs");
                    } //if fpS >0
                    // </AllFPs>
                    // <AllKNPs>
                    int kkNt = sp.getInt("Keep_KNP", 0);

                    // KNP slots up to Keep_KNP are scanned and those with an empty name are
                    // skipped, as for FPs.
                    if (kkNt > 0) {
                        serializer.startTag(null, "AllKNPs");
                        for (int i = 0; i < kkNt; i++) {
                            if (sp.getString(String.format("KNP_NAME%d", i), "").isEmpty())
                                continue;
                            serializer.startTag(null, "KNP");
                            serializer.attribute(null, "name", sp.getString(String.format("KNP_NAME%d", i), ""));
                            serializer.attribute(null, "x", sp.getString(String.format("KNP_X%d", i), ""));
                            serializer.attribute(null, "y", sp.getString(String.format("KNP_Y%d", i), ""));
                            if (!sp.getString(String.format("KNP_Z%d", i), "").isEmpty())
                                serializer.attribute(null, "z", sp.getString(String.format("KNP_Z%d", i), ""));
                            if (!sp.getString(String.format("KNP_H%d", i), "").isEmpty())
                                serializer.attribute(null, "h", sp.getString(String.format("KNP_H%d", i), ""));
                            if (sp.getInt("SysKrd", 0) == 2)
                                serializer.attribute(null, "hemi", sp.getInt(String.format("KNP_Hemi%d", i), 0) == 0 ? "N" : "S"); //hemi
                            serializer.endTag(null, "KNP");
                        }
                        serializer.endTag(null, "AllKNPs");
                    } //if kkNt >0
                    // </AllKNPs>
                    // FrontLine
                    int kFrLine = sp.getInt("FrLine", 0);

                    // Unlike FPs and KNPs, every front-line slot up to FrLine is written, with x
                    // and y present even when empty.
                    if (kFrLine > 0) {
                        serializer.startTag(null, "FrontLine");
                        for (int i = 0; i < kFrLine; i++) {
                            serializer.startTag(null, "FLpoint");
                            serializer.attribute(null, "x", sp.getString(String.format("FL_X%d", i), ""));
                            serializer.attribute(null, "y", sp.getString(String.format("FL_Y%d", i), ""));
                            if (!sp.getString(String.format("FL_Z%d", i), "").isEmpty())
                                serializer.attribute(null, "z", sp.getString(String.format("FL_Z%d", i), ""));
                            if (sp.getInt("SysKrd", 0) == 2)
                                serializer.attribute(null, "hemi", sp.getInt(String.format("FL_Hemi%d", i), 0) == 0 ? "N" : "S"); //hemi

                            serializer.endTag(null, "FLpoint");
                        }
                        serializer.endTag(null, "FrontLine");
                    } //if FrontLine

                    // FocusPoint
                    List<CoordinateItem> allFp = new ArrayList<>();
                    // Focus points are read from the database on this background thread and sorted
                    // by name; an error here is logged and the remaining output is still finished.
                    try {
                        allFp = App_Application.getDatabase().coordinateItemDao().getAll();
                        if(allFp!=null) Collections.sort(allFp, new Comparator<CoordinateItem>() {
                            @Override
                            public int compare(CoordinateItem o1, CoordinateItem o2) {
                                return o1.name.compareTo(o2.name);
                            }
                        });


                        if (allFp != null && !allFp.isEmpty()) {
                            serializer.startTag(null, "FocusPoints");

                            for (int i = 0; i < allFp.size(); i++) {
                                serializer.startTag(null, "Focus");
                                serializer.attribute(null, "name", allFp.get(i).name);
                                serializer.attribute(null, "x", allFp.get(i).x+"");
                                serializer.attribute(null, "y", allFp.get(i).y+"");
                                // The zone is written only when it lies between 1 and 60; other
                                // values leave nz out, and the import then skips that point
                                // because nz fails to parse.
                                if (allFp.get(i).zone > 0 && allFp.get(i).zone <= 60)
                                    serializer.attribute(null, "nz", allFp.get(i).zone+"");
                                if (sp.getInt("SysKrd", 0) == 2)
                                    serializer.attribute(null, "hemi", allFp.get(i).hemisphere == 0 ? "N" : "S"); //hemi
                                serializer.endTag(null, "Focus");
                            }
                            serializer.endTag(null, "FocusPoints");
                        }
                    } catch (Exception e) {
                        Log.e("M1", e.toString());
                    }
                    // </FocusPoint>
                }// if source is target
            } catch (Exception e) {
                // Any failure while writing the sections lands here.
                Log.e("Task_ExportToXml  Err.", e.toString());
                // Returns before endDocument, so the file is not closed on this path. A failed
                // export is not reported as saved.
                expPath = null;
                return "";
            }


            // Closing the document, flushing and closing the stream happen only after every
            // section was written; an error here also clears expPath.
            try {
                serializer.endDocument();
                serializer.flush();
                fos.close();
            } catch (Exception e) {
                Log.e("Task_ExportToXml  Err.", e.toString());
                expPath = null;
            }
            return "";

        }

        @Override
        protected void onPostExecute(String str) {

            // The spinner is always dismissed, whether or not the export succeeded.
            dialog.dismiss();

            // expPath is set only after preferences were obtained and cleared when writing
            // failed, so no message is shown unless the file was written.
            if(expPath!=null)
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.Saved), Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Copies the scratch fields of the current FP element into the FP buffers, one value per list,
     * keeping them index-aligned. The OTN text loses every "-" and surrounding spaces before
     * parsing, so "-3" becomes 3 and " 12 " becomes 12; empty, missing or non-numeric text gives
     * -1. The finally block appends even when parsing fails, so the OTN list never falls behind
     * the others.
     */
    private void addFpEntry(float latit, float longit,int hem){
        fpNames.add(fpNameText);
        fpXList.add(fpXText);
        fpZList.add(fpZText);
        fpYList.add(fpYText);
        fpHList.add(fpHText);
        fpWidthList.add(fpWidthText);
        fpAxeBduList.add(fpAxeBduText);
        fpAxeMduList.add(fpAxeMduText);

        fpLatList.add(Float.valueOf(latit));
        fpLngList.add(Float.valueOf(longit));

        fpGunsList.add(fpGunsText);
        fpDMaxList.add(fpDMaxText);
        fpDMinList.add(fpDMinText);
        fpDovList.add(fpSectorText);
        fpTzList.add(fpTzText);
        fpDvList.add(fpDovOtklvText);
        fpHemiList.add(hem);

        fpArtList.add(fpArtText.equals("1") ? 1 : 0);
        fpOtnXList.add(lastOtnX);
        fpOtnZList.add(lastOtnNz);
        fpOtnYList.add(lastOtnY);

        parsedOtn=-1;
        try {
            if (otnText != null && !otnText.replace("-", "").trim().isEmpty()) {
                parsedOtn = Integer.parseInt(otnText.replace("-", "").trim());
            }
        } catch (Exception e) {
            Log.e("Parsing sOTN", e.toString());
        }
        finally {
            fpOtnList.add(parsedOtn);
        }
    }
    /**
     * Appends the imported targets to the result lists. An imported number that matches any number
     * already in targetIds gets "(2)" appended once; imported numbers are compared only with the
     * entries present before this merge, not with each other. For example, existing "7" and
     * imported "7" and "8" give "7", "7(2)", "8".
     */
    private void mergeTargets(){
        // imported numbers that already exist get the suffix "(2)"
        for (int i = 0; i < targetNumbers.size(); i++)
            for (int k = 0; k < targetIds.size(); k++)
                if (targetNumbers.get(i).equals(targetIds.get(k))) {
                    targetNumbers.set(i, targetNumbers.get(i) + "(2)");
                    break;
                }

        // Entry k of each import buffer goes to the end of the matching result list, so existing
        // targets keep their indexes and imported ones follow in file order.
        for (int k = 0; k < targetNumbers.size(); k++) {
            targetIds.add(targetNumbers.get(k));
            targetNames.add(targetNamesList.get(k));
            targetXs.add(targetXList.get(k));
            targetZs.add(targetZList.get(k));
            targetYs.add(targetYList.get(k));
            targetHs.add(targetHList.get(k));

            targetWidths.add(targetWidthList.get(k));
            targetDepths.add(targetDepthList.get(k));

            targetLats.add(targetLatList.get(k));
            targetLngs.add(targetLngList.get(k));
            targetHemis.add(targetHemiList.get(k));
            targetImgs.add(targetImgList.get(k));

        }

    }

    /**
     * Creates fresh import buffers, result lists and FP lists. It must run before each import,
     * because every list field starts null and the parser appends to them without checking.
     */
    private void resetLists(){
        targetNumbers = new ArrayList<>();
        targetNamesList = new ArrayList<>();
        targetXList = new ArrayList<>();
        targetZList = new ArrayList<>();
        targetYList = new ArrayList<>();
        targetHList = new ArrayList<>();
        targetLngList = new ArrayList<>();
        targetLatList = new ArrayList<>();
        targetWidthList = new ArrayList<>();
        targetDepthList = new ArrayList<>();
        targetImgList = new ArrayList<>();
        targetHemiList = new ArrayList<>();

        targetNumbers.clear();
        targetNamesList.clear();
        targetXList.clear();
        targetZList.clear();
        targetYList.clear();
        targetHList.clear();
        targetLatList.clear();
        targetLngList.clear();
        targetWidthList.clear();
        targetDepthList.clear();
        targetImgList.clear();
        targetHemiList.clear();
         // merge target parameters
        targetIds = new ArrayList<>();
        targetNames = new ArrayList<>();
        targetXs = new ArrayList<>();
        targetZs = new ArrayList<>();
        targetYs = new ArrayList<>();
        targetHs = new ArrayList<>();
        targetLngs = new ArrayList<>();
        targetLats = new ArrayList<>();
        targetWidths = new ArrayList<>();
        targetDepths = new ArrayList<>();
        targetHemis = new ArrayList<>();
        targetImgs = new ArrayList<>();


        targetIds.clear();
        targetNames.clear();
        targetXs.clear();
        targetZs.clear();
        targetYs.clear();
        targetHs.clear();
        targetLats.clear();
        targetLngs.clear();
        targetWidths.clear();
        targetDepths.clear();
        targetHemis.clear();
        targetImgs.clear();

        spareListA=new ArrayList<>();
        spareListB=new ArrayList<>();
        spareListC=new ArrayList<>();
        spareListD=new ArrayList<>();
        spareListE=new ArrayList<>();
        spareListF=new ArrayList<>();
        spareListA.clear();
        spareListB.clear();
        spareListC.clear();
        spareListD.clear();
        spareListE.clear();
        spareListF.clear();

        fpNames=new ArrayList<>();
        fpXList = new ArrayList<>();
        fpZList = new ArrayList<>();
        fpYList = new ArrayList<>();
        fpOtnXList = new ArrayList<>();
        fpOtnYList =new ArrayList<>();

        fpAxeBduList =new ArrayList<>();
        fpAxeMduList =new ArrayList<>();
        fpDMaxList =new ArrayList<>();
        fpDMinList =new ArrayList<>();
        fpDovList =new ArrayList<>();
        fpTzList =new ArrayList<>();
        fpDvList =new ArrayList<>();
        fpHemiList=new ArrayList<>();

        fpLatList =new ArrayList<>();
        fpLngList =new ArrayList<>();

        fpWidthList =new ArrayList<>();
        fpHList =new ArrayList<>();
        fpGunsList =new ArrayList<>();
        fpOtnZList =new ArrayList<>();
        fpArtList=new ArrayList<>();
        fpOtnList=new ArrayList<>();

        fpNames.clear();
        fpXList.clear();
        fpZList.clear();
        fpYList.clear();
        fpHList.clear();
        fpWidthList.clear();
        fpAxeBduList.clear();
        fpAxeMduList.clear();
        fpDMaxList.clear();
        fpDMinList.clear();
        fpDovList.clear();
        fpHemiList.clear();

        fpLatList.clear();
        fpLngList.clear();

        fpGunsList.clear();

        fpOtnZList.clear();
        fpArtList.clear();
        fpOtnList.clear();
    }
    ArrayList<String> spareListA;
    ArrayList<String> spareListB;
    ArrayList<String> spareListC;
    ArrayList<String> spareListD;
    ArrayList<String> spareListE;
    ArrayList<Integer> spareListF;
    /**
     * Appends the stored targets to the result lists, reading the count from the key named by the
     * Points string resource; missing string keys give "" and missing numbers give 0.
     */
    private void loadTargets(SharedPreferences sp){
        int kNt= sp.getInt(context.getResources().getString(R.string.Points), 0);

        for(int i=0; i< kNt; i++){

                targetIds.add( sp.getString(String.format("N%d", i), ""));

                targetNames.add( sp.getString(String.format("Name%d", i), ""));
                targetXs.add( sp.getString(String.format("X%d", i), ""));
                targetZs.add(sp.getString(String.format("Z%d", i), ""));
                targetYs.add( sp.getString(String.format("Y%d", i), ""));
                targetHs.add( sp.getString(String.format("H%d", i), ""));

                targetWidths.add( sp.getString(String.format("F%d", i), ""));
                targetDepths.add( sp.getString(String.format("G%d", i), ""));

                targetLats.add( Float.valueOf(sp.getFloat(String.format("Lat%d", i), 0.0f)));
                targetLngs.add( Float.valueOf(sp.getFloat(String.format("Lng%d", i), 0.0f)));
                targetHemis.add( sp.getInt(String.format("Hemi%d", i), 0));
                targetImgs.add( sp.getInt(String.format("Img%d", i), 0));

        }
    }
    /**
     * Stores the parsed CurrFP under single fixed keys, overwriting the previous current FP. The z
     * value goes to FP_NZ, the key the export reads as z. FP_OTN is written only when the OTN text
     * parses, using the same "-" and space stripping as addFpEntry; otherwise the previously
     * stored FP_OTN stays.
     */
    private void saveCurrentFp(SharedPreferences.Editor ed, float latit, float longit,int hem){
        ed.putString("FP_NAME", fpNameText); ed.commit();
        ed.putString("FP_X", fpXText); ed.commit();
        ed.putString("FP_NZ", fpZText);ed.commit();
        ed.putString("FP_Y", fpYText);ed.commit();
        ed.putString("FP_H", fpHText);ed.commit();
        ed.putString("FP_ON", fpAxeBduText);ed.commit();
        ed.putString("FP_MDU", fpAxeMduText).commit();
        ed.putString("FP_CANONES", fpGunsText);ed.commit();
        ed.putString("FP_F", fpWidthText);ed.commit();
        ed.putString("FP_TZ", fpTzText);ed.commit();
        ed.putString("FP_OTKLV", fpDovOtklvText);ed.commit();
        ed.putString("FP_DOV", fpSectorText);ed.commit();
        ed.putString("FP_DMax", fpDMaxText);ed.commit();
        ed.putString("FP_Dmin", fpDMinText);ed.commit();
        ed.putFloat("Lat_FP", latit);ed.commit();
        ed.putFloat("Lng_FP", longit);ed.commit();
        ed.putInt("FP_Hemi", hem);ed.commit();

        ed.putString("LastOTN_X", lastOtnX).commit();
        ed.putString("LastOTN_Y",lastOtnY).commit();
        ed.putString("LastOTN_NZ",lastOtnNz).commit();
        ed.putInt("FP_Art", fpArtText.equals("1") ? 1 : 0).commit();
        try {
            if (otnText != null && !otnText.replace("-", "").trim().isEmpty()) {
                ed.putInt("FP_OTN", Integer.parseInt(otnText.replace("-", "").trim())).commit();
            }
        } catch (Exception e) {
            Log.e("Parsing sOTN", e.toString());
        }
    }
    /**
     * Writes the buffered FPs under indexed keys, FP_Name0 onward, that the export's AllFPs
     * section reads, and sets Keep_FP to the buffer size before the loop. Every FP list is read at
     * index i, so all of them must be as long as fpNames.
     */
    private void saveFpList(SharedPreferences.Editor ed){

        ed.putInt("Keep_FP", fpNames.size()); ed.commit();
        for (int i = 0; i < fpNames.size(); i++) { if (i >= maxFpPoints) break;

            ed.putString(String.format("FP_Name%d", i), fpNames.get(i));ed.commit();
            ed.putString(String.format("FP_X%d", i), fpXList.get(i));ed.commit();
            ed.putString(String.format("FP_Z%d", i), fpZList.get(i));ed.commit();
            ed.putString(String.format("FP_Y%d", i), fpYList.get(i));ed.commit();
            ed.putString(String.format("FP_H%d", i), fpHList.get(i));ed.commit();
            ed.putString(String.format("FP_F%d", i), fpWidthList.get(i));ed.commit();
            ed.putString(String.format("FP_ON%d", i), fpAxeBduList.get(i));
            ed.commit();
            ed.putString( String.format("FP_MDU%d", i), fpAxeMduList.get(i)).commit();
            ed.putString(String.format("FP_Guns%d", i), fpGunsList.get(i));ed.commit();
            ed.putString(String.format("FP_DMax%d", i), fpDMaxList.get(i));ed.commit();
            ed.putString(String.format("FP_DMin%d", i), fpDMinList.get(i));ed.commit();
            ed.putString(String.format("FP_Dov%d", i), fpDovList.get(i));ed.commit();
            ed.putString(String.format("FP_TZ%d", i), fpTzList.get(i));ed.commit();
            ed.putString(String.format("FP_dV%d", i), fpDvList.get(i));ed.commit();
            ed.putInt(String.format("FP_Hemi%d", i), fpHemiList.get(i));ed.commit();

            ed.putFloat(String.format("FP_Lat%d", i), fpLatList.get(i));ed.commit();
            ed.putFloat(String.format("FP_Lng%d", i), fpLngList.get(i));ed.commit();

            ed.putInt(String.format("FP_Art%d", i), fpArtList.get(i)).commit();
            ed.putInt(String.format("FP_OTN%d", i), fpOtnList.get(i)).commit();
            ed.putString(String.format("FP_X_OTN%d", i), fpOtnXList.get(i)).commit();
            ed.putString(String.format("FP_Z_OTN%d", i), fpOtnZList.get(i)).commit();
            ed.putString(String.format("FP_Y_OTN%d", i), fpOtnYList.get(i)).commit();
        }
    }
    /**
     * Writes the merged result lists back to the indexed target keys, from index 0, stopping at
     * maxTargets, then stores the number written as the target count. Keys with higher indexes
     * left from a longer earlier list are not removed; readers that go by the count ignore them.
     */
    private void saveTargets(SharedPreferences sp){
        if (sp == null) return;
        int k=0;
        SharedPreferences.Editor ed = sp.edit();

       if(ed!=null)  for (int i = 0; i < targetIds.size(); i++) {
                if (i >= maxTargets) break;
                // points
                ed.putString(String.format("N%d", i), targetIds.get(i));ed.commit();

                ed.putString(String.format("Name%d", i), targetNames.get(i));ed.commit();
                ed.putString(String.format("X%d", i), targetXs.get(i));ed.commit();
                ed.putString(String.format("Z%d", i), targetZs.get(i));ed.commit();
                ed.putString(String.format("Y%d", i), targetYs.get(i));ed.commit();
                ed.putString(String.format("H%d", i), targetHs.get(i));ed.commit();

                ed.putString(String.format("F%d", i), targetWidths.get(i));ed.commit();
                ed.putString(String.format("G%d", i), targetDepths.get(i));ed.commit();

                ed.putFloat(String.format("Lat%d", i), targetLats.get(i));ed.commit();
                ed.putFloat(String.format("Lng%d", i), targetLngs.get(i));ed.commit();

                ed.putInt(String.format("Hemi%d", i), targetHemis.get(i));ed.commit();
                ed.putInt(String.format("Img%d", i), targetImgs.get(i));ed.commit();
               k++;
        }
        // k counts the written entries, so the stored count never exceeds maxTargets.
        ed.putInt(context.getResources().getString(R.string.Points), k);ed.commit();
    }
    private  void saveFrontLine(SharedPreferences.Editor ed){
        // front line points are already stored while parsing
    }


    /**
     * Converts zone, northing and easting to latitude and longitude as floats. A zone of 0 or less
     * gives (0,0). sysKrd 0 or 1 goes through the Gauss-Krüger conversion with the offsets, and 1
     * then passes that result through the SK-42 to WGS step; sysKrd 2 uses the UTM conversion with
     * the hemisphere, yielding (0,0) when it reports failure. The hemisphere is used only on the
     * UTM path.
     */
    public LatLng toLatLng(int zone,int northing,int easting,int hemisphere)  {

        float lat=0,lng = 0;
        GaussKrugerConverter gk;
        Sk42ToWgsConverter sk42;
        UtmCoordinate utm;

        if (zone > 0 && sysKrd<2) {
            gk = new GaussKrugerConverter(northing, zone, easting, sysKrd == 1,offsetX,offsetY);
            gk.convert();
            if (sysKrd == 0) {
                lat = (float)gk.latitude;
                lng = (float)gk.longitude;
            } else {
                sk42 = new Sk42ToWgsConverter(gk.latitude, gk.longitude);
                sk42.convertToWgs();

                lat = (float) sk42.wgsLatitude;
                lng = (float) sk42.wgsLongitude;
            }
        }
        if (zone > 0 && sysKrd==2) {
            utm = new UtmCoordinate(northing, easting, zone, hemisphere);
            if (utm.toLatLng()) {
                lat = (float)utm.latitude;
                lng = (float)utm.longitude;
            }
        }
        return new LatLng(lat, lng);
    }
    /**
     * Entry point after construction: reads sysKrd, then starts either the export task or, after
     * clearing the import buffers and scratch fields, the import task. Both tasks run
     * asynchronously, so this returns before any file work is done.
     */
    void startLoad(){
        SharedPreferences sp = context.getSharedPreferences(context.getResources().getString(R.string.Pref_FileName), Context.MODE_PRIVATE);

        // sysKrd must be read before the tasks start, because toLatLng depends on it during the
        // import. Its default, 1 (SK-42), is the one the settings screen and the targets screen use.
        sysKrd = sp.getInt("SysKrd", 1);

       // Export needs no buffer reset because it reads preferences directly.
       if(exporting && initialized) new XmlExportTask().execute();
        if(exporting==false && initialized) {
            // clear input
            resetLists();
            // The scratch fields are cleared so values from an earlier import cannot leak into the
            // first element parsed.
            fpSectorText = "";
            fpDovOtklvText = "";
            spareText = "";
            fpTzText = "";
            fpWidthText = "";
            fpGunsText = "";
            fpAxeMduText = "";
            fpAxeBduText = "";
            fpHText = "";
            fpYText = "";
            fpZText = "";
            fpXText = "";
            fpNameText = "";
            fpArtText = "";
            otnText = "";
            lastOtnNz = "";
            lastOtnY = "";
            lastOtnX = "";
            // sourceMode 0 means targetsOnly is true, and the other sections in the file are
            // ignored.
            new XmlImportTask(sourceMode == 0).execute();
        }
    }
    /**
     * Reads the whole file into memory and returns it as a string, or null if the file cannot be
     * opened or read; the import passes the result straight to a StringReader.
     */
    public String readFileText(String fname) {
        //get the file
        FileInputStream fin;
        File file = new File(fname);
        try {
            fin = new FileInputStream(file);
        } catch (IOException ex) {
            Log.e("XmlFromFile Err0",fname + " " + ex.toString());
            return null;
        }

        //create a stream that can be read
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        //read the file and store it as a string
        try {
            int i;
            // The file is read one byte at a time until read returns -1 at the end of the stream.
            while ((i = fin.read()) != -1) {
                bos.write(i);
            }
            fin.close();
            // ByteArrayOutputStream.toString decodes the bytes with the platform default charset,
            // while the export declares UTF-8.
            return bos.toString();
        } catch (IOException ioe) { Log.e("XmlFromFile Err1",fname + " " + ioe.toString());  }

        return null;
    }

}
