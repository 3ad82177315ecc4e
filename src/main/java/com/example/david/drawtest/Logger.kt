package com.example.david.drawtest

import android.util.Log

/** Logs billing progress for the Remove ads screen. */
fun logger(context: Any, message: Any?) {
    Log.d(context.javaClass.simpleName, message.toString())
}
