/*
 * Extends LoadingViewModel with a suspend step that waits for the loading-position ad within
 * delaySeconds, then shows that ad or sets the error state.
 */
package app.loading.coroutine

import androidx.lifecycle.viewModelScope
import app.ad.loader.AdManager
import app.ad.model.AdState
import com.syvivel.freefast.page.loading.LoadingViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 加载广告
 *
 * 在超时时间内等待广告加载完成（至少等待2.2秒），之后若页面已恢复且有可用广告则展示广告，否则更新为错误状态
 */
suspend fun LoadingViewModel.loading(){
    // withTimeoutOrNull waits for its child delay, so the block lasts at least 2.2 seconds even
    // when startLoad returns null early; the timeout cancels both.
    withTimeoutOrNull(LoadingViewModel.delaySeconds * 1000L){

        //  子协程保证至少等待2.2秒
        launch {
            delay(2200L)
        }

        //  开始加载广告并等待完成
        val task = AdManager.startLoad(AdManager.AdPosition.Loading, null) ?: return@withTimeoutOrNull null

        task.join()
    }

    if (resumed){
        val ad = AdManager.takeAd(AdManager.AdPosition.Loading)
        if (ad == null){
            updateState(AdState.Error)
        }else {
            viewModelScope.launch {
                errorLiveData.value = true
                // errorLiveData is set to true first, then the ad is shown 500 ms later.
                delay(500L)
                // A false result from shouldShowAd also sets the error state.
                if (!ad.shouldShowAd(activity!!, 100, callback!!)){
                    updateState(AdState.Error)
                }
            }
        }
    }else {
        // When the page is not resumed, the ad is not taken and the error state is set.
        updateState(AdState.Error)
    }
}
