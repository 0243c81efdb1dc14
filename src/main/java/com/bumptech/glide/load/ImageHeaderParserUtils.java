/*
 * Asks an ordered list of image header parsers, one at a time, for an image's type or orientation.
 * Each public entry point binds its source (an InputStream, a ByteBuffer or a file descriptor
 * rewinder) into a reader callback. getTypeInternal or getOrientationInternal then walks the list
 * and returns the first answer that is not UNKNOWN or UNKNOWN_ORIENTATION. Streams are marked once
 * and reset after every parser so each parser starts from the same position, while descriptors are
 * rewound and wrapped in a new stream for every parser. The order of the list therefore decides
 * which parser wins when several recognise the data.
 */
package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderParserUtils {
    // Read limit used when marking a stream so every parser can reset it.
    private static final int MARK_READ_LIMIT = 5242880;

    /**
     * Binds one source to one parser call, so getOrientationInternal can loop over parsers without
     * knowing what kind of source is being read.
     */
    public interface OrientationReader {
        int getOrientation(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Type counterpart of OrientationReader, used by getTypeInternal in the same way.
     */
    public interface TypeReader {
        ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException;
    }

    @NonNull
    public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> list, @Nullable InputStream inputStream, @NonNull final ArrayPool arrayPool) throws IOException {
        // A null stream gives UNKNOWN without asking any parser.
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // Marking needs mark support, so a stream without it is wrapped in a
        // RecyclableBufferedInputStream whose buffer comes from arrayPool.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // The stream is marked once, before any parser reads, so every reset in the reader below
        // returns to this same position.
        inputStream.mark(MARK_READ_LIMIT);
        final InputStream markedStream = inputStream;
        return getTypeInternal(list, new TypeReader() {
            @Override // com.bumptech.glide.load.ImageHeaderParserUtils.TypeReader
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(markedStream);
                } finally {
                    // The reset sits in finally so the next parser, and the caller after a result
                    // is returned, see the stream from the mark even when this parser threw.
                    markedStream.reset();
                }
            }
        });
    }

    @NonNull
    public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> list, @Nullable final ByteBuffer byteBuffer) throws IOException {
        // A null buffer gives UNKNOWN without asking any parser.
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(list, new TypeReader() {
            @Override // com.bumptech.glide.load.ImageHeaderParserUtils.TypeReader
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                // The same buffer object goes to every parser, and no position is restored here
                // between parsers.
                return imageHeaderParser.getType(byteBuffer);
            }
        });
    }

    @RequiresApi(api = 21)
    @NonNull
    public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> list, @NonNull ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull final ArrayPool arrayPool) throws IOException {
        final ParcelFileDescriptorRewinder rewinder = parcelFileDescriptorRewinder;
        return getTypeInternal(list, new TypeReader() {
            @Override // com.bumptech.glide.load.ImageHeaderParserUtils.TypeReader
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream stream = null;
                ImageHeaderParser.ImageType type;
                try {
                    // Each parser gets a new FileInputStream over the freshly rewound descriptor,
                    // because the stream from the previous parser has already been closed.
                    stream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    type = imageHeaderParser.getType(stream);
                } catch (Throwable th) {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    rewinder.rewindAndGet();
                    throw th;
                }
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
                // Rewinding after the close leaves the descriptor at its start for the next parser
                // or for the caller.
                rewinder.rewindAndGet();
                return type;
            }
        });
    }

    /**
     * Orientation counterpart of getType with a descriptor; -1 means no parser knew the orientation.
     */
    @RequiresApi(api = 21)
    public static int getOrientation(@NonNull List<ImageHeaderParser> list, @NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull final ArrayPool arrayPool) throws IOException {
        // This uses the same open, parse, close and rewind cycle per parser as the descriptor form
        // of getType, except that arrayPool is also handed to the parser.
        return getOrientationInternal(list, new OrientationReader() {
            @Override // com.bumptech.glide.load.ImageHeaderParserUtils.OrientationReader
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream stream = null;
                int orientation;
                try {
                    stream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    orientation = imageHeaderParser.getOrientation(stream, arrayPool);
                } catch (Throwable th) {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
                parcelFileDescriptorRewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    /**
     * A null stream gives -1, the same "unknown" value that getOrientationInternal returns.
     */
    public static int getOrientation(@NonNull List<ImageHeaderParser> list, @Nullable InputStream inputStream, @NonNull final ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // As in getType, the stream is marked once here and reset after each parser in the reader
        // below.
        inputStream.mark(MARK_READ_LIMIT);
        final InputStream markedStream = inputStream;
        return getOrientationInternal(list, new OrientationReader() {
            @Override // com.bumptech.glide.load.ImageHeaderParserUtils.OrientationReader
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(markedStream, arrayPool);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * This class only holds static helpers and is never instantiated.
     */
    private ImageHeaderParserUtils() {
    }

    /**
     * Parsers are tried in list order and the search stops at the first known orientation. An
     * empty list, or one where every parser answers UNKNOWN_ORIENTATION, gives
     * UNKNOWN_ORIENTATION, and an exception from any reader ends the search and propagates.
     */
    private static int getOrientationInternal(@NonNull List<ImageHeaderParser> list, OrientationReader intParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int parse = intParser.getOrientation(list.get(i));
            if (parse != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                return parse;
            }
        }
        return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    @NonNull
    private static ImageHeaderParser.ImageType getTypeInternal(@NonNull List<ImageHeaderParser> list, TypeReader typeParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType parse = typeParser.getType(list.get(i));
            if (parse != ImageHeaderParser.ImageType.UNKNOWN) {
                return parse;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
