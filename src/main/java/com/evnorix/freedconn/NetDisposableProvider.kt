/*
 * Builds a fresh, empty CompositeDisposable on every invoke.
 */
package com.evnorix.freedconn

import io.reactivex.disposables.CompositeDisposable

object NetDisposableProvider : Function0<CompositeDisposable> {
    override fun invoke(): CompositeDisposable {
        return CompositeDisposable()
    }
}
