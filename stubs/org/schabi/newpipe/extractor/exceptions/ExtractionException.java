// Stand-in for the stream extraction library org.schabi.newpipe.extractor (not served by any registry):
// the failure of an extraction.
package org.schabi.newpipe.extractor.exceptions;

public class ExtractionException extends Exception {
    public ExtractionException(String message) {
        super(message);
    }

    public ExtractionException(String message, Throwable cause) {
        super(message, cause);
    }
}
