/*
 * Helpers for visibility flags, delayed one-shot tasks on a Timer, and dev-only blocks.
 */
package com.seldenor.bryx911.bzc.utils

import android.view.View
import com.seldenor.bryx911.bzc.App
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

fun getVisibility(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE

fun doIn(seconds: Int, task: () -> Unit): Timer = doIn(TimeUnit.SECONDS.toMillis(seconds.toLong()), task)

/**
 * The task runs on the Timer's background thread, not the caller's, and the returned Timer can
 * cancel it.
 */
fun doIn(millis: Long, task: () -> Unit) = Timer().let {
    with(object : TimerTask() {
        override fun run() = task()
    }) {
        it.schedule(this, millis)
    }
    it
}

fun dev(ifDev: () -> Unit) {
    if (App.dev) ifDev()
}
