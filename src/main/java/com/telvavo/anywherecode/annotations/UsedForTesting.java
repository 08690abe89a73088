package com.telvavo.anywherecode.annotations;

/**
 * An annotation indicating that the method has been used for testing.
 * As a result, even if no references to the method are found within this code, it should not be deleted.
 * This is only an indication that the reference might exist outside of this source code.
 * Note: If you find a reference to a method mark with this annotation, the
 * annotation should be removed, since it is no longer referenced only for testing.
 */

public @interface UsedForTesting {
}
