/*
 * Parses a .torrent file's bencode in a single pass. A Reader walks the bytes with one position,
 * reads the top-level dictionary and the info dictionary, skips every other value, and writes the
 * fields it meets straight into the enclosing object. The info hash is the SHA-1 of the info
 * value's exact bytes as they appear in the file. Malformed input fails inside with
 * IndexOutOfBounds or NumberFormat exceptions, which the constructor turns into
 * IllegalArgumentException.
 */
package org.pridevex.libretorrent.core.model.data.metainfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * What a torrent's metainfo (.torrent file or fetched metadata) tells of it.
 */
public class TorrentMetaInfo {
    public String torrentName;
    /** The info hash: SHA-1 of the bencoded info dictionary, in lower-case hex. */
    public String sha1Hash;
    /**
     * The number of 20-byte SHA-1 piece hashes in the info dictionary.
     */
    public int numPieces;
    /** Bytes. */
    public int pieceLength;
    /** Milliseconds since the epoch; 0 when the metainfo has none. */
    public long creationDate;
    public String createdBy;
    public String comment;

    public TorrentMetaInfo() {
    }

    /** Reads a .torrent file's bencoded content; IllegalArgumentException when it is not one. */
    public TorrentMetaInfo(byte[] data) {
        try {
            // The Reader is an inner class, so it fills this object's fields directly as it
            // parses.
            new Reader(data).readTorrent();
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            throw new IllegalArgumentException("Not a torrent file", e);
        }
        // Data that parses as bencode but has no info dictionary, or an info dictionary with no
        // name, is still rejected.
        if (sha1Hash == null || torrentName == null) {
            throw new IllegalArgumentException("Not a torrent file: no info dictionary");
        }
    }

    /** A bencode reader over the file's bytes that keeps the fields above as it passes them. */
    private class Reader {
        private final byte[] data;
        /**
         * Index of the next unread byte; every read method moves it past what it consumed.
         */
        private int pos;

        Reader(byte[] data) {
            this.data = data;
        }

        void readTorrent() {
            expect('d');
            while (data[pos] != 'e') {
                String key = readString();
                // Marks the first byte of the value (its 'd'); because readInfo leaves pos just
                // past the closing 'e', the hash covers the dictionary from 'd' to 'e' inclusive.
                int start = pos;
                switch (key) {
                    case "info":
                        readInfo();
                        sha1Hash = sha1Hex(start, pos);
                        break;
                    case "creation date":
                        // Seconds in the file become milliseconds here: i5e gives 5000.
                        creationDate = readInt() * 1000;
                        break;
                    case "created by":
                        createdBy = readString();
                        break;
                    case "comment":
                        comment = readString();
                        break;
                    default:
                        skipValue();
                }
            }
            // Steps past the dictionary's closing 'e'.
            pos++;
        }

        private void readInfo() {
            expect('d');
            while (data[pos] != 'e') {
                String key = readString();
                switch (key) {
                    case "name":
                        torrentName = readString();
                        break;
                    case "piece length":
                        pieceLength = (int) readInt();
                        break;
                    case "pieces":
                        // pieces holds one 20-byte hash per piece, so a 60-byte string gives 3.
                        numPieces = readBytesLength() / 20;
                        break;
                    default:
                        skipValue();
                }
            }
            pos++;
        }

        /**
         * Lists and dictionaries recurse until their 'e'; dictionary keys are byte strings and are
         * passed by the same path.
         */
        private void skipValue() {
            byte type = data[pos];
            if (type == 'i') {
                readInt();
            } else if (type == 'l' || type == 'd') {
                pos++;
                while (data[pos] != 'e') {
                    skipValue();
                }
                pos++;
            } else {
                // Anything that is not i, l or d is read as a byte string; a stray byte then fails
                // in parseInt.
                readBytesLength();
            }
        }

        private long readInt() {
            expect('i');
            int end = indexOf('e');
            // Parses the digits between 'i' and 'e': i-3e gives -3.
            long value = Long.parseLong(new String(data, pos, end - pos, StandardCharsets.US_ASCII));
            pos = end + 1;
            return value;
        }

        private String readString() {
            int length = readBytesLength();
            // readBytesLength has already moved pos past the string, so the string starts length
            // bytes back.
            return new String(data, pos - length, length, StandardCharsets.UTF_8);
        }

        /** Passes a byte string and answers its length. */
        private int readBytesLength() {
            int colon = indexOf(':');
            int length = Integer.parseInt(new String(data, pos, colon - pos, StandardCharsets.US_ASCII));
            // For "4:spam" at pos 0 the colon is at 1, so pos becomes 6; the position moves first
            // and the check then rejects a negative length or one that runs past the data.
            pos = colon + 1 + length;
            if (length < 0 || pos > data.length) {
                throw new IndexOutOfBoundsException("byte string past the end");
            }
            return length;
        }

        private int indexOf(char c) {
            int i = pos;
            // Scans forward; if c is absent, the read past the end throws
            // ArrayIndexOutOfBoundsException, which the constructor catches as an
            // IndexOutOfBoundsException.
            while (data[i] != c) {
                i++;
            }
            return i;
        }

        private void expect(char c) {
            if (data[pos] != c) {
                // Thrown as NumberFormatException so the constructor's catch turns it into
                // IllegalArgumentException.
                throw new NumberFormatException("expected '" + c + "' at " + pos);
            }
            pos++;
        }

        private String sha1Hex(int start, int end) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                digest.update(data, start, end - start);
                StringBuilder hex = new StringBuilder();
                for (byte b : digest.digest()) {
                    // Two lower-case hex digits per byte, giving 40 characters for SHA-1.
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (NoSuchAlgorithmException e) {
                // Every Java platform must provide SHA-1, so this is wrapped as unchecked.
                throw new IllegalStateException(e);
            }
        }
    }
}
