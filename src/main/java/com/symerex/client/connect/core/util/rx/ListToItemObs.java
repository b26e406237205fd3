/*
 * Flat-map function that re-emits each element of an emitted list as its own item, in list order.
 */
package com.symerex.client.connect.core.util.rx;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class ListToItemObs<T> implements Func1<List<T>, Observable<T>> {
    @Override
    public Observable<T> call(List<T> dataList) {
        return Observable.from(dataList);
    }
}
