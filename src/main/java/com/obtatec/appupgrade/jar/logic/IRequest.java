package com.obtatec.appupgrade.jar.logic;

/**
 * Marker for request objects; each manager checks the concrete type.
 */
public interface IRequest {
}
