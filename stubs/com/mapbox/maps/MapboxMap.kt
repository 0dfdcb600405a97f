// Stand-in for com.mapbox.maps.MapboxMap of the Mapbox Maps SDK v10: keeps the style it is given
// and the camera it is set to.
package com.mapbox.maps

import com.mapbox.maps.extension.style.StyleExtensionImpl

class MapboxMap {

    private var style: Style? = null

    var cameraState = CameraState(null, 0.0)
        private set

    /** The stand-in "loads" at once: the style holds the extension's parts and the callback runs. */
    fun loadStyle(styleExtension: StyleExtensionImpl, onStyleLoaded: Style.OnStyleLoaded) {
        val loaded = Style(styleExtension.styleUri, styleExtension.sources, styleExtension.terrain, styleExtension.layers)
        style = loaded
        onStyleLoaded.onStyleLoaded(loaded)
    }

    fun getStyle(): Style? = style

    fun setCamera(cameraOptions: CameraOptions) {
        cameraState = CameraState(cameraOptions.center ?: cameraState.center, cameraOptions.zoom ?: cameraState.zoom)
    }
}
