// Stand-in for PolygonAnnotation, PolygonAnnotationOptions, PolygonAnnotationManager and
// createPolygonAnnotationManager() of the Mapbox Maps SDK v10 annotation plug-in
// (com.mapbox.maps.plugin.annotation.generated): the manager keeps every polygon it made, with its
// rings and colours, until it is deleted.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

class PolygonAnnotation(val points: List<List<Point>>, val fillColorInt: Int?, val fillOutlineColorInt: Int?)

class PolygonAnnotationOptions {
    private var points: List<List<Point>> = emptyList()
    private var fillColorInt: Int? = null
    private var fillOutlineColorInt: Int? = null

    fun withPoints(points: List<List<Point>>): PolygonAnnotationOptions {
        this.points = points
        return this
    }

    fun withFillColor(fillColor: Int): PolygonAnnotationOptions {
        fillColorInt = fillColor
        return this
    }

    fun withFillOutlineColor(fillOutlineColor: Int): PolygonAnnotationOptions {
        fillOutlineColorInt = fillOutlineColor
        return this
    }

    /**
     * Builds with no rings when withPoints was never called, while the real build throws
     * MapboxAnnotationException.
     */
    internal fun build() = PolygonAnnotation(points, fillColorInt, fillOutlineColorInt)
}

class PolygonAnnotationManager {
    val annotations = ArrayList<PolygonAnnotation>()

    fun create(option: PolygonAnnotationOptions): PolygonAnnotation {
        val annotation = option.build()
        annotations.add(annotation)
        return annotation
    }

    fun delete(annotation: PolygonAnnotation) {
        annotations.remove(annotation)
    }
}

fun AnnotationPlugin.createPolygonAnnotationManager(): PolygonAnnotationManager =
    PolygonAnnotationManager().also { managers.add(it) }
