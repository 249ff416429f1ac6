/*
 * Declares an empty public class with no fields or methods.
 */
package com.milaren.configit.runtime;

public class Solve {
}
