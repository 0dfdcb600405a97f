/*
 * Assembles the style: a raster DEM source, terrain built from it, and a sky layer, each set up by
 * its own lambda object.
 */
package mapbox.proxy

import com.mapbox.maps.extension.style.StyleExtensionImpl
import com.mapbox.maps.extension.style.layers.generated.skyLayer
import com.mapbox.maps.extension.style.sources.generated.rasterDemSource
import com.mapbox.maps.extension.style.terrain.generated.terrain

object StyleConfigLambda {

    /**
     * The terrain names its source by the TERRAIN_SOURCE id, so the two strings must match.
     */
    val configureStyle: StyleExtensionImpl.Builder.() -> Unit = {
        addSource(rasterDemSource("TERRAIN_SOURCE", RasterDemSourceConfigLambda.configureRasterDem))
        setTerrain(terrain("TERRAIN_SOURCE", TerrainConfigLambda.configureTerrain))
        addLayer(skyLayer("SKY_LAYER", SkyLayerConfigLambda.configureSkyLayer))
    }
}
