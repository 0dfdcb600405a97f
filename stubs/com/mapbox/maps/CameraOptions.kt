// Stand-in for com.mapbox.maps.CameraOptions of the Mapbox Maps SDK v10 (centre and zoom only).
package com.mapbox.maps

import com.mapbox.geojson.Point

class CameraOptions private constructor(val center: Point?, val zoom: Double?) {

    class Builder {
        private var center: Point? = null
        private var zoom: Double? = null

        fun center(center: Point?): Builder {
            this.center = center
            return this
        }

        fun zoom(zoom: Double?): Builder {
            this.zoom = zoom
            return this
        }

        fun build(): CameraOptions = CameraOptions(center, zoom)
    }
}
