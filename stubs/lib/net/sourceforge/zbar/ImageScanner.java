/*
 * Stand-in for ZBar's ImageScanner (the ZBar Android library and its native decoder are not
 * served here). It keeps its configuration and decodes a Y800 (grey) frame, within its crop, with
 * ZXing's readers; a scan returns the number of symbols found (0 or 1) and keeps them as results.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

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
        int[] crop = image.getCrop();
        if (image.getData() == null || image.getData().length < image.getWidth() * image.getHeight()) {
            return 0;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(), image.getWidth(),
                    image.getHeight(), crop[0], crop[1], crop[2], crop[3], false);
            results.addSymbol(new Symbol(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)))
                    .getText()));
        } catch (ReaderException | IllegalArgumentException e) {
            // no symbol in this frame
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
