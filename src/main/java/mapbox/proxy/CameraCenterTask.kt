/*
 * Moves the camera to longitude l and latitude b at zoom 12, then invalidates the map view if one
 * exists.
 */
package mapbox.proxy

import android.view.View
import com.mapbox.geojson.Point

class CameraCenterTask(
    private val l: Double,
    private val b: Double,
    private val proxy: ProxyMapBox,
) : Runnable {

    override fun run() {
        val point: Point = Point.fromLngLat(l, b)
        proxy.moveCamera(point, 12.0)
        val view: View? = proxy.mapView
        view?.invalidate()
    }
}
