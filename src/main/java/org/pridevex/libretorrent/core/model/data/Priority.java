package org.pridevex.libretorrent.core.model.data;

/**
 * The download priority of one file of a torrent (libtorrent's levels: 0 skips the file).
 */
public enum Priority {
    IGNORE(0),
    LOW(1),
    DEFAULT(4),
    TOP_PRIORITY(7);

    private final int value;

    Priority(int value) {
        this.value = value;
    }

    /**
     * The level as libtorrent takes it, not the ordinal: DEFAULT is 4, not 2.
     */
    public int value() {
        return value;
    }
}
