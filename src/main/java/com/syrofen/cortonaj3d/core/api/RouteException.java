package com.syrofen.cortonaj3d.core.api;

/**
 * Thrown when a ROUTE can't be added: an event is not found or the field types differ.
 */
public class RouteException extends CoreException {
    public RouteException(String message) {
        super(message);
    }
}
