package com.telvavo.anywherecode.modules.tools.algorithm.beans;

/**
 * One language's code of an algorithm, with an example and its output.
 */
public class CodeBean {
    private String lang;
    private String code;
    private String example;
    private String output;

    public String getLang() {
        return lang;
    }

    public String getCode() {
        return code;
    }

    public String getExample() {
        return example;
    }

    public String getOutput() {
        return output;
    }
}
