/*
 * Keeps an optional inactivity timer and a stream of posted actions for observers, and stops the
 * timer when the ViewModel is cleared.
 */
package app.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.x_2
import app.inactivity.InactivityTimer
import com.draratro.dtv.uilibrary.data.DataAction
import com.draratro.dtv.uilibrary.utils.InactivityTimeoutConfiguration

/**
 * Holds the inactivity timer and provides access to the latest action.
 */
open class InactivityViewModel : ViewModel() {

    private val actionData = x_2<DataAction>()
    var inactivityTimer: InactivityTimer? = null
        private set

    /**
     * A null configuration leaves the current timer in place and returns null. Otherwise a new
     * timer replaces the old one.
     */
    fun startInactivityTimer(configuration: InactivityTimeoutConfiguration?): Unit? =
        configuration?.let { config -> inactivityTimer = InactivityTimer(config) }

    /**
     * Exposes the mutable holder only as read-only LiveData.
     */
    fun getActionData(): LiveData<DataAction> = actionData

    fun postAction(action: DataAction?) {
        actionData.q(action)
    }

    override fun onCleared() {
        inactivityTimer?.stop()
    }

}
