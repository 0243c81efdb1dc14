/*
 * Stand-in for ZBar's SymbolSet, the symbols of one scan (the ZBar Android library is not served
 * here).
 */
package net.sourceforge.zbar;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SymbolSet extends AbstractCollection<Symbol> {

    private final List<Symbol> symbols = new ArrayList<>();

    SymbolSet() {
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }

    void addSymbol(Symbol symbol) {
        symbols.add(symbol);
    }

    @Override
    public int size() {
        return symbols.size();
    }
}
