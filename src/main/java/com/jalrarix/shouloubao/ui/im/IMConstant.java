/*
 * Holds a single string constant for the IM package.
 */
package com.jalrarix.shouloubao.ui.im;

public class IMConstant {

    public static final String FGJ = "fgj";
}
