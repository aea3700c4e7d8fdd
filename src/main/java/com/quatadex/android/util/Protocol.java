/*
 * Groups shared enum constants in nested classes; MessageType values travel by name, so renaming
 * one changes the string the editor's intent carries.
 */
package com.quatadex.android.util;

/**
 * Constants of the tester server protocol.
 */
public class Protocol {

    public static class MC {

        /**
         * Kind of an issue message; the editor's intent carries its name().
         */
        public enum MessageType {
            PROBLEM, FEEDBACK
        }
    }
}
