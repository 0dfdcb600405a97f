/*
 * Runnable that hands its stored point to proxy.showPosition when run.
 */
package mapbox.proxy

import com.mapbox.geojson.Point

class SetPointTask(private val proxy: ProxyMapBox, private val point: Point) : Runnable {

    override fun run() {
        proxy.showPosition(point)
    }
}
