package com.symerex.client.connect.core.modules;

/**
 * Base decorator consisting of selecting which items are being logged. Extend this layer to apply specific logging properties.
 */
public abstract class LoggingDecorator {

    private LoggingDecorator mDecorator;

    public  LoggingDecorator(LoggingDecorator decorator) {
        mDecorator = decorator;
    }

    protected abstract NavigationContext onDecorate(NavigationContext context);

    /**
     * Runs this layer's onDecorate and then the wrapped layer's onDecorate, one level only. Layers
     * nested deeper than that are not reached, because onDecorate is called on the wrapped layer
     * rather than decorate. The context is changed in place.
     */
    public NavigationContext decorate(NavigationContext context) {
        onDecorate(context);

        if(mDecorator != null) {
            return mDecorator.onDecorate(context);
        }
        else {
            return context;
        }
    }
}
