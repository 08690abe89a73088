/*
 * Checks form field values; required accepts any value that is neither null nor empty.
 */
package com.telvavo.anywherecode.tools;

public class FormValidate {
    public static boolean required(String value){
        return !(value == null || value.isEmpty());
    }
    public static boolean email(String value){
        return true;
    }
    public static boolean username(String value){
        return true;
    }
    public static boolean password(String value){
        return true;
    }
}
