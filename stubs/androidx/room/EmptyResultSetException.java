// Stand-in for androidx.room.EmptyResultSetException of room-rxjava2 (not served): what a Room
// query handed out as a Single reports when it finds no row.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
