// Stand-in for com.mapbox.maps.Style of the Mapbox Maps SDK v10: the loaded style's URI, sources,
// terrain and layers, and the style URIs the project picks from.
package com.mapbox.maps

import com.mapbox.maps.extension.style.layers.generated.SkyLayer
import com.mapbox.maps.extension.style.sources.generated.RasterDemSource
import com.mapbox.maps.extension.style.terrain.generated.Terrain

class Style(
    val styleURI: String,
    val sources: List<RasterDemSource>,
    val terrain: Terrain?,
    val layers: List<SkyLayer>
) {

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    companion object {
        const val MAPBOX_STREETS = "mapbox://styles/mapbox/streets-v11"
        const val OUTDOORS = "mapbox://styles/mapbox/outdoors-v11"
        const val SATELLITE = "mapbox://styles/mapbox/satellite-v9"
        const val SATELLITE_STREETS = "mapbox://styles/mapbox/satellite-streets-v11"
    }
}
