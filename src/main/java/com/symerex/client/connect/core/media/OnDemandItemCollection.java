package com.symerex.client.connect.core.media;

import com.symerex.client.ondemand.OnDemand;
import com.symerex.client.ondemand.OnDemandItem;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * POJO for holding a collection of OnDemandItems.
 * Having this POJO facilitates creating an Iterator
 * that can filter out content of certain types
 */
public class OnDemandItemCollection {
    private List<OnDemandItem> mOnDemandItemList;

    public OnDemandItemCollection(List<OnDemandItem> itemList) {
        mOnDemandItemList = itemList;
    }

    /**
     * Allow the caller to iterate over  items after the supplied OnDemandItem.
     * Items of types other than the supplied ContentType will be ignored.
     */
    public Iterator iterator(OnDemand.ContentType contentType, final OnDemandItem item) {
        return new OnDemandItemIteratorImpl(contentType, item);
    }

    /**
     * Iterator implementation.
     */
    private class OnDemandItemIteratorImpl implements Iterator {
        private OnDemand.ContentType mContentType;
        private int mPosition;

        OnDemandItemIteratorImpl(OnDemand.ContentType contentType, OnDemandItem item) {
            mContentType = contentType;
            mPosition = 0;

            // Iterate to the position of item in the list
            setCurrentIndex(item);
        }

        /**
         * Not idempotent: each call moves the position forward. Call it exactly once before each
         * next(), because next() only steps by one and does no type filtering of its own.
         */
        @Override
        public boolean hasNext() {
            mPosition++;
            while (mOnDemandItemList.size() > mPosition) {
                if (mOnDemandItemList.get(mPosition).getContentType() == mContentType) {
                    // Step back so that next() lands on the matching item
                    mPosition--;
                    return true;
                }

                mPosition++;
            }

           return false;
        }

        @Override
        public OnDemandItem next() {
            // Check when we've gone past the end of the list
            if (mOnDemandItemList.size() > ++mPosition) {
                return mOnDemandItemList.get(mPosition);
            } else {
                throw new NoSuchElementException();
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

       /**
        * Leaves the position at the list size when no match exists. The item and every scanned
        * entry of the type need non-null data, or the id comparison throws.
        */
       private void setCurrentIndex(OnDemandItem item) {
            while (mOnDemandItemList.size() > mPosition &&
                    (mOnDemandItemList.get(mPosition).getContentType() != mContentType ||
                    !mOnDemandItemList.get(mPosition).getData().id.equalsIgnoreCase(item.getData().id))) {
                mPosition++;
            }
        }
    }
}
