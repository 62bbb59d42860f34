// Stand-in for the stream extraction library org.schabi.newpipe.extractor (not served by any registry):
// the video host answered with a captcha challenge; getUrl() is the page to solve it on.
package org.schabi.newpipe.extractor.exceptions;

public class ReCaptchaException extends ExtractionException {
    private final String url;

    public ReCaptchaException(String message, String url) {
        super(message);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
