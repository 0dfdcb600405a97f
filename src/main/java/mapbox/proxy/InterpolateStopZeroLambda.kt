/*
 * Supplies the interpolation stop that maps input 0 to output 0.6.
 */
package mapbox.proxy

import com.mapbox.maps.extension.style.expressions.generated.Expression

object InterpolateStopZeroLambda {

    val configureStop: Expression.ExpressionBuilder.() -> Unit = {
        literal(0.0)
        literal(0.6)
    }
}
