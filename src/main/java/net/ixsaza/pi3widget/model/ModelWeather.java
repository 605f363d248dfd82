/*
 * Empty model subtype; the comparators detect it by type and sort it last.
 */
package net.ixsaza.pi3widget.model;

public class ModelWeather extends BaseModel {
}
