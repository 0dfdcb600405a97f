// Stand-in for com.mapbox.maps.plugin.annotation.AnnotationPlugin and the `annotations` extension of
// the Mapbox Maps SDK v10 annotation plug-in: one plug-in per MapView, from which annotation
// managers are made; it keeps the managers it made (stand-in only) so a test can read what is drawn.
package com.mapbox.maps.plugin.annotation

import com.mapbox.maps.MapView
import java.util.WeakHashMap

class AnnotationPlugin {
    val managers = ArrayList<Any>()
}

private val plugins = WeakHashMap<MapView, AnnotationPlugin>()

val MapView.annotations: AnnotationPlugin
    get() = plugins.getOrPut(this) { AnnotationPlugin() }
