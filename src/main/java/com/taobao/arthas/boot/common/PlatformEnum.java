/*
 * Names the operating system families a caller can distinguish, with UNKNOWN for any other.
 */
package com.taobao.arthas.boot.common;

public enum PlatformEnum {
    WINDOWS, LINUX, MACOSX, UNKNOWN
}
