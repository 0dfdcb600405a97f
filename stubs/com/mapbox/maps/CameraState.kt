// Stand-in for com.mapbox.maps.CameraState of the Mapbox Maps SDK v10: where the camera is.
package com.mapbox.maps

import com.mapbox.geojson.Point

class CameraState(val center: Point?, val zoom: Double)
