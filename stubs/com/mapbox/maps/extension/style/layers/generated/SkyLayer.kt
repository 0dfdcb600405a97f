// Stand-in for com.mapbox.maps.extension.style.layers.generated.SkyLayer, SkyLayerDsl and
// skyLayer() of the Mapbox Maps SDK v10 style DSL: keeps the id, sky type and sun position.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.layers.properties.generated.SkyType

interface SkyLayerDsl {
    fun skyType(skyType: SkyType): SkyLayer
    fun skyAtmosphereSun(skyAtmosphereSun: List<Double>): SkyLayer
}

class SkyLayer(val layerId: String) : SkyLayerDsl {

    var skyType: SkyType? = null
        private set
    var skyAtmosphereSun: List<Double>? = null
        private set

    override fun skyType(skyType: SkyType): SkyLayer {
        this.skyType = skyType
        return this
    }

    override fun skyAtmosphereSun(skyAtmosphereSun: List<Double>): SkyLayer {
        this.skyAtmosphereSun = skyAtmosphereSun
        return this
    }
}

fun skyLayer(layerId: String, block: SkyLayerDsl.() -> Unit): SkyLayer = SkyLayer(layerId).apply(block)
