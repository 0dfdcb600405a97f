/*
 * Runnable that passes its stored point to the proxy's showPosition.
 */
package mapbox.proxy

import com.mapbox.geojson.Point

class SetPointAltTask(private val proxy: ProxyMapBox, private val point: Point) : Runnable {

    override fun run() {
        proxy.showPosition(point)
    }
}
