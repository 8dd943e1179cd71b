// Stand-in for Printooth (com.mazenrashed:printooth), which is not served here: a line of text with
// its ESC/POS settings.
package com.mazenrashed.printooth.data.printable;

import com.mazenrashed.printooth.data.printer.DefaultPrinter;

public class TextPrintable implements Printable {

    public final String text;
    public final byte fontSize;
    public final byte alignment;
    public final byte emphasizedMode;
    public final byte underlined;
    public final byte lineSpacing;
    public final int newLinesAfter;

    private TextPrintable(Builder builder) {
        text = builder.text;
        fontSize = builder.fontSize;
        alignment = builder.alignment;
        emphasizedMode = builder.emphasizedMode;
        underlined = builder.underlined;
        lineSpacing = builder.lineSpacing;
        newLinesAfter = builder.newLinesAfter;
    }

    public static class Builder {
        private String text = "";
        private byte fontSize = DefaultPrinter.FONT_SIZE_NORMAL;
        private byte alignment = DefaultPrinter.ALIGNMENT_LEFT;
        private byte emphasizedMode = DefaultPrinter.EMPHASIZED_MODE_NORMAL;
        private byte underlined = DefaultPrinter.UNDERLINED_MODE_OFF;
        private byte lineSpacing = DefaultPrinter.LINE_SPACING_30;
        private int newLinesAfter;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setFontSize(byte fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public Builder setAlignment(byte alignment) {
            this.alignment = alignment;
            return this;
        }

        public Builder setEmphasizedMode(byte emphasizedMode) {
            this.emphasizedMode = emphasizedMode;
            return this;
        }

        public Builder setUnderlined(byte underlined) {
            this.underlined = underlined;
            return this;
        }

        public Builder setLineSpacing(byte lineSpacing) {
            this.lineSpacing = lineSpacing;
            return this;
        }

        public Builder setNewLinesAfter(int newLinesAfter) {
            this.newLinesAfter = newLinesAfter;
            return this;
        }

        public TextPrintable build() {
            return new TextPrintable(this);
        }
    }
}
