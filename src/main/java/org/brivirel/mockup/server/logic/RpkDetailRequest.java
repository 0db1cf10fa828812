/*
 * Fetches the detail record for one package from the server. The constructor builds a JSON body
 * holding the package name and wraps it in a Volley JSON request, and action() hands that request
 * to ServerActor. InnerRequest keeps only the DATA object of a successful reply. The response
 * listener turns that object into an RpkDetailInfo with Gson and passes it to the callback, while
 * every failure ends in the callback's onErrorResponse.
 */
package org.brivirel.mockup.server.logic;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.brivirel.mockup.Application;
import org.brivirel.mockup.util.Logger;
import org.brivirel.mockup.server.ServerActor;
import org.brivirel.mockup.server.ServerApi;
import org.brivirel.mockup.server.ServerParameter;
import org.json.JSONException;
import org.json.JSONObject;

public class RpkDetailRequest {
    private static final String TAG = "RpkDetailRequest";


    public interface Callback<T> {
        public void onResponse(T rpkInfo);

        public void onErrorResponse();
    }

    /**
     * Set once in the constructor; it receives either the parsed record or a bare error signal
     * with no details.
     */
    private Callback mCallback;

    private InnerRequest mInnerRequest;


    public RpkDetailRequest(final String packageName, Callback<RpkDetailInfo> callback) {
        final ServerParameter parameters = new ServerParameter();
        parameters.addPackage(packageName);
        Logger.info(TAG, "new InnerRequest");
        // The listener fields are set by field initializers, which run before this constructor
        // body, so they are already non-null when passed here.
        mInnerRequest = new InnerRequest(ServerApi.getServerUrl(),
                parameters.toJson(),
                mResponseListener, mErrorListener);

        mCallback = callback;
    }

    public void action() {
        ServerActor.getInstance(Application.getAppContext()).action(mInnerRequest);

    }


    private ErrorListener mErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.info(TAG, "onErrorResponse= " + error);
            // The VolleyError is only logged; the callback learns only that the request failed.
            mCallback.onErrorResponse();
        }
    };

    private Listener<JSONObject> mResponseListener = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // A null body is routed through the error listener with a null error, so the callback
            // sees it as an ordinary failure.
            if (response == null) {
                mErrorListener.onErrorResponse(null);
                return;
            }
            // Gson maps each DATA key onto the field of the same name, for example PACKAGE_NAME
            // onto PACKAGE_NAME; unknown keys are ignored, and missing ones stay null or 0.
            RpkDetailInfo rpkInfo = new Gson().fromJson(response.toString(), RpkDetailInfo.class);
            mCallback.onResponse(rpkInfo);
        }
    };


    private class InnerRequest extends JsonObjectRequest {
        public InnerRequest(String url, JSONObject jsonRequest,
                            Listener<JSONObject> listener, ErrorListener errorListener) {
            super(url, jsonRequest, listener, errorListener);
            Logger.info(TAG, "jsonRequest=" + jsonRequest.toString());
        }

        /**
         * Only a body whose RESULT_CODE is 200 yields a value, namely its DATA object; any other
         * code, or a parse failure, falls through to a parse error for the error listener.
         */
        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header and falls back to utf-8 when the
                // header names none.
                JSONObject responseObject = new JSONObject(new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8")));
                Logger.info(TAG, "parseNetworkResponse= " + responseObject);
                // optInt yields 0 when RESULT_CODE is absent or not numeric, so such replies also
                // become errors.
                if (responseObject.optInt("RESULT_CODE") == 200) {
                    // getJSONObject throws JSONException when DATA is missing or not an object,
                    // which the catch below turns into a ParseError.
                    return Response.success(responseObject.getJSONObject("DATA"),
                            HttpHeaderParser.parseCacheHeaders(response));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return Response.error(new ParseError());
        }
    }


}
