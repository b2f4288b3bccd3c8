/*
 * Parcelable holder for one message string so it can pass between Android components;
 * writeToParcel and readFromParcel must keep the same field order, and CREATOR rebuilds instances
 * through the private Parcel constructor.
 */
package to.lookup.lookupto;

import android.os.Parcel;
import android.os.Parcelable;

public class LookupMessage implements Parcelable{

public String mMessage;

public LookupMessage()
		{

		}

private LookupMessage(Parcel in) {
        readFromParcel(in);
        }

@Override
public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
        }

public void readFromParcel(Parcel source) {
        mMessage = source.readString();
        }

@Override
public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.mMessage);

        }

public static final Parcelable.Creator<LookupMessage> CREATOR = new Parcelable.Creator<LookupMessage>() {
@Override
public LookupMessage createFromParcel(Parcel in) {
        return new LookupMessage(in);
        }

@Override
public LookupMessage[] newArray(int size) {
        return new LookupMessage[size];
        }
        };

}
