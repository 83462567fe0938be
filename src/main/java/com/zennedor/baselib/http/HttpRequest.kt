package com.zennedor.baselib.http

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers

//定义为object，可以作为单例模式的java工具类来使用
object HttpRequest {
    /**
     * @param observable 被观察者
     * @param subscriber 观察者
     * @param <T> 泛型
     */
    fun <T> send(observable: Observable<out Any?>, subscriber: BaseObservableSubscriber<T>) {
        // The last observeOn decides where the subscriber runs, so onSuccess, onFailed and the
        // dialog handling run on the main thread while the request runs on io.
        // Callers' type arguments may differ from the service's (List vs MutableList, X vs X?);
        // erased, they are the same class.
        (observable as Observable<T>).compose(ObservableTransformer {
            it.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .doOnSubscribe {

                }
                .observeOn(AndroidSchedulers.mainThread())
        })
            .subscribe(subscriber)
    }
}
