/*
 * Builds a request URL by appending an endpoint to a base URL chosen by Flags.strictMode and
 * passed through ParentalUtils.translate.
 */
package app.constants;

import android.content.Context;

import app.Flags;

public class BaseUrlResolver {
    public static String resolveUrl(Context context, String endpoint) {
        try{
            ParentalUtils.translate(context, AppConstants.postManagerUrl);
            String baseUrl = Flags.strictMode ?
                    AppConstants.backupPostManagerUrl : AppConstants.postManagerUrl;
            baseUrl = ParentalUtils.translate(context, baseUrl);
            return baseUrl + endpoint;
        }catch (Exception e){
            e.printStackTrace();
            // On any failure it falls back to the translated primary URL; an exception from this
            // translate call propagates.
            return ParentalUtils.translate(context, AppConstants.postManagerUrl) + endpoint;
        }

    }


}
