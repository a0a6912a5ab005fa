/*
 * Checks each SmileApiData in the background step before the base observer's processing: an
 * unsuccessful envelope becomes a thrown PicApiException, while null or successful data goes on to
 * the superclass as is.
 */
package tw.com.calvador.app.model.api;

import android.text.TextUtils;

import tw.com.calvador.app.model.entity.SmileApiData;
import tw.net.zalratec.android.lib.java.api.PicApiException;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver;

public abstract class ApiSmileDataObserver<D extends SmileApiData, RS> extends SimpleRxObserver<D, RS> {
    @Override
    protected RS processApiDataInBackground(D apiData) throws Exception {
        if (apiData != null && !apiData.isSuccessful()) {
            PicApiException ex;
            // Without a description the code also appears in the message, e.g. "[Error]103".
            if (!TextUtils.isEmpty(apiData.getRetrunDesc())) {
                ex = new PicApiException(apiData.getRetrunDesc());
            } else {
                ex = new PicApiException("[Error]" + apiData.getReturnCode());
            }
            // The return code is set in both branches so error handlers can branch on getErrorCode
            // rather than on the message text.
            ex.setErrorCode(apiData.getReturnCode());
            throw ex;
        }
        return super.processApiDataInBackground(apiData);
    }
}
