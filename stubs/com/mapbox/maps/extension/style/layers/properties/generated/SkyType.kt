// Stand-in for com.mapbox.maps.extension.style.layers.properties.generated.SkyType of the Mapbox
// Maps SDK v10 (only the value the project uses).
package com.mapbox.maps.extension.style.layers.properties.generated

enum class SkyType(val value: String) {
    ATMOSPHERE("atmosphere")
}
