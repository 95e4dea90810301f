/*
 * Prints one tagged console line per message: info goes to standard output with a green tag,
 * errors go to standard error with a red tag, and the colour is reset right after each tag.
 */
package com.taobao.arthas.boot.common;

/**
 * One console line per message, the level marked with an ANSI colour.
 */
public class AnsiLog {

    public static void info(String msg) {
        System.out.println("\033[32m[INFO]\033[0m " + msg);
    }

    public static void error(String msg) {
        System.err.println("\033[31m[ERROR]\033[0m " + msg);
    }
}
