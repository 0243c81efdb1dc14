/*
 * Stand-in for ZBar's ImageScanner (the ZBar Android library and its native decoder are not
 * served here). It keeps its configuration but has no decoder, so a scan finds no symbol: it
 * returns 0 and an empty result set.
 */
package net.sourceforge.zbar;

import java.util.HashMap;
import java.util.Map;

public class ImageScanner {

    private final Map<String, Integer> config = new HashMap<>();
    private SymbolSet results = new SymbolSet();

    public void setConfig(int symbology, int setting, int value) {
        config.put(symbology + ":" + setting, value);
    }

    public int scanImage(Image image) {
        results = new SymbolSet();
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
