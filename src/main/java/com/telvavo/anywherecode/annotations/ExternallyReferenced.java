package com.telvavo.anywherecode.annotations;

/**
 * An annotation indicating that the method has an external reference.
 * As a result, even if no reference to the method is found within this code, it should not be deleted.
 * This is only an indication that references lurk outside of this source code.
 * Note: If you find a reference to a method mark with this annotation, the
 * annotation should be removed, since it is no longer referenced externally.
 */

public @interface ExternallyReferenced {
}
