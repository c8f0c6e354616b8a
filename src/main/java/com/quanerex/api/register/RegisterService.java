/*
 * Registers a user by sending a JSON body to /users with an access token in the query string, then
 * reports the result to a caller. createRegisterBody turns a string map into that body and fills
 * site and country from CountryConfig. The caller serializes the body before passing it to get.
 * get hands it to ServiceManager.post with a callback that turns the response into a User through
 * the shared MLObjectMapper. Both outcomes reach the callback's receiver only when it implements
 * RegisterServiceInterface; otherwise the receiver's class name is logged.
 */
package com.quanerex.api.register;

import com.quanerex.api.AbstractServiceCallback;
import com.quanerex.api.BaseService;
import com.quanerex.api.ServiceManager;
import com.quanerex.dto.user.User;
import com.quanerex.framework.json.MLObjectMapper;
import com.quanerex.services.CountryConfig;
import com.quanerex.android.logging.Log;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterService extends BaseService{
	
	private static final String SERVICE_BASE_URL = "/users";
	
	//keys
	public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String FROM_FACEBOOK = "from_facebook";
    public static final String SITE_ID = "site_id";
    public static final String COUNTRY_ID = "country_id";
    public static final String NEWSLETTER = "newsletter";
    public static final String TEST_USER = "test_user";
    public static final String TAGS = "tags";
    public static final String GENDER = "gender";
    public static final String SOURCE = "source";
    public static final String PHONE = "phone";
    /**
     * createRegisterBody reads this key from params but writes its value under NUMBER inside the
     * identification object.
     */
    public static final String DOC_NUMBER = "docnumber";
    public static final String TYPE = "type";
    public static final String NUMBER = "number";
    public static final String AREA_CODE = "area_code";
	public static final String CONTEXT = "context";
	public static final String PWD_GENERATED = "pwd_generation_status";
    public static final String GENERATED = "generated";
    public static final String CONFIRMED_REGISTRATION = "confirmed_registration";
    public static final String IDENTIFICATION = "identification";

	//Register Response keys
    public static final String CORRECTION_KEY = "corrections";
    /**
     * Keys and codes for reading a register error response, which onRegisterFailure receives as
     * raw content.
     */
    public static final String ERROR_CAUSE = "cause";
    public static final String ERROR_KEY = "error";
    public static final String ERROR_VALUE = "validation_error";
    public static final String ALPHA_NUMERIC = "alpha_numeric";
    public static final String CORRELATIVE_CHARS = "correlative.characters";
    public static final String EMAIL_SYNTAX = "email.syntax";
    public static final String HAS_NUMBERS_ONLY = "has.numbers.only";
    public static final String PHONE_FORMAT = "invalid.format";
    public static final String PHONE_MUST_CONTAIN_NUMBERS = "must.contain.numbers";
    public static final String STATE = "state";
    public static final String REQUIRED = "required";
    /**
     * Cause values meaning the email is already in use, kept in one list so a single contains call
     * checks them all.
     */
    public static final List<String> EXISTENT_EMAIL = Arrays.asList("is.already.used.meli", "is.already.used.mercadopago");

    //others
	private static final String PARAM_ASSIGNATION_CHAR = "=";
	private static final String URI_PARAMETERS_START_CHAR = "?";
	private static final String ACCESS_TOKEN_PARAM = "access_token";

	public RegisterService() {
		super("https://classifieds-mobile.example/core");
	}

	/**
	 * Sends bodyAsJson through ServiceManager.post to /users with registerToken as the
	 * access_token query value. The token is appended as given, so for token abc the path is
	 * /users?access_token=abc.
	 */
	public void get(final Object caller, String registerToken, final String bodyAsJson) {

		String baseUrl = SERVICE_BASE_URL + URI_PARAMETERS_START_CHAR + ACCESS_TOKEN_PARAM + PARAM_ASSIGNATION_CHAR + registerToken;

		ServiceManager.getInstance().post(baseUrl, bodyAsJson, caller,
				new AbstractServiceCallback(this, client) {

					@Override
					public void onStart(Object receiver) {

					}

					@Override
					public void onClientSuccess(Object receiver, String content, Header[] headers) {
						// A receiver that is not a RegisterServiceInterface throws
						// ClassCastException here, and malformed content makes readValue throw.
						// Either way control falls to onClientFailure with a null error and the
						// raw content.
						try{
                            RegisterServiceInterface i = (RegisterServiceInterface) receiver;
                            ObjectMapper mapper = MLObjectMapper.getInstance();
                            User registeredUser = mapper.readValue(content, User.class);
                            i.onRegisterSuccess(registeredUser);
						} catch (Exception e) {
                            this.onClientFailure(receiver, null, content);
                        }
					}

					@Override
					public void onClientFailure(Object receiver, Throwable error, String content) {
                        // Failure content goes to onRegisterFailure unchanged; a receiver without
                        // that interface only gets its class name logged at debug level.
                        if(receiver instanceof RegisterServiceInterface){
                            RegisterServiceInterface i = (RegisterServiceInterface) receiver;
                            i.onRegisterFailure(content);
                        }

                        else Log.d("RegisterService", receiver.getClass().getName());
					}

					@Override
					public void onFinish(Object receiver) {
					}

				}, false);
	}

	/**
	 * Builds the register request body from params and returns it, or null when any JSON operation
	 * throws. Values come straight from the map: a missing key gives null, and org.json's put
	 * removes a key given a null value, so absent fields are left out.
	 */
	public static JSONObject createRegisterBody (LinkedHashMap<String, String> params){

		JSONObject jsonObjBody;
		try{
			jsonObjBody = new JSONObject();
			jsonObjBody.put(RegisterService.FIRST_NAME, params.get(RegisterService.FIRST_NAME));
			jsonObjBody.put(RegisterService.LAST_NAME, params.get(RegisterService.LAST_NAME));
			jsonObjBody.put(RegisterService.EMAIL, params.get(RegisterService.EMAIL));
			jsonObjBody.put(RegisterService.PASSWORD, params.get(RegisterService.PASSWORD));

            // Site and country always come from CountryConfig, never from params.
            jsonObjBody.put(RegisterService.SITE_ID, CountryConfig.getInstance().getSiteId());
            jsonObjBody.put(RegisterService.COUNTRY_ID, CountryConfig.getInstance().getCountryId());

			// parseBoolean yields true only for "true" in any letter case; a missing or different
			// value sends false.
			jsonObjBody.put(RegisterService.NEWSLETTER, Boolean.parseBoolean(params.get(RegisterService.NEWSLETTER)));
            // Sent as true on every request, whatever params holds.
            jsonObjBody.put(RegisterService.CONFIRMED_REGISTRATION, true);

            // Only the key's presence matters, not its value. It adds tags holding the single
            // string from_facebook and copies gender from params.
            if(params.containsKey(RegisterService.FROM_FACEBOOK)) {
                JSONArray tags = new JSONArray();
                tags.put(RegisterService.FROM_FACEBOOK);
                jsonObjBody.put(RegisterService.TAGS, tags);

                jsonObjBody.put(RegisterService.GENDER, params.get(RegisterService.GENDER));

                // Checked only inside the from_facebook branch: a pwd_generation_status key in
                // params, whatever its value, sets context.pwd_generation_status to generated.
                if (params.containsKey(RegisterService.PWD_GENERATED)){
                    JSONObject context = new JSONObject();
                    context.put(RegisterService.PWD_GENERATED, RegisterService.GENERATED);
                    // A later SOURCE entry is added to this same context object.
                    jsonObjBody.put(RegisterService.CONTEXT, context);
                }
            }

            // A phone object is added only when params has NUMBER, and that value becomes its
            // number.
            if(params.containsKey(RegisterService.NUMBER)){
                JSONObject jsonObjPhone = new JSONObject();
                jsonObjPhone.put(RegisterService.AREA_CODE, null);
                jsonObjPhone.put(RegisterService.NUMBER, params.get(RegisterService.NUMBER));
                jsonObjBody.put(RegisterService.PHONE, jsonObjPhone);

            }

            // Presence of TYPE adds identification. With type T and docnumber 123, the body gets
            // identification {type: T, number: 123}.
            if(params.containsKey(RegisterService.TYPE)){
                JSONObject jsonDoc = new JSONObject();
                jsonDoc.put(RegisterService.TYPE, params.get(RegisterService.TYPE));
                jsonDoc.put(RegisterService.NUMBER, params.get(RegisterService.DOC_NUMBER));
                jsonObjBody.put(RegisterService.IDENTIFICATION, jsonDoc);
            }

			// When no context exists yet, a new one is created holding only source.
			if(params.containsKey(RegisterService.SOURCE)){
				JSONObject jsonObjContext = jsonObjBody.has(RegisterService.CONTEXT) ? jsonObjBody.getJSONObject(RegisterService.CONTEXT) : new JSONObject();
				jsonObjContext.put(RegisterService.SOURCE, params.get(RegisterService.SOURCE));
				jsonObjBody.put(RegisterService.CONTEXT, jsonObjContext);
			}


		} catch (Exception e){
			// Any failure discards the partly built body, so callers must handle a null return.
			jsonObjBody = null;
		}
		return jsonObjBody;
	}

}
