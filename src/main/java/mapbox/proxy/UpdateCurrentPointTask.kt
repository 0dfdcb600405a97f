/*
 * While fpName is set, draws the current fp marker at curLng/curLat with heading, dov and range
 * values.
 */
package mapbox.proxy

import com.mapbox.geojson.Point

class UpdateCurrentPointTask(private val proxy: ProxyMapBox) : Runnable {

    override fun run() {
        proxy.fpName?.let { name ->

            if (proxy.firstPoint == null && (proxy.curLng?:0.0) != 0.0 && (proxy.curLat?:0.0) !=0.0 ) {
                // Recorded only once, from the first fix whose coordinates are both non-null and
                // non-zero; ShowDataPostTask centers on it.
                proxy.firstPoint = Point.fromLngLat(proxy.curLng!!, proxy.curLat!!)
            }

            // A position not known yet counts as 0.0, which drawFpPoint draws no marker for.
            val point: Point = Point.fromLngLat(proxy.curLng ?: 0.0, proxy.curLat ?: 0.0)
            proxy.drawFpPoint(
                point,
                name,
                5,
                proxy.fpHeading,
                proxy.fpDov,
                proxy.fpRangeMax,
                proxy.fpRangeMin
            )

        }
    }
}
