/*
 * Empty class with no fields or methods, so an instance carries only its type.
 */
package com.rensalor.main.models.event_bus;

public class DynamicLinkEvent {
}
