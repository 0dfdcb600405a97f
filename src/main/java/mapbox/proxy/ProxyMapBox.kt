/*
 * Draws the fire-planning data on a Mapbox map held in a fragment. The host first passes its input
 * fields, settings and parallel point lists through the set methods, then the view is created, the
 * style loads, and showAll runs the drawing tasks. Every drawn annotation is kept in a field, list
 * or map (targets by number, KNPs by name), so each redraw deletes the old annotations through the
 * three annotation managers before it creates new ones. A tap goes to SetPointTask, and
 * showPosition converts a point into the chosen coordinate system for the label, the fields and a
 * marker. drawGrid works the other way, turning km grid corners back into WGS-84 points.
 */
package mapbox.proxy

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import android.preference.PreferenceManager
import caltaro.note_2s4.R
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.style
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotation
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolygonAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolygonAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolylineAnnotationManager
import com.mapbox.maps.plugin.gestures.OnMapClickListener
import com.mapbox.maps.plugin.gestures.gestures
import coords.ui.GaussKrugerConverter
import coords.ui.GeoConverter
import coords.ui.LabelBitmapMaker
import coords.ui.Sk42ToWgsConverter
import coords.ui.UtmCoordinate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The Mapbox map page (MapService 3) of MainTrg, KnpActivity and MapMainActivity: targets, the fire
 * position (FP) with its range rings and direction lines, the other FPs, the KNPs, the front line,
 * the tapped position and a km grid on the 3D terrain style. The hosts hand over their lists before
 * the fragment is added and keep them; a tap writes the point into the host's input fields.
 */
class ProxyMapBox : Fragment() {

    /**
     * Set to null in onDestroyView; setMapVisible and moveCamera then do nothing.
     */
    var mapView: MapView? = null
    /**
     * The three managers are created in onCreateView; the drawing methods that use them with !!
     * throw if they are called before that.
     */
    private var pointManager: PointAnnotationManager? = null
    private var lineManager: PolylineAnnotationManager? = null
    private var polygonManager: PolygonAnnotationManager? = null
    /**
     * A new scope is made each time the style loads in showAll; onDestroyView cancels it so that
     * pending drawing stops.
     */
    private var scope: CoroutineScope? = null

    // host's input fields filled by a tap
    private var xField: EditText? = null
    private var nzField: EditText? = null
    private var yField: EditText? = null
    private var hemiField: Spinner? = null
    /**
     * The front-line fields get the same texts as the main fields on every tap.
     */
    private var flXField: EditText? = null
    private var flNzField: EditText? = null
    private var flYField: EditText? = null

    // host's settings
    private var offsetX = 0
    private var offsetY = 0
    /**
     * Divisions of a full turn: a heading h becomes 360 * h / sectors degrees, so with 60 a
     * heading of 15 points at 90 degrees.
     */
    private var sectors = 60
    /**
     * Below 2, showPosition uses GeoConverter (0 labelled WGS84, otherwise SK42); 2 and above use
     * UTM.
     */
    var coordMode = 0
    /**
     * Selects the larger marker drawables and wider lines.
     */
    private var largeScreen = false
    /**
     * Receives the coordinate label of each tapped point.
     */
    private var infoView: TextView? = null
    /**
     * When true, the target icon is a LabelBitmapMaker bitmap carrying the number, so the text
     * field leaves the number out.
     */
    private var showTrgNum = false
    /** Other FPs are drawn only when the host shows all FPs. */
    var showAllFp = false
    private var showTrgSize = false
    /** Grid cell width in km (1 or 2 draw a grid). */
    var mapGrid = 0
    /** Map type: 0 streets, 1 satellite, 2 satellite with streets, 3 outdoors. */
    var mapType = 0
    /** 4 skips the targets; no host sets it. */
    var fpMode = 0

    // the current FP: name, position, direction (sectors), turn of the edge lines, outer and inner range (m)
    var fpName: String? = null
    var curLat: Double? = null
    var curLng: Double? = null
    var fpHeading = 0
    /**
     * Used directly as degrees either side of the direction angle in drawDirection, not as
     * sectors.
     */
    var fpDov = 0
    /**
     * Also used as the ring radius for every other FP in drawFpList.
     */
    var fpRangeMax = 0
    var fpRangeMin = 0

    // the other FPs
    var fpNames: List<String>? = null
    private var fpLats: List<Float>? = null
    private var fpLngs: List<Float>? = null
    private var fpHeads: List<Int>? = null
    private var fpWidths: List<Int>? = null

    // targets, keyed by number
    var trgNames: List<String>? = null
    private var trgNumbers: List<String>? = null
    private var trgWidthValues: List<Int>? = null
    private var trgDepthValues: List<Int>? = null
    private var trgWidthTexts: List<String>? = null
    private var trgDepthTexts: List<String>? = null
    private var trgLats: List<Float>? = null
    private var trgLngs: List<Float>? = null
    private var trgImages: List<Int>? = null
    /**
     * Keyed by target number, so drawing a number again replaces its marker and removePoint can
     * find it.
     */
    var trgAnnotations = HashMap<String, PointAnnotation>()
    /**
     * Holds entries only for targets whose outline was drawn.
     */
    private val trgFrames = HashMap<String, PolygonAnnotation>()

    // KNPs, keyed by name
    var knpNames: List<String>? = null
    private var knpLats: List<Float>? = null
    private var knpLngs: List<Float>? = null
    var knpAnnotations = HashMap<String, PointAnnotation>()

    // front line: latitudes and longitudes
    var frontLats: List<Float>? = null
    private var frontLngs: List<Float>? = null

    /**
     * Set from the first target that has a position, and only while it is still null.
     */
    var firstPoint: Point? = null
    private var fpAnnotation: PointAnnotation? = null
    private val fpLines = ArrayList<PolylineAnnotation>()
    private val otherFpAnnotations = ArrayList<PointAnnotation>()
    private val otherFpLines = ArrayList<PolylineAnnotation>()
    private var frontLine: PolylineAnnotation? = null
    /**
     * Replaced on each tap, so at most one position marker exists.
     */
    private var positionAnnotation: PointAnnotation? = null
    /**
     * Rebuilt from scratch on every drawGrid call.
     */
    private val gridLines = ArrayList<PolylineAnnotation>()
    /**
     * Decoded bitmaps by resource id, shared by every marker of the same kind.
     */
    private val icons = HashMap<Int, Bitmap>()

    /**
     * Any of these may be null; fillFields skips null fields.
     */
    fun setInputFields(x: EditText?, nz: EditText?, y: EditText?, hemi: Spinner?) {
        xField = x
        nzField = nz
        yField = y
        hemiField = hemi
    }

    fun setFrontLineFields(x: EditText?, nz: EditText?, y: EditText?) {
        flXField = x
        flNzField = nz
        flYField = y
    }

    /**
     * Apply to later conversions only; nothing already drawn is redrawn.
     */
    fun setOffsets(dX: Int, dY: Int) {
        offsetX = dX
        offsetY = dY
    }

    /**
     * mapType is read once in onCreateView, so this must be called before the view is created for
     * the style to follow it.
     */
    fun setDisplayOptions(sectors: Int, coordSystem: Int, largeScreen: Boolean, info: TextView?, showTrgNum: Boolean,
                          showAllFp: Boolean, showTrgSize: Boolean, mapGrid: Int, mapType: Int) {
        this.sectors = sectors
        coordMode = coordSystem
        this.largeScreen = largeScreen
        infoView = info
        this.showTrgNum = showTrgNum
        this.showAllFp = showAllFp
        this.showTrgSize = showTrgSize
        this.mapGrid = mapGrid
        this.mapType = mapType
    }

    /**
     * Stores the list references. drawFpList indexes fpLats and fpLngs by the indices of names, so
     * they must be at least as long; heads and widths may be null and then read as -1.
     */
    fun setFirePosition(name: String?, lat: Double, lng: Double, heading: Int, dov: Int, rangeMax: Int, rangeMin: Int,
                        names: ArrayList<String>?, lats: ArrayList<Float>?, lngs: ArrayList<Float>?,
                        heads: ArrayList<Int>?, widths: ArrayList<Int>?) {
        fpName = name
        curLat = lat
        curLng = lng
        fpHeading = heading
        fpDov = dov
        fpRangeMax = rangeMax
        fpRangeMin = rangeMin
        fpNames = names
        fpLats = lats
        fpLngs = lngs
        fpHeads = heads
        fpWidths = widths
    }

    /**
     * Only names, latitudes and longitudes are kept for drawing.
     */
    fun setKnpPoints(names: ArrayList<String>?, x: ArrayList<String>?, y: ArrayList<String>?, z: ArrayList<String>?,
                     hemis: ArrayList<Int>?, lats: ArrayList<Float>?, lngs: ArrayList<Float>?) {
        knpNames = names
        knpLats = lats
        knpLngs = lngs
    }

    fun setFrontLine(lats: ArrayList<Float>?, lngs: ArrayList<Float>?) {
        frontLats = lats
        frontLngs = lngs
    }

    /** Sizes come as numbers (MapMainActivity, 6-7) or as texts (the others, 8-9); the other pair is null. */
    fun setTargets(names: ArrayList<String>?, numbers: ArrayList<String>?, x: ArrayList<String>?, z: ArrayList<String>?,
                   y: ArrayList<String>?, widthValues: ArrayList<Int>?, depthValues: ArrayList<Int>?,
                   widthTexts: ArrayList<String>?, depthTexts: ArrayList<String>?, lats: ArrayList<Float>?,
                   lngs: ArrayList<Float>?, hemis: ArrayList<Int>?, images: ArrayList<Int>?) {
        // drawTrgPoints reads numbers, lats and lngs with !! at every name index, so they must be
        // set whenever names are set.
        trgNames = names
        trgNumbers = numbers
        trgWidthValues = widthValues
        trgDepthValues = depthValues
        trgWidthTexts = widthTexts
        trgDepthTexts = depthTexts
        trgLats = lats
        trgLngs = lngs
        trgImages = images
    }

    /**
     * INVISIBLE hides the map but keeps its space in the layout.
     */
    fun setMapVisible(visible: Boolean) {
        mapView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The managers and the click listener are set up before the style loads; the listener returns
     * true, so it consumes the tap.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = MapView(requireContext())
        mapView = view
        pointManager = view.annotations.createPointAnnotationManager()
        lineManager = view.annotations.createPolylineAnnotationManager()
        polygonManager = view.annotations.createPolygonAnnotationManager()
        view.gestures.addOnMapClickListener(OnMapClickListener { point ->
            SetPointTask(this, point).run()
            true
        })
        // For example, mapType 1 loads satellite, and 0 or any unknown value loads the streets
        // style.
        val styleUri = when (mapType) {
            1 -> Style.SATELLITE
            2 -> Style.SATELLITE_STREETS
            3 -> Style.OUTDOORS
            else -> Style.MAPBOX_STREETS
        }
        // showAll runs only after the style has loaded, so the annotations have a style to draw
        // on.
        view.getMapboxMap().loadStyle(style(styleUri, StyleConfigLambda.configureStyle)) { showAll() }
        return view
    }

    override fun onDestroyView() {
        scope?.cancel()
        mapView = null
        super.onDestroyView()
    }

    /** The five drawing steps run on the main thread; showData then draws the grid and moves the camera. */
    private fun showAll() {
        val main = CoroutineScope(Dispatchers.Main)
        scope = main
        // With Dispatchers.Main, all five async bodies run on the main thread, and since none of
        // them suspends, each one finishes before the next starts; true is only the Deferred value
        // passed to showData.
        main.launch {
            showData(
                async { DrawFpListTask(this@ProxyMapBox).run(); true },
                async { DrawTrgPointsTask(this@ProxyMapBox).run(); true },
                async { DrawKnpListTask(this@ProxyMapBox).run(); true },
                async { DrawFrontLineTask(this@ProxyMapBox).run(); true },
                async { UpdateCurrentPointTask(this@ProxyMapBox).run(); true })
        }
    }

    /**
     * Sets centre and zoom at once, without animation.
     */
    fun moveCamera(point: Point, zoom: Double) {
        mapView?.getMapboxMap()?.setCamera(CameraOptions.Builder().center(point).zoom(zoom).build())
    }

    /**
     * CameraCenterTask takes longitude first, so the arguments are swapped here.
     */
    fun moveTo(lat: Double, lng: Double) {
        CameraCenterTask(lng, lat, this).run()
    }

    /**
     * Numeric sizes take precedence over texts. With no width values and a width text of " 120 ",
     * the width is 120; "abc" or no list at all gives 0, which draws no size and no frame.
     */
    fun drawTrgPoints() {
        val names = trgNames ?: return
        for (i in names.indices) {
            drawTarget(names[i], trgNumbers!![i], trgLats!![i], trgLngs!![i], trgImages?.get(i) ?: 0,
                trgWidthValues?.get(i) ?: trgWidthTexts?.get(i)?.trim()?.toIntOrNull() ?: 0,
                trgDepthValues?.get(i) ?: trgDepthTexts?.get(i)?.trim()?.toIntOrNull() ?: 0)
        }
    }

    /**
     * A single target drawn from text sizes, parsed the same way as in drawTrgPoints.
     */
    fun addPoint(name: String, number: String, lat: Float, lng: Float, image: Int, width: String, depth: String) {
        drawTarget(name, number, lat, lng, image, width.trim().toIntOrNull() ?: 0, depth.trim().toIntOrNull() ?: 0)
    }

    /**
     * An unknown number does nothing; both the marker and the outline are removed.
     */
    fun removePoint(number: String) {
        trgAnnotations.remove(number)?.let { pointManager?.delete(it) }
        trgFrames.remove(number)?.let { polygonManager?.delete(it) }
    }

    /** A target at (0, 0) has no position and is not drawn; a number drawn before is replaced. */
    private fun drawTarget(name: String, number: String, lat: Float, lng: Float, image: Int, width: Int, depth: Int) {
        // Removal comes before the position check, so redrawing a number at (0, 0) only erases its
        // old marker.
        removePoint(number)
        val manager = pointManager ?: return
        // Either coordinate being exactly zero counts as having no position.
        if (lat == 0f || lng == 0f) return
        val point = Point.fromLngLat(lng.toDouble(), lat.toDouble())
        if (firstPoint == null) firstPoint = point
        var text = name
        // Example: name T1 with 100 x 50 gives "T1  100x50"; without showTrgNum the shown text
        // becomes "7  T1  100x50" for number 7.
        if (width > 0 && depth > 0) {
            text = "$name  ${width}x$depth"
            // The outline needs a valid FP direction, because it is turned to it.
            if (showTrgSize && fpHeading >= 0 && fpHeading < sectors) drawFrame(number, point, width, depth)
        }
        val icon = if (showTrgNum) LabelBitmapMaker(requireContext(), number, image).createBitmap()
            else icon(MARKERS.getOrElse(image) { R.drawable.redmarker })
        trgAnnotations[number] = manager.create(PointAnnotationOptions().withPoint(point).withIconImage(icon)
            .withTextField(if (showTrgNum) text else "$number  $text"))
    }

    /** The target's width x depth outline, turned to the FP direction. */
    private fun drawFrame(number: String, center: Point, width: Int, depth: Int) {
        // Corners lie on a circle of half the diagonal at ±a around the front and back bearings.
        // Width 300 and depth 400 give a radius of 250 m and a = 36.87 degrees; with sectors 60
        // and heading 15, front is 90 and back is -90, so the corners are at 53.13, 126.87,
        // -126.87 and -53.13 degrees. Depth then runs along the FP direction (2 × 250 × cos a =
        // 400) and width across it.
        val half = Math.sqrt((width * width + depth * depth).toDouble()) / 2
        val a = Math.toDegrees(Math.atan(width.toDouble() / depth))
        val front = 360.0 * fpHeading / sectors
        val back = 360.0 * (fpHeading - sectors / 2) / sectors
        val ring = listOf(offset(center, half, front - a), offset(center, half, front + a),
            offset(center, half, back - a), offset(center, half, back + a), offset(center, half, front - a))
        // The fill is lighter on the satellite styles (1 and 2).
        trgFrames[number] = polygonManager!!.create(PolygonAnnotationOptions().withPoints(listOf(ring))
            .withFillColor(Color.argb(if (mapType == 1 || mapType == 2) 64 else 100, 220, 220, 220))
            .withFillOutlineColor(Color.WHITE))
    }

    /**
     * Deletes the previous FP marker and lines first, so one call always replaces the last one;
     * layer orders the marker among other symbols.
     */
    fun drawFpPoint(point: Point, name: String, layer: Int, heading: Int, dov: Int, rangeMax: Int, rangeMin: Int) {
        fpAnnotation?.let { pointManager?.delete(it) }
        for (line in fpLines) lineManager?.delete(line)
        fpLines.clear()
        // With no position, the old drawing stays removed and nothing new is drawn.
        if (point.latitude() == 0.0 || point.longitude() == 0.0) return
        val width = if (largeScreen) 3.0 else 2.0
        val icon = icon(if (largeScreen) R.drawable.fp_marker2 else R.drawable.fp_marker)
        fpAnnotation = pointManager!!.create(PointAnnotationOptions().withPoint(point).withIconImage(icon)
            .withTextField(name).withIconRotate(360.0 * heading / sectors).withSymbolSortKey(layer.toDouble()))
        // Outer ring in red, inner ring in magenta, both around the FP.
        fpLines.add(drawRing(point, rangeMax, Color.argb(200, 255, 0, 0), width))
        fpLines.add(drawRing(point, rangeMin, Color.argb(200, 255, 0, 255), width))
        // The direction lines need a heading inside 0 until sectors; the rings are drawn anyway.
        if (heading >= 0 && heading < sectors) drawDirection(fpLines, point, rangeMax, heading, dov, width, 200)
    }

    /** The other FPs; with the ShowRangeAllFP / ShowSectorAllFP preferences also their rings and lines. */
    fun drawFpList() {
        // Clears everything from the previous call before drawing, so repeated calls leave no
        // duplicates.
        for (a in otherFpAnnotations) pointManager?.delete(a)
        for (line in otherFpLines) lineManager?.delete(line)
        otherFpAnnotations.clear()
        otherFpLines.clear()
        val names = fpNames ?: return
        // Preferences are read on each call, so a change shows at the next redraw.
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val icon = icon(R.drawable.fp_marker_add)
        val width = if (largeScreen) 2.0 else 1.5
        for (i in names.indices) {
            if (fpLats!![i] == 0f || fpLngs!![i] == 0f) continue
            val point = Point.fromLngLat(fpLngs!![i].toDouble(), fpLats!![i].toDouble())
            val options = PointAnnotationOptions().withPoint(point).withIconImage(icon).withTextField(names[i])
            if (prefs.getBoolean("ShowRangeAllFP", false)) {
                otherFpLines.add(drawRing(point, fpRangeMax, Color.argb(160, 255, 0, 0), width))
                otherFpLines.add(drawRing(point, fpRangeMin, Color.argb(160, 255, 0, 255), width))
            }
            // A missing list reads as -1, which fails the check below, so no sector is drawn.
            val head = fpHeads?.get(i) ?: -1
            val dov = fpWidths?.get(i) ?: -1
            if (prefs.getBoolean("ShowSectorAllFP", false) && head >= 0 && head <= sectors && dov > 0) {
                drawDirection(otherFpLines, point, fpRangeMax, head, dov, width * 0.9, 120)
                // The icon turns only when a sector is drawn; otherwise it keeps its default
                // orientation.
                options.withIconRotate(360.0 * head / sectors)
            }
            otherFpAnnotations.add(pointManager!!.create(options))
        }
    }

    /**
     * knpLats and knpLngs must cover every index of names.
     */
    fun drawKnpList() {
        val names = knpNames ?: return
        for (i in names.indices) addKnp(names[i], knpLats!![i], knpLngs!![i])
    }

    /**
     * Removes any marker under the same name first, so a KNP saved again moves instead of
     * doubling.
     */
    fun addKnp(name: String, lat: Float, lng: Float) {
        removeKnp(name)
        if (lat == 0f || lng == 0f) return
        val icon = icon(if (largeScreen) R.drawable.knp_marker2 else R.drawable.knp_marker)
        knpAnnotations[name] = pointManager!!.create(PointAnnotationOptions()
            .withPoint(Point.fromLngLat(lng.toDouble(), lat.toDouble())).withIconImage(icon).withTextField(name))
    }

    fun removeKnp(name: String) {
        knpAnnotations.remove(name)?.let { pointManager?.delete(it) }
    }

    /** The front line through its points that have a position; fewer than two draw no line. */
    fun drawFrontLine() {
        // The old line is deleted before anything else, so clearing frontLats removes the line.
        frontLine?.let { lineManager?.delete(it) }
        frontLine = null
        val lats = frontLats ?: return
        val points = ArrayList<Point>()
        // Points with a zero coordinate are skipped and their neighbours are joined; three points
        // with one at (0, 0) still give a two-point line.
        for (i in lats.indices) {
            if (lats[i] != 0f && frontLngs!![i] != 0f) points.add(Point.fromLngLat(frontLngs!![i].toDouble(), lats[i].toDouble()))
        }
        if (points.size < 2) return
        // A light line on the satellite styles, a dark one otherwise.
        val color = if (mapType == 1 || mapType == 2) Color.argb(140, 250, 250, 250) else Color.argb(100, 20, 20, 20)
        frontLine = lineManager?.create(PolylineAnnotationOptions().withPoints(points).withLineColor(color).withLineWidth(6.0))
    }

    fun refreshFrontLine() {
        drawFrontLine()
    }

    /** A tapped point: its coordinates go to the hint, the host's fields and the position marker. */
    fun showPosition(point: Point) {
        val lat = point.latitude()
        val lng = point.longitude()
        var label = ""
        if (coordMode < 2) {
            // Negative longitudes are shifted into 0..360 before conversion; for example, -10
            // becomes 350.
            val conv = GeoConverter(lat, if (lng < 0) lng + 360.0 else lng, coordMode != 1, offsetX, offsetY)
            conv.computeCoordinates()
            // Only the six lower easting digits are shown, after the zone: an easting of 7412345
            // in zone 07 reads "07 412345". The northing is padded to seven digits.
            label = String.format("%s  X:%07d Y: %02d %06d", getString(if (coordMode == 0) R.string.WGS84 else R.string.SK42_short),
                conv.northing, conv.zone, conv.easting % 1000000)
            fillFields(String.format("%07d", conv.northing), String.format("%02d", conv.zone),
                String.format("%06d", conv.easting % 1000000), -1)
        } else {
            val conv = UtmCoordinate(lat, lng)
            // When the UTM conversion fails, the label stays empty and the fields are left
            // unchanged, but the marker is still placed.
            if (conv.fromLatLng()) {
                // The label rounds while the fields truncate: a northing of 5412345.7 shows as
                // 5412346 but is written as 5412345.
                label = String.format("UTM  N:%07d  E:%06d  %02d%s  ", (conv.northing + 0.5).toInt(), (conv.easting + 0.5).toInt(),
                    conv.zone, conv.hemisphereLetter)
                fillFields(String.format("%07d", conv.northing.toInt()), String.format("%02d", conv.zone),
                    String.format("%06d", conv.easting.toInt()), conv.hemisphere)
            }
        }
        infoView?.text = label
        // The previous position marker is deleted before the new one is created.
        positionAnnotation?.let { pointManager?.delete(it) }
        positionAnnotation = pointManager?.create(PointAnnotationOptions().withPoint(point)
            .withIconImage(icon(R.drawable.curr_place)).withTextField(label))
    }

    /**
     * hemi -1, as passed on the GeoConverter path, leaves the hemisphere spinner unchanged.
     */
    private fun fillFields(x: String, nz: String, y: String, hemi: Int) {
        xField?.setText(x)
        nzField?.setText(nz)
        yField?.setText(y)
        if (hemi >= 0) hemiField?.setSelection(hemi)
        flXField?.setText(x)
        flNzField?.setText(nz)
        flYField?.setText(y)
    }

    /**
     * Grid lines every cellWidth km (1 or 2) over range m on each side of pos, in the current
     * coordinate system, as the Google map draws it.
     */
    fun drawGrid(range: Int, pos: Point, coordSystem: Int, cellWidth: Int, mapType: Int) {
        // Old lines are always cleared first, so a cell width of 0 simply removes the grid.
        for (line in gridLines) lineManager?.delete(line)
        gridLines.clear()
        if (cellWidth == 0 || cellWidth > 2) return
        var x0: Int
        var y0: Int
        val zone: Int
        var hemi = 0
        // A failed conversion leaves the map without a grid.
        if (coordSystem < 2) {
            val conv = GeoConverter(pos.latitude(), if (pos.longitude() < 0) pos.longitude() + 360.0 else pos.longitude(),
                coordSystem != 1, offsetX, offsetY)
            if (conv.computeCoordinates() != 1) return
            x0 = conv.northing
            y0 = conv.easting % 1000000
            zone = conv.zone
        } else {
            val conv = UtmCoordinate(pos.latitude(), pos.longitude())
            if (!conv.fromLatLng()) return
            x0 = (conv.northing + 0.5).toInt()
            y0 = (conv.easting + 0.5).toInt() % 1000000
            zone = conv.zone
            hemi = conv.hemisphere
        }
        // Cells across both sides: a range of 5000 gives 10 with 1 km cells and 5 with 2 km cells.
        val count = range * 2 / (cellWidth * 1000)
        // Rounds to whole km: a northing of 5412345 becomes 5412 and 5412678 becomes 5413.
        x0 = (x0 + 500) / 1000
        y0 = (y0 + 500) / 1000
        // With 2 km cells, the lines fall on even km numbers.
        if (cellWidth == 2) {
            if (x0 % 2 == 1) x0--
            if (y0 % 2 == 1) y0--
        }
        // For range 5000 and 1 km cells around 5412 km and 412 km, the grid starts at X 5407000
        // and Y 407000 and spans 10000 m each way.
        x0 = x0 * 1000 - range
        y0 = y0 * 1000 - count / 2 * cellWidth * 1000
        val step = cellWidth * 1000
        val dark = mapType == 0 || mapType == 3
        // count + 1 lines each way: the first runs along X at a fixed Y, the second along Y at a
        // fixed X.
        for (i in 0..count) {
            gridLines.add(gridLine(gridPoint(coordSystem, x0, zone, y0 + i * step, hemi),
                gridPoint(coordSystem, x0 + step * count, zone, y0 + i * step, hemi),
                if (dark) Color.argb(160, 0, 0, 0) else Color.argb(120, 240, 240, 240)))
            gridLines.add(gridLine(gridPoint(coordSystem, x0 + i * step, zone, y0, hemi),
                gridPoint(coordSystem, x0 + i * step, zone, y0 + count * step, hemi),
                if (dark) Color.argb(160, 0, 0, 0) else Color.argb(160, 240, 240, 240)))
        }
    }

    /** A marker image, decoded once. */
    private fun icon(id: Int): Bitmap = icons.getOrPut(id) { BitmapFactory.decodeResource(resources, id) }

    private fun gridLine(from: Point, to: Point, color: Int): PolylineAnnotation =
        lineManager!!.create(PolylineAnnotationOptions().withPoints(listOf(from, to)).withLineColor(color).withLineWidth(1.0))

    /** X, zone, Y (and hemisphere for UTM) of the current system to a WGS-84 point. */
    private fun gridPoint(coordSystem: Int, x: Int, zone: Int, y: Int, hemi: Int): Point {
        // Only 2 means UTM here. Otherwise Gauss-Kruger is used, returned directly for 0, and for
        // other values passed on to SK-42 to WGS-84 conversion.
        if (coordSystem == 2) {
            val utm = UtmCoordinate(x.toDouble(), y.toDouble(), zone, hemi)
            utm.toLatLng()
            return Point.fromLngLat(utm.longitude, utm.latitude)
        }
        val gk = GaussKrugerConverter(x, zone, y, coordSystem == 1, offsetX, offsetY)
        gk.convert()
        if (coordSystem == 0) return Point.fromLngLat(gk.longitude, gk.latitude)
        val wgs = Sk42ToWgsConverter(gk.latitude, gk.longitude)
        wgs.convertToWgs()
        return Point.fromLngLat(wgs.wgsLongitude, wgs.wgsLatitude)
    }

    /** A ring of radius m around center, as a closed line. */
    private fun drawRing(center: Point, radius: Int, color: Int, width: Double): PolylineAnnotation {
        // 73 points at 5-degree steps from 0 to 360, so the last point repeats the first and
        // closes the ring.
        val points = (0..72).map { offset(center, radius.toDouble(), it * 5.0) }
        return lineManager!!.create(PolylineAnnotationOptions().withPoints(points).withLineColor(color).withLineWidth(width))
    }

    /** The direction line and the two edge lines at +-dov degrees, each 1.4 times the range long. */
    private fun drawDirection(lines: ArrayList<PolylineAnnotation>, from: Point, range: Int, heading: Int, dov: Int,
                              width: Double, alpha: Int) {
        val length = range * 1.4
        // dov is added to and subtracted from this angle in degrees for the yellow edge lines.
        val angle = 360.0 * heading / sectors
        lines.add(lineManager!!.create(PolylineAnnotationOptions().withPoints(listOf(from, offset(from, length, angle)))
            .withLineColor(Color.argb(alpha, 0, 0, 255)).withLineWidth(width)))
        for (edge in listOf(angle + dov, angle - dov)) {
            lines.add(lineManager!!.create(PolylineAnnotationOptions().withPoints(listOf(from, offset(from, length, edge)))
                .withLineColor(Color.argb(alpha, 255, 255, 0)).withLineWidth(width)))
        }
    }

    /**
     * SphericalUtil.computeOffset takes metres and a bearing in degrees clockwise from north;
     * Mapbox points are longitude first, LatLng is latitude first.
     */
    private fun offset(from: Point, distance: Double, heading: Double): Point {
        val to = SphericalUtil.computeOffset(LatLng(from.latitude(), from.longitude()), distance, heading)
        return Point.fromLngLat(to.longitude, to.latitude)
    }

    /**
     * Shared by every instance.
     */
    companion object {
        /** Target icons by image index; 0 and unknown indexes get the red marker. */
        private val MARKERS = listOf(R.drawable.redmarker, R.drawable.marker1, R.drawable.marker2, R.drawable.marker3,
            R.drawable.marker4, R.drawable.marker5, R.drawable.marker6, R.drawable.marker7)
    }
}
