// Stand-in for com.mapbox.maps.extension.style.sources.generated.RasterDemSource and
// rasterDemSource() of the Mapbox Maps SDK v10 style DSL: keeps the id, URL and tile size.
package com.mapbox.maps.extension.style.sources.generated

class RasterDemSource(val sourceId: String, val url: String?, val tileSize: Long?) {

    class Builder(private val sourceId: String) {
        private var url: String? = null
        private var tileSize: Long? = null

        fun url(value: String): Builder {
            url = value
            return this
        }

        fun tileSize(value: Long): Builder {
            tileSize = value
            return this
        }

        fun build(): RasterDemSource = RasterDemSource(sourceId, url, tileSize)
    }
}

fun rasterDemSource(id: String, block: RasterDemSource.Builder.() -> Unit): RasterDemSource =
    RasterDemSource.Builder(id).apply(block).build()
