package util

import android.content.Context
import app.ixrilin.ServiceState
import connectivity.TaskUtils

/** The phone's network (up, transport names); the same as TaskUtils.serviceState. */
fun networkState(context: Context): ServiceState = TaskUtils.serviceState(context)
