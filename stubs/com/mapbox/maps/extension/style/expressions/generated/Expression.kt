// Stand-in for com.mapbox.maps.extension.style.expressions.generated.Expression with its
// ExpressionBuilder and InterpolatorBuilder of the Mapbox Maps SDK v10 style DSL: a builder keeps
// the parts it is given, in order.
package com.mapbox.maps.extension.style.expressions.generated

class Expression {

    open class ExpressionBuilder {
        val arguments = ArrayList<Any>()

        fun literal(value: Double): ExpressionBuilder {
            arguments.add(value)
            return this
        }

        fun zoom(): ExpressionBuilder {
            arguments.add("zoom")
            return this
        }
    }

    class InterpolatorBuilder : ExpressionBuilder() {

        fun linear(): InterpolatorBuilder {
            arguments.add("linear")
            return this
        }

        fun stop(block: ExpressionBuilder.() -> Unit): InterpolatorBuilder {
            arguments.add(ExpressionBuilder().apply(block).arguments)
            return this
        }
    }
}
