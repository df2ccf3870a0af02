// Stand-in for the Sunmi printer library (not served by any registry): a failure to bind the printer.
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
}
