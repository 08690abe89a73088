package com.telvavo.anywherecode.fragments;

/**
 * A fragment that wants the back key first; it returns true when it handled it.
 */
public interface FragmentBackHandler {
    boolean onBackPressed();
}
