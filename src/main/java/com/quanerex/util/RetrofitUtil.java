/*
 * Turns the body of a failed Retrofit response into either a typed object, through the shared
 * MLObjectMapper, or an org.json JSONObject. Each variant reads the body through getErrorBody. The
 * typed and JSONObject variants return null when parsing fails. The SpiceException variant unwraps
 * its cause, which must be a RetrofitError, and delegates.
 */
package com.quanerex.util;

import com.quanerex.framework.json.MLObjectMapper;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.IOException;
import java.io.InputStream;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.mime.TypedInput;

public class RetrofitUtil {

    private static String getErrorBody(TypedInput error) {
        String bodyString = null;
        try {
            InputStream errorInputStream = error.in();
            // The buffer is sized from the body's declared length. The bytes are decoded with the
            // platform default charset, and an IOException leaves the result null.
            byte[] bytes = new byte[(int) error.length()];
            errorInputStream.read(bytes);
            bodyString = new String(bytes);
        } catch (IOException e) {
        }
        return bodyString;
    }

    public static <T> T parseErrorBody(RetrofitError e, Class<T> valueType) {
        ObjectMapper mapper = MLObjectMapper.getInstance();
        T clazzError = null;
        try {
            clazzError = mapper.readValue(getErrorBody(e.getResponse().getBody()), valueType);
        } catch (IOException ioException) {
        }
        return clazzError;
    }

    public static JSONObject parseErrorBody(RetrofitError e) {
        // A RetrofitError with no response has no body to parse, so null is returned.
        if (e.getResponse() != null) {
            try {
                return new JSONObject(getErrorBody(e.getResponse().getBody()));
            } catch (JSONException jsonException) {
            }
        }
        return null;
    }

    public static JSONObject parseErrorBody(SpiceException spiceException) {
        if (spiceException != null && spiceException.getCause() != null) {
            RetrofitError e = (RetrofitError) spiceException.getCause();
            return parseErrorBody(e);
        }
        return null;
    }

}
