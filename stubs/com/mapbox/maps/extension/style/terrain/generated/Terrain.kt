// Stand-in for com.mapbox.maps.extension.style.terrain.generated.Terrain, TerrainDslReceiver and
// terrain() of the Mapbox Maps SDK v10 style DSL: keeps the source id and the exaggeration.
package com.mapbox.maps.extension.style.terrain.generated

interface TerrainDslReceiver {
    fun exaggeration(exaggeration: Double): Terrain
}

class Terrain(val sourceId: String) : TerrainDslReceiver {

    var exaggeration: Double? = null
        private set

    override fun exaggeration(exaggeration: Double): Terrain {
        this.exaggeration = exaggeration
        return this
    }
}

fun terrain(sourceId: String, block: TerrainDslReceiver.() -> Unit): Terrain = Terrain(sourceId).apply(block)
