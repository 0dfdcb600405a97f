/*
 * Interpolates linearly by map zoom between the stops 0→0.6 and 20→1.0, so zoom 10 yields 0.8.
 */
package mapbox.proxy

import com.mapbox.maps.extension.style.expressions.generated.Expression

object InterpolateLinearZoomLambda {

    val configureInterpolation: Expression.InterpolatorBuilder.() -> Unit = {
        linear()
        zoom()
        stop(InterpolateStopZeroLambda.configureStop)
        stop(InterpolateStopTwentyLambda.configureStop)
    }
}
