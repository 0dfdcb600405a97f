/*
 * If firstPoint is set, draws a grid from it with size 20000 and moves the camera there at zoom
 * 10.
 */
package mapbox.proxy

class ShowDataPostTask(private val proxy: ProxyMapBox) : Runnable {

    override fun run() {

        proxy.firstPoint?.let {
            proxy.drawGrid(
                20000,
                it,
                proxy.coordMode,
                proxy.mapGrid,
                proxy.mapType
            )
            proxy.moveCamera(it, 10.0)
        }
    }

}
