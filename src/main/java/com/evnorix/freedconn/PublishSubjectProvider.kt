/*
 * Creates a new PublishSubject<Int> per call; its subscribers receive only the values emitted
 * after they subscribe.
 */
package com.evnorix.freedconn

import io.reactivex.subjects.PublishSubject

object PublishSubjectProvider : Function0<PublishSubject<Int>> {
    override fun invoke(): PublishSubject<Int> {
        return PublishSubject.create()
    }
}
