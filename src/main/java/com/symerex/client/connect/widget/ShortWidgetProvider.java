package com.symerex.client.connect.widget;

/**
 * The 4x1 widget: the same provider as the 4x2 one, declared as a second receiver because its
 * provider info starts it with the short layout (@xml/short_widget_provider), by which
 * WidgetProvider and WidgetViewFactory tell its size.
 */
public class ShortWidgetProvider extends WidgetProvider {
}
