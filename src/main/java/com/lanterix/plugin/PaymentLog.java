/*
 * Sends a payment record to the portal in the background and reports the outcome on the main
 * thread. CreateNewAndroidPayment signs the record and starts a PaymentLogTask. The task posts the
 * record's JSON through PluginService.post and turns the JSON reply into a PaymentResponseData.
 * onPostExecute then picks the callback's success or failure branch by whether the error message
 * is empty.
 */
package com.lanterix.plugin;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Records payments with the portal, each call at the endpoint of its own name.
 */
public class PaymentLog {
    private static final String URL_MOBILE = "https://www.gameportal.example/Mobile/";

    public void CreateNewAndroidPayment(PaymentLogCallback<AndroidPaymentRequestData> callback, AndroidPaymentRequestData data) {
        // The security code hashes vbID, server and amount with PluginService.token, joined by
        // underscores, for example 42_S1_100_ followed by the token. Those three fields are read
        // here, so they must be set before this call.
        data.setSecurityCode(MemberActivity.getSecurityCode(data.getVbID() + "_" + data.getServer() + "_" + data.getAmount() + "_" + PluginService.token));
        new PaymentLogTask<AndroidPaymentRequestData>("CreateNewAndroidPayment", callback, data).execute((Void) null);
    }

    private static class PaymentLogTask<T extends PaymentRequestData> extends AsyncTask<Void, Void, PaymentResponseData> {
        private final String call;
        private final PaymentLogCallback<T> callback;
        private final T data;

        PaymentLogTask(String call, PaymentLogCallback<T> callback, T data) {
            this.call = call;
            this.callback = callback;
            this.data = data;
        }

        @Override
        protected PaymentResponseData doInBackground(Void... params) {
            try {
                // The call name picks the endpoint: CreateNewAndroidPayment is appended to the
                // mobile base URL.
                String reply = PluginService.post(URL_MOBILE + call, "application/json", data.toJSONObject().toString());
                JSONObject answer = new JSONObject(reply);
                // Missing keys fall back to 0 for the id and an empty string for the message, so a
                // reply without ErrorMessage counts as a success.
                return new PaymentResponseData(answer.optInt("Id"), answer.optString("ErrorMessage"));
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure, network or JSON, becomes id 0 with the exception's message.
                // String.valueOf turns a null message into the text "null", so the message is
                // never empty here and the failure branch runs.
                return new PaymentResponseData(0, String.valueOf(ex.getMessage()));
            }
        }

        @Override
        protected void onPostExecute(PaymentResponseData response) {
            if (callback == null) return;
            // Success is decided only by an empty error message; the id is not checked.
            if (response.getErrorMessage().length() == 0) {
                callback.onSuccess(response, data);
            } else {
                callback.onFailure(response, data);
            }
        }
    }
}
