/*
 * Fetches the item's remote resource at original size through Glide and emits the downloaded file,
 * then completes. get() blocks, so it must be subscribed off the main thread; anything it throws
 * reaches the observer as onError.
 */
package com.yj.led.ui.fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File

internal class SourceDownloadSubscribe(private val listener: SourceItemClickListener, private val position: Int) : ObservableOnSubscribe<File> {
    override fun subscribe(emitter: ObservableEmitter<File>) {
        emitter.onNext(Glide.with(listener.homeFragment).load(listener.homeFragment.sourceList[position].res).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get())
        emitter.onComplete()
    }
}
