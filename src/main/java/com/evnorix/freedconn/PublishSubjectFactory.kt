package com.evnorix.freedconn

import io.reactivex.subjects.PublishSubject

object PublishSubjectFactory : () -> PublishSubject<Int> {
    /**
     * Each call gives a separate subject; late subscribers miss earlier items.
     */
    override fun invoke() = PublishSubject.create<Int>()
}
