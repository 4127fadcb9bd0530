/*
 * Index constants into the AutofitTextView array; each index selects the id held by the same-named
 * R$attr constant.
 */
package me.grantland.widget;

public final class R$styleable {
    public static final int AutofitTextView_minTextSize = 0;
    public static final int AutofitTextView_precision = 1;
    public static final int AutofitTextView_sizeToFit = 2;
    public static final int[] AutofitTextView = {2130969545, 2130969675, 2130969822};
}
