/*
 * Stand-in for ZBar's Symbol, one decoded barcode (the ZBar Android library is not served here).
 */
package net.sourceforge.zbar;

public class Symbol {

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
