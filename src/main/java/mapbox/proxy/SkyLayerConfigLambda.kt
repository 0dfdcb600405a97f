/*
 * Configures an atmosphere-type sky layer whose sun sits at azimuth -50 and polar angle 90.2
 * degrees.
 */
package mapbox.proxy

import com.mapbox.maps.extension.style.layers.generated.SkyLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.SkyType

object SkyLayerConfigLambda {

    val configureSkyLayer: SkyLayerDsl.() -> Unit = {
        skyType(SkyType.ATMOSPHERE)
        skyAtmosphereSun(listOf(-50.0, 90.2))
    }
}
