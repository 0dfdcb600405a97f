// Stand-in for com.mapbox.maps.MapView of the Mapbox Maps SDK v10 (not served: it is a renderer).
// A plain FrameLayout that owns one MapboxMap; it draws nothing.
package com.mapbox.maps

import android.content.Context
import android.widget.FrameLayout

class MapView(context: Context) : FrameLayout(context) {

    private val mapboxMap = MapboxMap()

    fun getMapboxMap(): MapboxMap = mapboxMap
}
