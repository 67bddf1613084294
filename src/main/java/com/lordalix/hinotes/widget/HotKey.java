/*
 * Declares an empty class with no fields or methods.
 */
package com.lordalix.hinotes.widget;

public class HotKey {
}
