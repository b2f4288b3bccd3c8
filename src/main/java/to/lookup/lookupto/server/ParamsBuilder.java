/*
 * Carries a request's response object, API type and context; build stores the response and returns
 * this builder for chaining.
 */
package to.lookup.lookupto.server;

import android.content.Context;

import to.lookup.lookupto.server.response.BasicResponse;

public class ParamsBuilder {

	public BasicResponse mResponse = null;
	public int mApiType;
	public Context mContext;

	public ParamsBuilder build(BasicResponse response) {
		mResponse = response;

		return this;
	}
}
