/*
 * Acts as an RxJava function that wraps the given tile list in an observable without filtering, so
 * callers chaining it with flatMap get the same tiles back.
 */
package com.symerex.client.connect.core.shop;

import android.content.Context;

import com.symerex.client.connect.core.aggregator.rest.Tile;

import java.util.List;

import rx.functions.Func1;

/**
 * Default services filter that passes all tiles through unchanged.
 */
public class DefaultServicesFilter implements Func1<List<Tile>, rx.Observable<List<Tile>>> {
  public DefaultServicesFilter(Context context) {}

  @Override
  public rx.Observable<List<com.symerex.client.connect.core.aggregator.rest.Tile>> call(
      List<com.symerex.client.connect.core.aggregator.rest.Tile> tiles) {
    // Emits this same list instance once, empty or not, then completes.
    return rx.Observable.just(tiles);
  }
}
