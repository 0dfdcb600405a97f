// Stand-in for PointAnnotation, PointAnnotationOptions, PointAnnotationManager and
// createPointAnnotationManager() of the Mapbox Maps SDK v10 annotation plug-in
// (com.mapbox.maps.plugin.annotation.generated): the manager keeps every annotation it made, with
// its point, icon, text and rotation, until it is deleted.
package com.mapbox.maps.plugin.annotation.generated

import android.graphics.Bitmap
import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

class PointAnnotation(
    val point: Point,
    val iconImageBitmap: Bitmap?,
    val textField: String?,
    val iconRotate: Double?,
    val symbolSortKey: Double?
)

class PointAnnotationOptions {
    private var point: Point? = null
    private var iconImageBitmap: Bitmap? = null
    private var textField: String? = null
    private var iconRotate: Double? = null
    private var symbolSortKey: Double? = null

    fun withPoint(geometry: Point): PointAnnotationOptions {
        point = geometry
        return this
    }

    fun withIconImage(iconImage: Bitmap): PointAnnotationOptions {
        iconImageBitmap = iconImage
        return this
    }

    fun withTextField(textField: String): PointAnnotationOptions {
        this.textField = textField
        return this
    }

    fun withIconRotate(iconRotate: Double): PointAnnotationOptions {
        this.iconRotate = iconRotate
        return this
    }

    fun withSymbolSortKey(symbolSortKey: Double): PointAnnotationOptions {
        this.symbolSortKey = symbolSortKey
        return this
    }

    /**
     * Without a point, this stub throws NullPointerException, unlike the Mapbox SDK, which throws
     * MapboxAnnotationException because geometry is required.
     */
    internal fun build() = PointAnnotation(point!!, iconImageBitmap, textField, iconRotate, symbolSortKey)
}

class PointAnnotationManager {
    val annotations = ArrayList<PointAnnotation>()

    /**
     * This stub only records the annotation; unlike the SDK, it draws nothing on the map.
     */
    fun create(option: PointAnnotationOptions): PointAnnotation {
        val annotation = option.build()
        annotations.add(annotation)
        return annotation
    }

    fun delete(annotation: PointAnnotation) {
        annotations.remove(annotation)
    }
}

fun AnnotationPlugin.createPointAnnotationManager(): PointAnnotationManager =
    PointAnnotationManager().also { managers.add(it) }
