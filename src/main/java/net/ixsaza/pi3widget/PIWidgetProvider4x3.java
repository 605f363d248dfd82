/*
 * Empty subclass of InformantWidgetProvider, giving one more provider class with the same
 * behaviour.
 */
package net.ixsaza.pi3widget;

public class PIWidgetProvider4x3 extends InformantWidgetProvider {

}
