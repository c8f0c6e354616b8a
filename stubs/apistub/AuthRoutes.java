/*
 * Stand-in for the app's back-end API (the authentication host and user registration), part of
 * ApiStubServer: logs users in with name and password (users flagged "risk_check" first pass a
 * risk-check transaction), issues user and application tokens, updates device profiles, hands out
 * single sign-on envelopes and registers new users.
 */
package apistub;

import static apistub.ApiStubServer.obj;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import apistub.ApiStubServer.ApiError;
import apistub.ApiStubServer.Reply;
import apistub.ApiStubServer.Request;

/**
 * Routes of the authentication host and of the registration. Any 2xx counts
 * as success there; refusals carry a credentials_validation_result the app maps to a cause.
 */
@SuppressWarnings("unchecked")
final class AuthRoutes {

    private AuthRoutes() {
    }

    static void register(ApiStubServer server) {
        Map<String, Map<String, Object>> transactions = new ConcurrentHashMap<String, Map<String, Object>>();
        server.route("POST", "/mobile_authentications", r -> login(r, transactions));
        server.route("PUT", "/mobile_authentications", r -> {
            r.user();
            return obj("device_profile_id", deviceProfileId());
        });
        // The risk check of the transaction was passed; it logs its user in, once.
        server.route("POST", "/transaction_mobile_authentications", r -> {
            Map<String, Object> request = (Map<String, Object>) r.json(Map.class).get("authentication_request");
            Map<String, Object> user = request == null ? null : transactions.remove(String.valueOf(request.get("transaction_id")));
            if (user == null) {
                throw new ApiError(404, "not_found", "authentication transaction not found");
            }
            return session(r, user);
        });
        // Ends the session of the token given: later calls with it get 401.
        server.route("DELETE", "/mobile_authentications", r -> {
            r.user();
            r.store().revokeToken(r.token());
            return obj();
        });
        server.route("POST", "/sso_tokens", AuthRoutes::ssoTokens);
        server.route("POST", "/oauth/token", AuthRoutes::applicationToken);
        server.route("POST", "/users", AuthRoutes::registerUser);
    }

    /**
     * User_credentials {name, password}; social and one-time-password logins are refused. A
     * user flagged "risk_check" gets 406 with a transaction to validate at its validation_url.
     */
    private static Object login(Request r, Map<String, Map<String, Object>> transactions) {
        Map<String, Object> request = (Map<String, Object>) r.json(Map.class).get("authentication_request");
        Map<String, Object> credentials = request == null ? null : (Map<String, Object>) request.get("user_credentials");
        if (credentials != null && credentials.get("one_time_password") != null) {
            return refusal("INVALID_ONE_TIME_PASSWORD");
        }
        if (credentials != null && credentials.get("social_token") != null) {
            return refusal("INVALID_SOCIAL_TOKEN");
        }
        String name = credentials == null ? null : (String) credentials.get("name");
        String password = credentials == null ? null : (String) credentials.get("password");
        if (isBlank(name) || isBlank(password)) {
            return refusal("EMPTY_CREDENTIALS");
        }
        Map<String, Object> user = r.store().userByLogin(name);
        if (user == null) {
            return refusal("USER_NOT_FOUND");
        }
        if (!password.equals(user.get("password"))) {
            return refusal("INVALID_PWD");
        }
        if (Boolean.TRUE.equals(user.get("risk_check"))) {
            String id = UUID.randomUUID().toString();
            transactions.put(id, user);
            return new Reply(406, obj("authentication_transaction", obj("id", id,
                    "validation_url", r.baseUrl() + "/authentication_transactions/" + id + "/validation")));
        }
        return session(r, user);
    }

    private static Object session(Request r, Map<String, Object> user) {
        String token = r.store().issueToken(user);
        return obj("access_token", token, "device_profile_id", deviceProfileId(),
                "scopes", Arrays.asList("read", "write", "offline_access"),
                "access_token_envelopes", envelopes(r.store(), token),
                "authenticated_user", obj("id", String.valueOf(user.get("id")), "site_id", user.get("site_id"),
                        "nickname", user.get("nickname"), "first_name", user.get("first_name"),
                        "last_name", user.get("last_name"), "email", user.get("email")));
    }

    private static Reply refusal(String cause) {
        return new Reply(400, obj("credentials_validation_result", cause, "message", "invalid credentials: " + cause));
    }

    /** Envelopes of the token given. */
    private static Object ssoTokens(Request r) {
        r.user();
        return obj("access_token_envelopes", envelopes(r.store(), r.token()));
    }

    private static List<Map<String, Object>> envelopes(ApiStubStore store, String token) {
        List<Map<String, Object>> envelopes = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> application : store.ssoApplications()) {
            Map<String, Object> envelope = new LinkedHashMap<String, Object>(application);
            envelope.put("access_token", token);
            envelopes.add(envelope);
        }
        return envelopes;
    }

    private static String deviceProfileId() {
        return UUID.randomUUID().toString();
    }

    /** {"token": {client_secret, client_id, grant_type: client_credentials}} gives {"token": {access_token}}. */
    private static Object applicationToken(Request r) {
        Map<String, Object> token = (Map<String, Object>) r.json(Map.class).get("token");
        if (token == null || !"client_credentials".equals(token.get("grant_type"))
                || isBlank((String) token.get("client_id")) || isBlank((String) token.get("client_secret"))) {
            throw new ApiError(400, "invalid_client", "client credentials required");
        }
        return obj("token", obj("access_token", r.store().issueAppToken()));
    }

    /** Registers a user with an application token; validation errors name a cause per field. */
    private static Object registerUser(Request r) {
        if (!r.store().isAppToken(r.token())) {
            throw new ApiError(401, "unauthorized", "invalid application token");
        }
        Map<String, Object> body = r.json(Map.class);
        Map<String, String> causes = new LinkedHashMap<String, String>();
        for (String field : new String[] {"first_name", "last_name"}) {
            String value = (String) body.get(field);
            if (isBlank(value) || value.matches(".*\\d.*")) {
                causes.put(field, isBlank(value) ? "required" : "invalid.format");
            }
        }
        String email = (String) body.get("email");
        if (isBlank(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            causes.put("email", isBlank(email) ? "required" : "email.syntax");
        } else if (r.store().userByLogin(email) != null) {
            causes.put("email", "is.already.used.meli");
        }
        String password = (String) body.get("password");
        if (isBlank(password) || password.matches("\\d+")) {
            causes.put("password", isBlank(password) ? "required" : "has.numbers.only");
        }
        if (r.store().site((String) body.get("site_id")) == null) {
            causes.put("site_id", "required");
        }
        if (!causes.isEmpty()) {
            throw AccountRoutes.validation(causes);
        }
        Map<String, Object> user = r.store().addUser(obj("password", password, "email", email,
                "first_name", body.get("first_name"), "last_name", body.get("last_name"), "site_id", body.get("site_id"),
                "identification", body.get("identification"), "phone", body.get("phone")));
        String letters = Normalizer.normalize(user.get("first_name") + "" + user.get("last_name"), Normalizer.Form.NFD)
                .toUpperCase().replaceAll("[^A-Z]", "");
        user.put("nickname", letters.substring(0, Math.min(10, letters.length())) + user.get("id"));
        return new Reply(201, AccountRoutes.userView(r.store(), user));
    }

    static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
