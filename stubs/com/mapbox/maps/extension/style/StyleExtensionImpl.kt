// Stand-in for com.mapbox.maps.extension.style.StyleExtensionImpl and style() of the Mapbox Maps
// SDK v10 style DSL. The real Builder adds parts with `+source` / `+terrain` / `+layer`, whose JVM
// names are addSource / setTerrain / addLayer; the stand-in offers those names as plain members.
package com.mapbox.maps.extension.style

import com.mapbox.maps.extension.style.layers.generated.SkyLayer
import com.mapbox.maps.extension.style.sources.generated.RasterDemSource
import com.mapbox.maps.extension.style.terrain.generated.Terrain

class StyleExtensionImpl(
    val styleUri: String,
    val sources: List<RasterDemSource>,
    val terrain: Terrain?,
    val layers: List<SkyLayer>
) {

    class Builder(private val styleUri: String) {
        private val sources = ArrayList<RasterDemSource>()
        private val layers = ArrayList<SkyLayer>()
        private var terrain: Terrain? = null

        fun addSource(source: RasterDemSource) {
            sources.add(source)
        }

        fun setTerrain(terrain: Terrain) {
            this.terrain = terrain
        }

        fun addLayer(layer: SkyLayer) {
            layers.add(layer)
        }

        fun build(): StyleExtensionImpl = StyleExtensionImpl(styleUri, sources, terrain, layers)
    }
}

fun style(styleUri: String, block: StyleExtensionImpl.Builder.() -> Unit): StyleExtensionImpl =
    StyleExtensionImpl.Builder(styleUri).apply(block).build()
