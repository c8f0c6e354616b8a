/*
 * Implements the authentication library's networking interface on Retrofit, turning a full URL and
 * a JSON byte body into a call on a one-method service interface. Each call splits the URL into a
 * base endpoint and a path, builds a fresh RestAdapter for that base with the app's request
 * interceptor and HTTP client, and wraps the response bytes in a NetworkingResponse. A successful
 * call is reported with status 200 whatever code came back. HTTP error responses keep their real
 * status, and failures with no response become NetworkingException.
 */
package com.quanerex.api.authentication;

import android.content.Context;

import com.quanerex.android.authentication.core.NetworkingException;
import com.quanerex.android.authentication.core.NetworkingResponse;
import com.quanerex.android.authentication.interfaces.NetworkingInterface;
import com.quanerex.services.MeliRetrofitRequestInterceptor;
import com.quanerex.services.RetrofitSpiceService;
import com.splunk.mint.Mint;

import java.io.IOException;
import java.net.URL;

import org.apache.http.protocol.BasicHttpContext;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class NetworkingModule implements NetworkingInterface{

    private Context mContext;

    public NetworkingModule(Context context){
        this.mContext = context;
    }

    @Override
    public NetworkingResponse post(String url, byte[] body) throws NetworkingException {
        NetworkingResponse response;

        try{
            URL realUrl = new URL(url);
            String path = realUrl.getPath();
            String baseUrl = url.replace(url.substring(url.indexOf(path)), "");

            // The leading slash is dropped because the service templates already begin with "/";
            // a query, such as the SSO tokens' access_token, stays after the path.
            path = url.substring(baseUrl.length()).replaceFirst("/","");
            // The body is decoded and re-encoded as UTF-8, so the bytes sent match the input when
            // it is valid UTF-8.
            String textBody = new String(body, "UTF-8");

            PostService api = getRestAdapter(baseUrl).create(PostService.class);
            Response retrofitResponse = api.post(path, new TypedByteArray("application/json",textBody.getBytes("UTF-8")));
            response = new NetworkingResponse(200, getBytesFromTypedInput(retrofitResponse.getBody()));

        }
        catch (RetrofitError retrofitError) {
            response = getErrorResponse(retrofitError);
        }catch (Exception e){
            Mint.logExceptionMessage("NetworkingModule", "Error in post", e);
            throw new NetworkingException(e);
        }

        return response;
    }

    /**
     * A new adapter per request, so no endpoint carries over between calls; LogLevel.NONE keeps
     * Retrofit from logging requests or bodies.
     */
    private RestAdapter getRestAdapter(String url) {

        return new RestAdapter.Builder()
                        .setRequestInterceptor(new MeliRetrofitRequestInterceptor(mContext))
                        .setEndpoint(url)
                        .setLogLevel(RestAdapter.LogLevel.NONE)
                        .setClient(new RetrofitSpiceService.MeliRetrofitClient(new BasicHttpContext()))
                        .build();
    }

    @Override
    public NetworkingResponse put(String url, byte[] body) throws NetworkingException {
        NetworkingResponse response;

        try{
            URL realUrl = new URL(url);
            String path = realUrl.getPath();
            String baseUrl = url.replace(url.substring(url.indexOf(path)), "");

            // Unlike post, the path here excludes the query, and the token is passed to the
            // service separately.
            path = path.replaceFirst("/","");
            String query = realUrl.getQuery();
            // The token is everything after the first '=' in the query: the query access_token=abc
            // gives abc.
            String accessToken = query.substring(query.indexOf("=")+1);
            query.substring(0,query.indexOf("="));
            String textBody = new String(body, "UTF-8");

            PutService api = getRestAdapter(baseUrl).create(PutService.class);
            Response retrofitResponse = api.put(path, new TypedByteArray("application/json",textBody.getBytes("UTF-8")), accessToken );
            response = new NetworkingResponse(200, getBytesFromTypedInput(retrofitResponse.getBody()));
        }
        catch (RetrofitError retrofitError) {
            response = getErrorResponse(retrofitError);
        }catch (Exception e){
            Mint.logExceptionMessage("NetworkingModule", "Error in put", e);
            throw new NetworkingException(e);
        }
        return response;
    }

    @Override
    public NetworkingResponse delete(String url) throws NetworkingException {
        NetworkingResponse response;

        try{
            URL realUrl = new URL(url);
            String path = realUrl.getPath();
            String baseUrl = url.replace(url.substring(url.indexOf(path)), "");

            path = path.replaceFirst("/","");
            String query = realUrl.getQuery();
            // As in put, the value after the first '=' is taken as the token, so the query is
            // expected to hold that single parameter.
            String accessToken = query.substring(query.indexOf("=")+1);

            DeleteService api = getRestAdapter(baseUrl).create(DeleteService.class);
            Response retrofitResponse = api.delete(path, accessToken);
            response = new NetworkingResponse(200, getBytesFromTypedInput(retrofitResponse.getBody()));
        }
        catch (RetrofitError retrofitError) {
            response = getErrorResponse(retrofitError);
        }catch (Exception e){
            Mint.logExceptionMessage("NetworkingModule", "Error in delete", e);
            throw new NetworkingException(e);
        }
        return response;
    }

    /**
     * A network error with no response surfaces as NetworkingException, carrying the I/O cause
     * when there is one. An HTTP error response is passed on with its own status and body.
     */
    private NetworkingResponse getErrorResponse(RetrofitError retrofitError) throws NetworkingException {
        if (retrofitError.getResponse() == null) {
            throw new NetworkingException(retrofitError.getCause() instanceof IOException
                    ? (Exception) retrofitError.getCause() : retrofitError);
        }
        return new NetworkingResponse(retrofitError.getResponse().getStatus(), getBytesFromTypedInput(retrofitError.getResponse().getBody()));
    }

    /**
     * Reads as many bytes as the stream reports available, in one read; on an I/O error it logs
     * and returns null.
     */
    private byte[] getBytesFromTypedInput(TypedInput typedInput){
        byte[] result = null;
        try {
            result = new byte[typedInput.in().available()];
            typedInput.in().read(result);
        } catch (IOException e) {
            Mint.logExceptionMessage("NetworkingModule", "Error reading bytes from response", e);
            e.printStackTrace();
        }
        return result;
    }
}
