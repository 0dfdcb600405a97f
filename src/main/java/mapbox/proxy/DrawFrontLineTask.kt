package mapbox.proxy

/**
 * Started from showAll together with the other draw tasks, on the main thread.
 */
class DrawFrontLineTask(private val proxy: ProxyMapBox) : Runnable {

    override fun run() {
        val list = proxy.frontLats
        // Null or empty frontLats leaves the existing line untouched.
        if (list!=null&&list.isNotEmpty()) {
            proxy.drawFrontLine()
        }
    }
}
