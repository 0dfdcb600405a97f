/*
 * If fpMode isn't 4 and trgNames has entries, replaces trgAnnotations with a new map and draws trg
 * points.
 */
package mapbox.proxy

class DrawTrgPointsTask(private val proxy: ProxyMapBox) : Runnable {

    override fun run() {
        val list = proxy.trgNames
        if (proxy.fpMode != 4 && list!=null && list.isNotEmpty()) {
            proxy.trgAnnotations = HashMap()
            proxy.drawTrgPoints()
        }
    }
}
