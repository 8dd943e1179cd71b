// Stand-in for Printooth (com.mazenrashed:printooth), which is not served here: the paired printer
// is kept in memory for the process (set by ScanningActivity), and printing goes through Printing.
package com.mazenrashed.printooth;

import com.mazenrashed.printooth.data.PairedPrinter;
import com.mazenrashed.printooth.utilities.Printing;

public final class Printooth {

    private static PairedPrinter pairedPrinter;

    public static void setPrinter(String name, String address) {
        pairedPrinter = new PairedPrinter(name, address);
    }

    public static PairedPrinter getPairedPrinter() {
        return pairedPrinter;
    }

    public static boolean hasPairedPrinter() {
        return pairedPrinter != null;
    }

    public static void removeCurrentPrinter() {
        pairedPrinter = null;
    }

    public static Printing printer() {
        return new Printing(pairedPrinter);
    }
}
