package io.github.rosemoe.sora.langs.java;

import io.github.rosemoe.sora.lang.EmptyLanguage;

/**
 * Stand-in for sora-editor's Java language module (language-java), which no registry serves for
 * sora-editor 0.11.0. It is sora's own empty language: plain text, no highlighting or completion.
 */
public class JavaLanguage extends EmptyLanguage {
}
