/*
 * Supplies the interpolation stop that maps input 20 to output 1.0.
 */
package mapbox.proxy

import com.mapbox.maps.extension.style.expressions.generated.Expression

object InterpolateStopTwentyLambda {

    val configureStop: Expression.ExpressionBuilder.() -> Unit = {
        literal(20.0)
        literal(1.0)
    }
}
