package mapbox.proxy

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.Deferred

// Waits for all loading steps in order; draws the grid only if every step succeeded.
internal suspend fun ProxyMapBox.showData(
    deffRefreshFirstList: Deferred<Boolean>,
    deffResetList: Deferred<Boolean>,
    deffResetList1: Deferred<Boolean>,
    deffClearFloatList: Deferred<Boolean>,
    deffUpdatePoint: Deferred<Boolean>
) {
    // Awaits in this order, so a later result is read only after earlier steps succeeded; any
    // false stops the sequence.
    if(!deffRefreshFirstList.await()){
        return
    }
    if(!deffResetList.await()){
        return
    }
    if(!deffResetList1.await()){
        return
    }
    if(!deffClearFloatList.await()){
        return
    }
    if(!deffUpdatePoint.await()){
        return
    }

    // Posted to the main looper because grid drawing and camera moves must run on the UI thread.
    Handler(Looper.getMainLooper()).post(ShowDataPostTask(this))
}
