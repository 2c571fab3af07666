/*
 * Stand-in for Tinker's ShareConstants, which no registry serves here: only the flag that
 * SampleApplication passes.
 */
package com.tencent.tinker.loader.shareutil;

public class ShareConstants {
    public static final int TINKER_ENABLE_ALL = 0x7;
}
