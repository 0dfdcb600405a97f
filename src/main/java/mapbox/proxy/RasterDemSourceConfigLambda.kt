/*
 * Configures the raster DEM source with the Mapbox terrain-RGB tileset and a tile size of 514.
 */
package mapbox.proxy

import com.mapbox.maps.extension.style.sources.generated.RasterDemSource

object RasterDemSourceConfigLambda {

    val configureRasterDem: RasterDemSource.Builder.() -> Unit = {
        url("mapbox://mapbox.terrain-rgb")
        tileSize(514L)
    }
}
