/*
 * Returns a new, empty CompositeDisposable on each invoke and never reuses an earlier instance.
 */
package com.evnorix.freedconn

import io.reactivex.disposables.CompositeDisposable

object CompositeDisposableProvider : Function0<CompositeDisposable> {
    override fun invoke(): CompositeDisposable {
        return CompositeDisposable()
    }
}
