/*
 * Chooses Demo or RealApi on each access from the saved key and derives wss and https URLs from
 * one host string.
 */
package com.seldenor.bryx911.bzc.api

import com.seldenor.bryx911.bzc.App
import com.seldenor.bryx911.bzc.R
import com.seldenor.bryx911.bzc.api.demo.Demo
import com.seldenor.bryx911.bzc.api.real.RealApi

object Bryx {
    val api: ApiInterface
        get() = if (App.apiKey == null || App.apiKey == App.DEMO_MODE)
            Demo
        else
            RealApi

    /**
     * Resolved on Bryx's first use, which needs App.init to have run already.
     */
    private val baseUrl = App.getString(R.string.bryx_api_url)
    val websocketUrl = "wss://$baseUrl"
    val httpUrl = "https://$baseUrl"
}
