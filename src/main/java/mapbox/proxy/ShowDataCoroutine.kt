package mapbox.proxy

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.Deferred

// Waits for all loading steps in order; draws the grid only if every step succeeded.
internal suspend fun ProxyMapBox.showData(
    deffDrawFpList: Deferred<Boolean>,
    deffDrawTrgPoints: Deferred<Boolean>,
    deffDrawKnpList: Deferred<Boolean>,
    deffDrawFrontLine: Deferred<Boolean>,
    deffUpdatePoint: Deferred<Boolean>
) {
    // Awaits in this order, so a later result is read only after earlier steps succeeded; any
    // false stops the sequence.
    if(!deffDrawFpList.await()){
        return
    }
    if(!deffDrawTrgPoints.await()){
        return
    }
    if(!deffDrawKnpList.await()){
        return
    }
    if(!deffDrawFrontLine.await()){
        return
    }
    if(!deffUpdatePoint.await()){
        return
    }

    // Posted to the main looper because grid drawing and camera moves must run on the UI thread.
    Handler(Looper.getMainLooper()).post(ShowDataPostTask(this))
}
