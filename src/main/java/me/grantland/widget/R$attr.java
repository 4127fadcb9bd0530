/*
 * Integer attribute ids for minTextSize, precision and sizeToFit, one constant each.
 */
package me.grantland.widget;

public final class R$attr {
    public static final int minTextSize = 2130969545;
    public static final int precision = 2130969675;
    public static final int sizeToFit = 2130969822;
}
