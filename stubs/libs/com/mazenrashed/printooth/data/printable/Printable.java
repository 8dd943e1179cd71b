// Stand-in for Printooth (com.mazenrashed:printooth), which is not served here: one item of a print
// job.
package com.mazenrashed.printooth.data.printable;

/**
 * No methods here; the library's Printable yields the bytes to print.
 */
public interface Printable {
}
