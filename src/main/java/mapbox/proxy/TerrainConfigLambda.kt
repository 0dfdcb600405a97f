/*
 * Sets terrain exaggeration to 1.7, scaling drawn elevations by that factor.
 */
package mapbox.proxy

import com.mapbox.maps.extension.style.terrain.generated.TerrainDslReceiver

object TerrainConfigLambda {

    val configureTerrain: TerrainDslReceiver.() -> Unit = {
        exaggeration(1.7)
    }
}
