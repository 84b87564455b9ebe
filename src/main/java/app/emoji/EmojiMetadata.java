/*
 * Reads one emoji entry out of a flatbuffer metadata list held by the CallbackBridge, picking the
 * entry by index. getMetadataLookup places a per-thread reader on that entry's table. getCodepoint
 * and toString then read the entry's fields through that reader: an int id and an int vector of
 * codepoints.
 */
package app.emoji;

import flatbuffer.FlatTable;

import app.bridge.CallbackBridge;

import metadata.MetadataItem;
import metadata.MetadataList;

import java.nio.ByteBuffer;

public final class EmojiMetadata {
    /**
     * Each thread reuses a single MetadataItem, and every getMetadataLookup call moves it to a new
     * entry. A returned reader is therefore valid only until the next call on the same thread, for
     * any entry.
     */
    public static final ThreadLocal readerCache = new ThreadLocal();
    public final CallbackBridge data;
    public final int index;
    public volatile int loadState = 0;

    public EmojiMetadata(CallbackBridge callbackBridge, int i) {
        this.data = callbackBridge;
        this.index = i;
    }

    /**
     * Field 16 holds a relative offset to an int vector. The +4 skips the vector's length word,
     * and element i sits 4*i bytes further on. Example: vectorPosition 100 holding 20 puts element
     * 2 at 100+20+4+8 = 132. If the field is absent, the result is 0.
     */
    public final int getCodepoint(int i) {
        FlatTable metadataLookup = getMetadataLookup();
        int offset = metadataLookup.fieldOffset(16);
        if (offset != 0) {
            int vectorPosition = offset + metadataLookup.position;
            return ((ByteBuffer) metadataLookup.buffer).getInt((i * 4) + (((ByteBuffer) metadataLookup.buffer).getInt(vectorPosition) + vectorPosition + 4));
        }
        return 0;
    }

    public final MetadataItem getMetadataLookup() {
        ThreadLocal threadLocal = readerCache;
        MetadataItem item = (MetadataItem) threadLocal.get();
        if (item == null) {
            item = new MetadataItem();
            threadLocal.set(item);
        }
        FlatTable list = (MetadataList) this.data.metadataList;
        int offset = list.fieldOffset(6);
        // If list field 6 is absent, the reader keeps whatever position it last held on this
        // thread.
        if (offset != 0) {
            // locate this entry's table inside the flatbuffer vector and read its vtable
            int vectorStart = offset + list.position;
            // The vector stores one int per entry, so entry index n sits 4*n bytes past the length
            // word. That int is a relative offset from the entry's own position to its table.
            int entryPosition = ((ByteBuffer) list.buffer).getInt(vectorStart) + vectorStart + 4 + (this.index * 4);
            int tablePosition = entryPosition + ((ByteBuffer) list.buffer).getInt(entryPosition);
            item.buffer = (ByteBuffer) list.buffer;
            if (((ByteBuffer) list.buffer) != null) {
                item.position = tablePosition;
                int vtableStart = tablePosition - ((ByteBuffer) list.buffer).getInt(tablePosition);
                item.vtableStart = vtableStart;
                item.vtableSize = ((ByteBuffer) item.buffer).getShort(vtableStart);
            } else {
                item.position = 0;
                item.vtableStart = 0;
                item.vtableSize = 0;
            }
        }
        return item;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", id:");
        FlatTable metadataLookup = getMetadataLookup();
        int offset = metadataLookup.fieldOffset(4);
        sb.append(Integer.toHexString(offset != 0 ? ((ByteBuffer) metadataLookup.buffer).getInt(offset + metadataLookup.position) : 0));
        sb.append(", codepoints:");
        FlatTable metadataLookup2 = getMetadataLookup();
        int offset2 = metadataLookup2.fieldOffset(16);
        int i = 0;
        // The count is the vector's first int, found the same way as in getCodepoint. If the field
        // is missing, no codepoints are printed.
        int count = offset2 != 0 ? ((ByteBuffer) metadataLookup2.buffer).getInt(((ByteBuffer) metadataLookup2.buffer).getInt(offset2 + metadataLookup2.position) + offset2 + metadataLookup2.position) : 0;
        while (i < count) {
            sb.append(Integer.toHexString(getCodepoint(i)));
            sb.append(" ");
            i++;
        }
        return sb.toString();
    }
}
