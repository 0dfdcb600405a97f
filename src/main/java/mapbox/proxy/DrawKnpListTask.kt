package mapbox.proxy

/**
 * Run once per style load by showAll, on the main thread.
 */
class DrawKnpListTask(private val proxy: ProxyMapBox) : Runnable {

    override fun run() {
        val list = proxy.knpNames
        // knpAnnotations is replaced with a fresh map only when knpNames is non-empty.
        if (list!=null&&list.isNotEmpty()) {
            proxy.knpAnnotations = HashMap()
            proxy.drawKnpList()
        }
    }
}
