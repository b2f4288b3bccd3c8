/*
 * Adds buddy, feedback value, comment and thread session fields to a basic request.
 */
package to.lookup.lookupto.server.response;

public class FeedbackResponse extends BasicResponse {

    public String mBuddyId;
    public int mFeedbackValue;
    public String mComment;
    public long mThreadSessionId;

}
