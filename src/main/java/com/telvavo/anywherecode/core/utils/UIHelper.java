/*
 * Declares an empty class with no fields or methods.
 */
package com.telvavo.anywherecode.core.utils;

public class UIHelper {
}
