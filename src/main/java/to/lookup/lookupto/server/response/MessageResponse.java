/*
 * Carries a chat message's text, file, image and shop fields; its own latitude and longitude hide
 * the ones in BasicResponse.
 */
package to.lookup.lookupto.server.response;

public class MessageResponse extends BasicResponse {

    public double  mLatitude;
    public double  mLongitude;
    public String  mFileUrl;
    public String  mLookUpUserId;
    public String  mMessage;
    public int     mContentType;
    public String  mShopUrl;
    public String  mShopName;
    public String  mContentUriToSend;
    public String  mImageUrlServer;
    public String  mImageUploadType;
}
