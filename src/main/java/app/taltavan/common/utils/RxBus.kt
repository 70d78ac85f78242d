package app.taltavan.common.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app-wide event bus: posters send, screens subscribe through toObservable().
 */
@Singleton
class RxBus @Inject constructor() {
    private val bus = PublishSubject.create<Any>().toSerialized()

    fun send(event: Any) = bus.onNext(event)

    fun toObservable(): Observable<Any> = bus
}
