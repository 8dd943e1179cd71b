// Stand-in for Printooth (com.mazenrashed:printooth), which is not served here: the ESC/POS values of
// its DefaultPrinter. FONT_SIZE_MEDIUM (double height) and LINE_SPACING_90 are not in the stock
// library; the app asks for three sizes and three spacings.
package com.mazenrashed.printooth.data.printer;

public final class DefaultPrinter {
    public static final byte FONT_SIZE_NORMAL = 0x00;
    public static final byte FONT_SIZE_MEDIUM = 0x01;
    public static final byte FONT_SIZE_LARGE = 0x10;
    public static final byte ALIGNMENT_LEFT = 0;
    public static final byte ALIGNMENT_CENTER = 1;
    public static final byte ALIGNMENT_RIGHT = 2;
    public static final byte EMPHASIZED_MODE_NORMAL = 0;
    public static final byte EMPHASIZED_MODE_BOLD = 1;
    public static final byte UNDERLINED_MODE_OFF = 0;
    public static final byte UNDERLINED_MODE_ON = 1;
    public static final byte LINE_SPACING_30 = 30;
    public static final byte LINE_SPACING_60 = 60;
    public static final byte LINE_SPACING_90 = 90;
}
