// Stand-in for PolylineAnnotation, PolylineAnnotationOptions, PolylineAnnotationManager and
// createPolylineAnnotationManager() of the Mapbox Maps SDK v10 annotation plug-in
// (com.mapbox.maps.plugin.annotation.generated): the manager keeps every line it made, with its
// points, colour and width, until it is deleted.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

class PolylineAnnotation(val points: List<Point>, val lineColorInt: Int?, val lineWidth: Double?)

class PolylineAnnotationOptions {
    private var points: List<Point> = emptyList()
    private var lineColorInt: Int? = null
    private var lineWidth: Double? = null

    fun withPoints(points: List<Point>): PolylineAnnotationOptions {
        this.points = points
        return this
    }

    fun withLineColor(lineColor: Int): PolylineAnnotationOptions {
        lineColorInt = lineColor
        return this
    }

    fun withLineWidth(lineWidth: Double): PolylineAnnotationOptions {
        this.lineWidth = lineWidth
        return this
    }

    /**
     * Builds an empty line when withPoints was never called, while the real build throws
     * MapboxAnnotationException.
     */
    internal fun build() = PolylineAnnotation(points, lineColorInt, lineWidth)
}

class PolylineAnnotationManager {
    val annotations = ArrayList<PolylineAnnotation>()

    fun create(option: PolylineAnnotationOptions): PolylineAnnotation {
        val annotation = option.build()
        annotations.add(annotation)
        return annotation
    }

    fun delete(annotation: PolylineAnnotation) {
        annotations.remove(annotation)
    }
}

fun AnnotationPlugin.createPolylineAnnotationManager(): PolylineAnnotationManager =
    PolylineAnnotationManager().also { managers.add(it) }
