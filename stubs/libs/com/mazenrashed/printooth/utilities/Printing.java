// Stand-in for Printooth (com.mazenrashed:printooth), which is not served here. There is no
// Bluetooth printer on this machine: a print job reports that it is connecting and then that the
// connection failed.
package com.mazenrashed.printooth.utilities;

import com.mazenrashed.printooth.data.PairedPrinter;
import com.mazenrashed.printooth.data.printable.Printable;

import java.util.ArrayList;

public class Printing {

    private final PairedPrinter printer;
    private PrintingCallback printingCallback;

    public Printing(PairedPrinter printer) {
        this.printer = printer;
    }

    public PrintingCallback getPrintingCallback() {
        return printingCallback;
    }

    public void setPrintingCallback(PrintingCallback printingCallback) {
        this.printingCallback = printingCallback;
    }

    /**
     * The printables are never sent here; the library writes them to the printer.
     */
    public void print(ArrayList<Printable> printables) {
        if (printingCallback == null) {
            return;
        }
        printingCallback.connectingWithPrinter();
        printingCallback.connectionFailed("No Bluetooth printer available"
                + (printer != null ? " at " + printer.getAddress() : ""));
    }
}
