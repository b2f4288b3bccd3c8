/*
 * A plain holder whose two public fields callers set directly; nothing here checks or fills them.
 */
package to.lookup.lookupto.server;

import to.lookup.lookupto.server.response.BasicResponse;

/**
 * Carries the call type and the response object whose fields the URL is built from.
 */
public class UrlBuilder {

    public int mUrlType;
    public BasicResponse mResponse;
}
