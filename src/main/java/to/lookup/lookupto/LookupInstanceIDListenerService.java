/*
 * On token refresh, stores the new messaging token under the gcmid preference, the same key
 * LookupApplication writes at start-up, then asks the server to update the profile and ignores the
 * result. Exceptions from either step are caught and printed.
 */
package to.lookup.lookupto;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.provider.PreferenceGeneral;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.UpdateProfileResponse;

public class LookupInstanceIDListenerService extends FirebaseInstanceIdService {

  private static final String TAG = "LookupInstanceIDListenerService";

  /**
   * Called when the InstanceID token is updated; stores the new token and updates the profile.
   */
  @Override
  public void onTokenRefresh() {
    // Get updated InstanceID token.
    String refreshedToken;
try
{
    refreshedToken = FirebaseInstanceId.getInstance().getToken();
    PreferenceGeneral.getInstance(this).addPreference("gcmid",refreshedToken);
      UIController.updateProfile(this, new UpdateProfileResponse(), new IResultListener<UpdateProfileResponse>() {
          @Override
          public void onResult(UpdateProfileResponse result) {

          }
      });
}
catch (Exception e)
{
    e.printStackTrace();
}
  }
}
