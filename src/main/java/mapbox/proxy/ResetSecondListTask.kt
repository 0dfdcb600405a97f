package mapbox.proxy

class ResetSecondListTask(private val proxy: ProxyMapBox) : Runnable {

    override fun run() {
        val list = proxy.trgNames
        // pointAnnotations is replaced with a fresh map only when trgNames is non-empty.
        if (list!=null&&list.isNotEmpty()) {
            proxy.pointAnnotations = HashMap()
            proxy.drawKnpList()
        }
    }
}
