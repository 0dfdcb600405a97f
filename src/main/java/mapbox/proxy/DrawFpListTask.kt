/*
 * Draws the fp list only when showAllFp is set and fpNames is non-null and non-empty.
 */
package mapbox.proxy

class DrawFpListTask(private val proxy: ProxyMapBox) : Runnable {

    override fun run() {
        val list = proxy.fpNames
        if (proxy.showAllFp && list!=null && list.isNotEmpty()) {
            proxy.drawFpList()
        }
    }
}
