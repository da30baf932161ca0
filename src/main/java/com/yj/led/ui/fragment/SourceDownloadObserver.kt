/*
 * Receives the file downloaded by SourceDownloadSubscribe, copies it to the cache target, then
 * sends that cached path with the item's isGif flag. Completion and errors are ignored, so a
 * failed download simply sends nothing.
 */
package com.yj.led.ui.fragment

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File

internal class SourceDownloadObserver(private val listener: SourceItemClickListener,private val file:File,private val position:Int) : Observer<File> {
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: File) {
        listener.homeFragment.copy(t, file)
        listener.homeFragment.sendSource(listener.homeFragment.sourceList[position].isGif, file.absolutePath)
    }

    override fun onError(e: Throwable) {

    }

}
