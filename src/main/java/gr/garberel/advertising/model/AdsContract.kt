/*
 * Declares what an ad host provides: a container ViewGroup and Context, plus show, remove and
 * lifecycle calls for interstitial, rewarded-video and banner ads.
 */
package gr.garberel.advertising.model

import android.content.Context
import android.view.ViewGroup

interface AdsContract{
    fun getContainer(): ViewGroup
    fun getContext(): Context
    fun removeInterstitial()
    fun showInterstitial()

    fun showRewardedVideo()
    fun destroyRewardedVideo()
    fun pauseRewardedVideo()
    fun resumeRewardedVideo()
    fun removeBanner()
    fun showBanner()
}
