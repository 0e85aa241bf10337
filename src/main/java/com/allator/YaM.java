/*
 * Declares an empty public class with no fields or methods.
 */
package com.allator;

public class YaM {
}
