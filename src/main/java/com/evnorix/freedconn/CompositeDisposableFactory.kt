/*
 * Supplies a new, empty CompositeDisposable every time it is invoked.
 */
package com.evnorix.freedconn

import io.reactivex.disposables.CompositeDisposable

object CompositeDisposableFactory : () -> CompositeDisposable {
    override fun invoke() = CompositeDisposable()
}
