package mapbox.proxy

class ClearFloatListTask(private val proxy: ProxyMapBox) : Runnable {

    override fun run() {
        val list = proxy.latLngFloats
        // Null or empty latLngFloats leaves the existing line untouched.
        if (list!=null&&list.isNotEmpty()) {
            proxy.drawFpLine()
        }
    }
}
