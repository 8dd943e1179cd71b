// Stand-in for Printooth (com.mazenrashed:printooth), which is not served here: an image with its
// alignment.
package com.mazenrashed.printooth.data.printable;

import android.graphics.Bitmap;

import com.mazenrashed.printooth.data.printer.DefaultPrinter;

public class ImagePrintable implements Printable {

    public final Bitmap image;
    public final byte alignment;
    public final int newLinesAfter;

    private ImagePrintable(Builder builder) {
        image = builder.image;
        alignment = builder.alignment;
        newLinesAfter = builder.newLinesAfter;
    }

    public static class Builder {
        private final Bitmap image;
        private byte alignment = DefaultPrinter.ALIGNMENT_CENTER;
        private int newLinesAfter;

        public Builder(Bitmap image) {
            this.image = image;
        }

        public Builder setAlignment(byte alignment) {
            this.alignment = alignment;
            return this;
        }

        public Builder setNewLinesAfter(int newLinesAfter) {
            this.newLinesAfter = newLinesAfter;
            return this;
        }

        public ImagePrintable build() {
            return new ImagePrintable(this);
        }
    }
}
