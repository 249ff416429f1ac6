package com.milaren.core.frame.rack.behaviors;

/**
 * Marks a behavior part whose result depends on another component of the rack than the one it is
 * tested on.
 */
public interface ComponentDependant {
}
