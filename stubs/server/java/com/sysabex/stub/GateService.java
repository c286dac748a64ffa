// Stand-in for the sign-in gateway (see StubServer): a few users with passwords from stub/gate.json, gateway sessions
// kept in the DGSession cookie, and the clientSecrets and login tokens it issues.
package com.sysabex.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Answers HTTP calls by tying each request to a session in the sessions map, creating a fresh
 * session and cookie when the request's cookie names none that is known. The captcha path draws a
 * new four-digit code into a PNG using the bit glyphs, and the WebView paths return a one-link
 * HTML page. Any other path is routed by its last two segments to answer, which returns a
 * resultStatus JSON (code, message, flowType) or null for a 404. Calls must come in order:
 * getLoginType sets the session's user before passwordLogin, and updateMsisdn or registerUserInfo
 * set its number before mcResult. A wrong password blanks the captcha, so the next passwordLogin
 * needs the code from captcha.json. login adds each token to StubServer.loginTokens and, with
 * rememberMe, records a clientSecret that a later authorizeClient accepts for automatic login.
 */
class GateService implements HttpHandler {
    static final ObjectMapper M = new ObjectMapper();
    /** Digits 0-9 as 3x5 pixel glyphs, one row of three bits after another. */
    static final int[] GLYPHS = {075557, 022222, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717};

    /** What a gateway session knows: the user it is about, a number to verify and the captcha asked for. */
    static class Session {
        ObjectNode user;
        String msisdn, captcha;
        ObjectNode pendingUser;
        boolean rememberMe = true;
    }

    final StubServer server;
    final JsonNode seed;
    final Map<String, ObjectNode> users = new ConcurrentHashMap<>();   // msisdn -> user
    final Map<String, ObjectNode> secrets = new ConcurrentHashMap<>();   // issued clientSecret -> user
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Random random = new Random();

    GateService(StubServer server) {
        this.server = server;
        try {
            seed = M.readTree(GateService.class.getResource("/stub/gate.json"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        seed.get("users").forEach(u -> users.put(u.get("msisdn").asText(), (ObjectNode) u.deepCopy()));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(); 
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        String id = cookies == null ? null : cookies.replaceAll(".*DGSession=([^;]*).*", "$1");
        if (id == null || !cookies.contains("DGSession=") || !sessions.containsKey(id)) {
            id = UUID.randomUUID().toString();
            sessions.put(id, new Session());
            exchange.getResponseHeaders().add("Set-Cookie", "DGSession=" + id + "; Path=/");
        }
        Session session = sessions.get(id);
        JsonNode body = "POST".equals(exchange.getRequestMethod()) ? M.readTree(exchange.getRequestBody().readAllBytes()) : M.createObjectNode();
        byte[] reply;
        String type = "application/json";
        if (path.endsWith("/login/captcha.json")) {
            session.captcha = String.valueOf(1000 + random.nextInt(9000));
            reply = captchaImage(session.captcha);
            type = "image/png";
        } else if (path.endsWith("/webLogin") || path.contains("/mc/")) {
            // the pages the app shows in its WebView: one link that ends the step
            reply = ("<html><body><a href=\"" + (path.contains("/mc/") ? "mcBlankRedirect" : "authorizeClientBlankRedirect")
                    + "\">Continue</a></body></html>").getBytes("UTF-8");
            type = "text/html";
        } else {
            ObjectNode answer = answer(path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1)), body, session);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            reply = M.writeValueAsBytes(answer);
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    ObjectNode answer(String call, JsonNode body, Session session) {
        switch (call) {
            case "/config/getContextUrl.json": {
                ObjectNode r = result(0, null, null);
                seed.get("apps").forEach(a -> r.withArray("contextUrlAppIdContextList").addObject().put("appId", a.get("appId").asInt())
                        .put("appName", a.get("appName").asText()).put("contextUrl", server.url("/gate/" + a.get("appName").asText())));
                return r;
            }
            case "/config/getAppConfig.json": {
                ObjectNode r = result(0, null, null);
                r.setAll((ObjectNode) seed.get("appConfig").deepCopy());
                ObjectNode texts = r.putObject("configMap");
                seed.get("texts").fields().forEachRemaining(l -> l.getValue().fields().forEachRemaining(t -> texts.put(l.getKey() + "." + t.getKey(), t.getValue().asText())));
                return r;
            }
            case "/login/authorizeClient.json": {
                if (!seed.get("apps").findValuesAsText("appId").contains(body.path("appId").asText())) {
                    return result(0, "This application cannot log in here.", "EXIT");
                }
                if (!body.path("demoFlow").asText("").isEmpty()) {
                    // a client may ask to be shown one flow: it gets that flow type
                    return result(0, null, body.get("demoFlow").asText()).put("url", server.url("/gate/webLogin"));
                }
                ObjectNode user = secrets.get(body.path("clientSecret").asText());
                if (user != null && !body.path("disableAutoLogin").asBoolean()) {
                    session.user = user;
                    return login(session, "CONTINUE_LOGIN");
                }
                if (body.path("autoLoginOnly").asBoolean()) {
                    return result(0, null, "NONE");
                }
                return result(0, null, "SHOW_LOGIN_PAGE").put("url", server.url("/gate/webLogin"));
            }
            case "/login/authorizeClientResult.json":
                return session.user == null ? result(-100, "Your session has ended; please log in again.", null) : login(session, "CONTINUE_LOGIN");
            case "/login/getLoginType.json": {
                ObjectNode user = find(body.path("msisdn").asText(null), body.path("email").asText(null));
                if (user == null) {
                    return result(0, null, "SHOW_LOGIN_REGISTERREQUIRED");
                }
                session.user = user;
                session.rememberMe = body.path("rememberMe").asBoolean();
                return result(0, null, "SHOW_PASSWORD_LOGIN").put("msisdn", user.get("msisdn").asText()).put("email", user.get("email").asText());
            }
            case "/login/passwordLogin.json": {
                if (session.user == null) {
                    return result(-100, "Your session has ended; please log in again.", null);
                }
                ObjectNode wrongCaptcha = checkCaptcha(session, body.path("captcha").asText(null));
                if (wrongCaptcha != null) {
                    return wrongCaptcha;
                }
                if (!session.user.get("password").asText().equals(body.path("password").asText())) {
                    session.captcha = "";   // from now on a captcha is asked for
                    return result(1, "The password is wrong.", null);
                }
                return login(session, session.user.get("emailVerified").asBoolean() ? "CONTINUE_LOGIN" : "SHOW_DIGITAL_ID_VERIFYEMAIL_WARN");
            }
            case "/user/updateMsisdn.json":
                session.msisdn = body.path("msisdn").asText();
                return result(0, null, "SHOW_MC_LOGIN").put("mcUrl", server.url("/gate/mc/" + session.msisdn));
            case "/register/registerUserInfo.json": {
                String msisdn = body.path("msisdn").asText();
                if (users.containsKey(msisdn) || find(null, body.path("email").asText(null)) != null) {
                    return result(1, "This number or e-mail is already registered.", null);
                }
                session.pendingUser = M.createObjectNode().put("msisdn", msisdn).put("email", body.path("email").asText())
                        .put("password", body.path("password").asText()).put("emailVerified", false);
                session.msisdn = msisdn;
                return result(0, null, "SHOW_MC_LOGIN").put("mcUrl", server.url("/gate/mc/" + msisdn));
            }
            case "/mobileConnect/mcResult.json": {
                // the operator has confirmed the line: a registration is completed, a known line logs in
                boolean registered = session.pendingUser != null;
                if (registered) {
                    users.put(session.msisdn, session.pendingUser);
                    session.pendingUser = null;
                }
                session.user = users.get(session.msisdn);
                if (session.user == null) {
                    return result(0, null, "SHOW_REGISTER_PAGE");
                }
                ObjectNode r = login(session, "CONTINUE_LOGIN");
                ((ObjectNode) r.get("resultStatus")).put("resultMessage", registered ? "Welcome, your account is ready." : null);
                return r;
            }
            case "/password/passwordResetStart.json": {
                ObjectNode user = find(body.path("msisdn").asText(null), body.path("email").asText(null));
                if (user == null) {
                    return result(0, null, "SHOW_FORGOTPASSWORD_REGISTERREQUIRED");
                }
                if (!body.path("email").asText("").isEmpty()) {
                    return result(0, "We sent a link to reset your password to " + user.get("email").asText() + ".", "NONE");
                }
                session.msisdn = user.get("msisdn").asText();
                return result(0, null, "SHOW_MC_VERIFY").put("mcUrl", server.url("/gate/mc/" + session.msisdn));
            }
            case "/mobileConnect/mcVerifyResult.json":
                return result(0, "We sent a new password to your mobile number.", "NONE");
            case "/password/changePassword.json": {
                ObjectNode user = find(body.path("msisdn").asText(null), body.path("email").asText(null));
                if (user == null || !user.get("password").asText().equals(body.path("oldPassword").asText())) {
                    return result(1, "The number, e-mail or current password is wrong.", null);
                }
                user.put("password", body.path("newPassword").asText());
                return result(0, "Your password was changed.", "NONE");
            }
            case "/digitalId/updateRegisteredEmail.json":
                if (session.user == null) {
                    return result(-100, "Your session has ended; please log in again.", null);
                }
                session.user.put("email", body.path("email").asText());
                return result(0, "We sent a verification link to " + body.path("email").asText() + ".", "NONE");
            case "/user/logout.json":
                secrets.remove(body.path("clientSecret").asText());
                return result(0, null, "NONE");
            default:
                return null;
        }
    }

    /** A user by mobile number (the last ten digits) or e-mail. */
    ObjectNode find(String msisdn, String email) {
        String digits = msisdn == null ? "" : msisdn.replaceAll("\\D", "");
        for (ObjectNode user : users.values()) {
            if ((digits.length() >= 10 && user.get("msisdn").asText().equals(digits.substring(digits.length() - 10)))
                    || (email != null && user.get("email").asText().equalsIgnoreCase(email))) {
                return user;
            }
        }
        return null;
    }

    /** Null when no captcha is asked for or the right one is given. */
    ObjectNode checkCaptcha(Session session, String captcha) {
        if (session.captcha == null) {
            return null;
        }
        if (captcha == null || captcha.isEmpty()) {
            return result(0, "Please enter the code in the picture.", null).put("showCaptcha", true);
        }
        if (!session.captcha.equals(captcha)) {
            return result(2, "The code in the picture is wrong.", null);
        }
        session.captcha = null;
        return null;
    }

    /** Logs the session's user in: a new login token, and a clientSecret that remembers this device. */
    ObjectNode login(Session session, String flowType) {
        String token = UUID.randomUUID().toString();
        StubServer.loginTokens.add(token);
        ObjectNode r = result(0, null, flowType).put("loginToken", token).put("msisdn", session.user.get("msisdn").asText())
                .put("email", session.user.get("email").asText()).put("encryptedMsisdn", Integer.toHexString(session.user.get("msisdn").asText().hashCode()));
        if (session.rememberMe) {
            String secret = UUID.randomUUID().toString();
            secrets.put(secret, session.user);
            r.put("clientSecret", secret);
        }
        return r;
    }

    static ObjectNode result(int code, String message, String flowType) {
        ObjectNode r = M.createObjectNode();
        r.putObject("resultStatus").put("resultCode", code).put("resultMessage", message).put("flowType", flowType);
        return r;
    }

    /** The code drawn as a small PNG, black digits on white. */
    static byte[] captchaImage(String code) {
        int scale = 4;
        BufferedImage image = new BufferedImage((code.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int cx = x / scale - 1, cy = y / scale - 1, digit = cx / 4, col = cx % 4;
                boolean on = cx >= 0 && cy >= 0 && cy < 5 && digit < code.length() && col < 3
                        && (GLYPHS[code.charAt(digit) - '0'] >> ((4 - cy) * 3 + (2 - col)) & 1) == 1;
                image.setRGB(x, y, on ? 0x000000 : 0xFFFFFF);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
