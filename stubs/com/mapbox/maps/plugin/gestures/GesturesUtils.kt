// Stand-in for com.mapbox.maps.plugin.gestures.GesturesPlugin, OnMapClickListener and the `gestures`
// extension of the Mapbox Maps SDK v10 gestures plug-in. There is no touch handling: performMapClick
// (stand-in only) hands a map point to the registered click listeners, as a tap would.
package com.mapbox.maps.plugin.gestures

import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import java.util.WeakHashMap

fun interface OnMapClickListener {
    fun onMapClick(point: Point): Boolean
}

class GesturesPlugin {
    private val clickListeners = ArrayList<OnMapClickListener>()

    fun addOnMapClickListener(onMapClickListener: OnMapClickListener) {
        clickListeners.add(onMapClickListener)
    }

    fun performMapClick(point: Point) {
        for (listener in clickListeners) {
            if (listener.onMapClick(point)) return
        }
    }
}

private val plugins = WeakHashMap<MapView, GesturesPlugin>()

val MapView.gestures: GesturesPlugin
    get() = plugins.getOrPut(this) { GesturesPlugin() }
