package com.rensalor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the app's backend data: the server replacement's in-memory store, seeded from
 * stubs/server-data.json. Users, tokens and all that a user changes live here until the server
 * stops. Nothing here makes a user premium.
 */
final class Store {

    static final String ANONYMOUS_TOKEN = "$AnonymousToken";

    /** A refused request: the HTTP status and the message (English and Arabic) sent back. */
    static final class Refusal extends RuntimeException {
        final int status;
        final String arabic;

        Refusal(int status, String english, String arabic) {
            super(english);
            this.status = status;
            this.arabic = arabic;
        }
    }

    static final class User {
        final String id;
        String name, email, password, facebookToken, image, fcmToken, appsFlyerId, advertisingId;
        final Set<String> goals = new LinkedHashSet<>(), feelings = new LinkedHashSet<>(), favorites = new LinkedHashSet<>();
        final LinkedList<String> downloads = new LinkedList<>();
        final Map<String, Integer> ratings = new HashMap<>();
        int notificationStatus = 1;

        User(String id, String name, String email) {
            this.id = id;
            this.name = name;
            this.email = email;
        }
    }

    final JsonObject data;
    final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    final Map<String, JsonObject> categories = new LinkedHashMap<>();
    final Map<String, JsonObject> subCategories = new LinkedHashMap<>();
    final Map<String, User> usersByEmail = new HashMap<>();
    final Map<String, User> usersByFacebook = new HashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, User> guests = new HashMap<>();
    final Map<String, User> resetCodes = new HashMap<>();
    final Map<String, String> contracts = new HashMap<>();
    final Map<String, String> deviceFcmTokens = new HashMap<>();
    final List<JsonObject> tracks = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int lastId;

    Store(JsonObject seed, String base) {
        data = (JsonObject) absolute(seed, base);
        JsonObject media = data.getAsJsonObject("media");
        JsonObject defaults = data.getAsJsonObject("sessionDefaults");
        for (JsonElement category : data.getAsJsonArray("categories")) {
            categories.put(str(category, "id"), category.getAsJsonObject());
            for (JsonElement sub : category.getAsJsonObject().getAsJsonArray("sub_categories")) {
                subCategories.put(str(sub, "id"), sub.getAsJsonObject());
            }
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement session : data.getAsJsonArray("sessions")) {
            all.add(session.getAsJsonObject());
        }
        for (JsonElement generated : data.getAsJsonArray("generated")) {
            JsonObject template = generated.getAsJsonObject();
            int count = template.get("count").getAsInt(), first = template.get("firstId").getAsInt();
            JsonArray target = subCategories.get(str(template, "subCategory")).getAsJsonArray("sessions");
            for (int i = 0; i < count; i++) {
                JsonObject session = new JsonObject();
                session.addProperty("id", String.valueOf(first + i));
                session.addProperty("free", i < template.get("freeCount").getAsInt() ? 1 : 0);
                JsonObject title = new JsonObject();
                for (Map.Entry<String, JsonElement> text : template.getAsJsonObject("title").entrySet()) {
                    title.addProperty(text.getKey(), text.getValue().getAsString().replace("%d", String.valueOf(i + 1)));
                }
                session.add("title", title);
                all.add(session);
                target.add(String.valueOf(first + i));
            }
        }
        for (JsonObject session : all) {
            JsonObject kind = media.getAsJsonObject(session.get("free").getAsInt() == 1 ? "free" : "paid");
            for (Map.Entry<String, JsonElement> entry : defaults.entrySet()) {
                if (!session.has(entry.getKey())) session.add(entry.getKey(), entry.getValue());
            }
            session.add("duration", kind.get("duration"));
            session.add("audio", kind.get("audio"));
            session.add("audioSource", kind.get("audio"));
            session.add("image", media.get("image"));
            session.add("thumbnail", media.get("thumbnail"));
            // A link to the app's deep-link host, which opens the session in the app.
            session.addProperty("share_link", "https://www.sampleapp.example/play_session?id=" + str(session, "id"));
            sessions.put(str(session, "id"), session);
        }
    }

    /** Seed paths starting with /media/ become URLs of this server. */
    private static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) copy.add(entry.getKey(), absolute(entry.getValue(), base));
            return copy;
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) copy.add(absolute(item, base));
            return copy;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/media/")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    /** Copies e with every {en, ar} text replaced by the one for lang (English when missing). */
    static JsonElement localize(JsonElement e, String lang) {
        if (e.isJsonObject()) {
            JsonObject object = e.getAsJsonObject();
            if (object.has("en") && object.size() <= 2 && (object.size() == 1 || object.has("ar"))) {
                return object.has(lang) ? object.get(lang) : object.get("en");
            }
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) copy.add(entry.getKey(), localize(entry.getValue(), lang));
            return copy;
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) copy.add(localize(item, lang));
            return copy;
        }
        return e;
    }

    static String str(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static Refusal refuse(int status, String english, String arabic) {
        return new Refusal(status, english, arabic);
    }

    // region users and tokens

    /** The user of a request: null when there is no token or it is unknown (after a logout). */
    User user(String token, String deviceId, boolean guestWithoutToken) {
        if (ANONYMOUS_TOKEN.equals(token) || (token == null && guestWithoutToken)) {
            String key = deviceId == null ? "" : deviceId;
            User guest = guests.get(key);
            if (guest == null) {
                guest = new User("guest-" + (++lastId), "", "");
                guests.put(key, guest);
            }
            return guest;
        }
        return token == null ? null : tokens.get(token);
    }

    static User need(User user) {
        if (user == null) throw refuse(401, "Please log in first.", "يرجى تسجيل الدخول أولاً.");
        return user;
    }

    JsonObject register(String name, String email, String password) {
        if (name == null || name.trim().isEmpty()) throw refuse(400, "Please enter your name.", "يرجى إدخال اسمك.");
        checkEmail(email);
        checkPassword(password);
        if (usersByEmail.containsKey(email.trim().toLowerCase())) {
            throw refuse(409, "An account with this email already exists.", "يوجد حساب بهذا البريد الإلكتروني.");
        }
        User user = new User(String.valueOf(++lastId), name.trim(), email.trim());
        user.password = password;
        usersByEmail.put(user.email.toLowerCase(), user);
        return membership(user);
    }

    JsonObject login(String email, String password) {
        User user = email == null ? null : usersByEmail.get(email.trim().toLowerCase());
        if (user == null) throw refuse(404, "No account uses this email.", "لا يوجد حساب بهذا البريد الإلكتروني.");
        if (!user.password.equals(password)) throw refuse(401, "The password is wrong.", "كلمة المرور غير صحيحة.");
        return membership(user);
    }

    /** The Facebook stand-in's token is the Facebook identity: the same token finds the same user. */
    JsonObject facebookLogin(String facebookToken) {
        if (facebookToken == null || facebookToken.isEmpty()) throw refuse(400, "Facebook login failed.", "فشل تسجيل الدخول عبر فيسبوك.");
        User user = usersByFacebook.get(facebookToken);
        if (user == null) {
            user = new User(String.valueOf(++lastId), "Facebook user", "");
            user.facebookToken = facebookToken;
            usersByFacebook.put(facebookToken, user);
        }
        return membership(user);
    }

    private JsonObject membership(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JsonObject membership = new JsonObject();
        membership.addProperty("token", token);
        membership.add("user_info", info(user));
        membership.add("goals", goals(user).get("goals"));
        return membership;
    }

    /** Makes a new reset code for the user of that email; the reset later names both. */
    String forgotPassword(String email) {
        checkEmail(email);
        User user = usersByEmail.get(email.trim().toLowerCase());
        if (user == null) throw refuse(404, "No account uses this email.", "لا يوجد حساب بهذا البريد الإلكتروني.");
        resetCodes.values().remove(user);
        String code;
        do {
            code = String.format("%06d", random.nextInt(1000000));
        } while (resetCodes.containsKey(code));
        resetCodes.put(code, user);
        return code;
    }

    void resetPassword(String email, String code, String password) {
        User user = code == null ? null : resetCodes.get(code.trim());
        if (user == null || email == null || user != usersByEmail.get(email.trim().toLowerCase())) throw refuse(400, "The code is wrong or has expired.", "الرمز غير صحيح أو منتهي الصلاحية.");
        checkPassword(password);
        resetCodes.remove(code.trim());
        user.password = password;
    }

    void changePassword(User user, String old, String password, String confirm) {
        if (user.password == null || !user.password.equals(old)) {
            throw refuse(400, "The old password is wrong.", "كلمة المرور القديمة غير صحيحة.");
        }
        checkPassword(password);
        if (confirm != null && !confirm.equals(password)) throw refuse(400, "The passwords don't match.", "كلمتا المرور غير متطابقتين.");
        user.password = password;
    }

    void logout(String token) {
        tokens.remove(token);
    }

    JsonObject info(User user) {
        JsonObject info = new JsonObject();
        info.addProperty("id", user.id);
        info.addProperty("name", user.name);
        info.addProperty("email", user.email);
        info.addProperty("image", user.image);
        info.add("premium", null);
        return info;
    }

    JsonObject updateName(User user, String name) {
        if (name == null || name.trim().isEmpty()) throw refuse(400, "Please enter your name.", "يرجى إدخال اسمك.");
        user.name = name.trim();
        return info(user);
    }

    private static void checkEmail(String email) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw refuse(400, "Please enter a valid email.", "يرجى إدخال بريد إلكتروني صحيح.");
        }
    }

    private static void checkPassword(String password) {
        if (password == null || password.length() < 6) {
            throw refuse(400, "The password must have at least 6 characters.", "يجب أن تتكون كلمة المرور من 6 أحرف على الأقل.");
        }
    }

    // endregion

    // region goals and feelings

    JsonObject goals(User user) {
        JsonArray goals = new JsonArray();
        for (JsonElement goal : data.getAsJsonArray("goals")) {
            JsonObject copy = goal.getAsJsonObject().deepCopy();
            copy.addProperty("selected", user != null && user.goals.contains(str(goal, "id")) ? 1 : 0);
            goals.add(copy);
        }
        JsonObject result = new JsonObject();
        result.add("goals", goals);
        return result;
    }

    void selectGoals(User user, List<String> ids) {
        user.goals.clear();
        user.goals.addAll(known(ids, "goals"));
    }

    JsonArray feelings(User user) {
        JsonArray feelings = new JsonArray();
        for (JsonElement feeling : data.getAsJsonArray("feelings")) {
            JsonObject copy = new JsonObject();
            copy.addProperty("id", str(feeling, "id"));
            copy.add("title", feeling.getAsJsonObject().get("title"));
            copy.addProperty("selected", user != null && user.feelings.contains(str(feeling, "id")) ? 1 : 0);
            feelings.add(copy);
        }
        return feelings;
    }

    void selectFeelings(User user, List<String> ids) {
        user.feelings.clear();
        user.feelings.addAll(known(ids, "feelings"));
    }

    /** The user's selected feelings (the app titles its row with them) and their sessions. */
    JsonObject feelingSessions(User user) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement feeling : data.getAsJsonArray("feelings")) {
            if (user != null && user.feelings.contains(str(feeling, "id"))) {
                for (JsonElement id : feeling.getAsJsonObject().getAsJsonArray("sessions")) ids.add(id.getAsString());
            }
        }
        JsonArray selected = new JsonArray();
        for (JsonElement feeling : feelings(user)) {
            if (feeling.getAsJsonObject().get("selected").getAsInt() == 1) selected.add(feeling);
        }
        JsonObject result = new JsonObject();
        result.add("feelings", selected);
        result.add("items", sessions(ids, user));
        return result;
    }

    private List<String> known(List<String> ids, String list) {
        Set<String> all = new LinkedHashSet<>();
        for (JsonElement item : data.getAsJsonArray(list)) all.add(str(item, "id"));
        for (String id : ids) {
            if (!all.contains(id)) throw refuse(400, "Unknown item: " + id, "عنصر غير معروف: " + id);
        }
        return ids;
    }

    // endregion

    // region sessions

    JsonObject session(String id, User user) {
        JsonObject session = sessions.get(id);
        if (session == null) throw refuse(404, "This session doesn't exist.", "هذه الجلسة غير موجودة.");
        session = session.deepCopy();
        session.addProperty("favorite", user != null && user.favorites.contains(id) ? 1 : 0);
        return session;
    }

    JsonArray sessions(Iterable<?> ids, User user) {
        JsonArray result = new JsonArray();
        for (Object id : ids) result.add(session(id instanceof JsonElement ? ((JsonElement) id).getAsString() : (String) id, user));
        return result;
    }

    private JsonArray page(List<?> ids, int limit, int page, User user) {
        if (limit <= 0) limit = 20;
        if (page < 1) page = 1;
        int from = Math.min(ids.size(), (page - 1) * limit);
        return sessions(ids.subList(from, Math.min(ids.size(), from + limit)), user);
    }

    private static List<JsonElement> list(JsonArray array) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e);
        return list;
    }

    /** A category id gives the category with a page of each sub-category; a sub-category id gives that page. */
    JsonObject sessionsList(String id, int limit, int page, User user) {
        JsonObject category = categories.get(id);
        if (category != null) {
            JsonObject result = new JsonObject();
            result.addProperty("id", id);
            result.add("title", category.get("title"));
            JsonArray subs = new JsonArray();
            for (JsonElement sub : category.getAsJsonArray("sub_categories")) subs.add(sessionsList(str(sub, "id"), limit, page, user));
            result.add("sub_categories", subs);
            return result;
        }
        JsonObject sub = subCategories.get(id);
        if (sub == null) throw refuse(404, "This category doesn't exist.", "هذه الفئة غير موجودة.");
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        result.add("title", sub.get("title"));
        result.add("sessions", page(list(sub.getAsJsonArray("sessions")), limit, page, user));
        return result;
    }

    JsonObject home(User user) {
        JsonArray sections = new JsonArray();
        for (JsonElement section : data.getAsJsonArray("sections")) {
            JsonObject copy = section.getAsJsonObject().deepCopy();
            copy.add("sessions", sessions(section.getAsJsonObject().getAsJsonArray("sessions"), user));
            sections.add(copy);
        }
        JsonObject result = new JsonObject();
        result.add("sections", sections);
        return result;
    }

    JsonObject sectionSessions(String id, User user) {
        for (JsonElement section : data.getAsJsonArray("sections")) {
            if (id.equals(str(section, "id"))) {
                JsonObject result = new JsonObject();
                result.add("items", sessions(section.getAsJsonObject().getAsJsonArray("sessions"), user));
                return result;
            }
        }
        throw refuse(404, "This section doesn't exist.", "هذا القسم غير موجود.");
    }

    void favorite(User user, List<String> ids, boolean add) {
        for (String id : ids) session(id, user);
        if (add) user.favorites.addAll(ids);
        else user.favorites.removeAll(ids);
    }

    void download(User user, String id, boolean add) {
        session(id, user);
        user.downloads.remove(id);
        if (add) user.downloads.addFirst(id);
    }

    JsonObject downloads(User user, int limit, int page) {
        JsonObject result = new JsonObject();
        result.add("sessions", page(user.downloads, limit, page, user));
        return result;
    }

    void rate(User user, String id, Integer rate) {
        session(id, user);
        if (rate == null || rate < 1 || rate > 5) throw refuse(400, "A rating goes from 1 to 5.", "التقييم من 1 إلى 5.");
        user.ratings.put(id, rate);
    }

    void track(User user, String id, double duration) {
        session(id, user);
        JsonObject record = new JsonObject();
        record.addProperty("user", user == null ? null : user.id);
        record.addProperty("sessionId", id);
        record.addProperty("duration", duration);
        record.addProperty("time", System.currentTimeMillis());
        tracks.add(record);
    }

    // endregion

    // region subscriptions

    JsonObject subscriptionTypes() {
        JsonObject types = data.getAsJsonObject("subscriptionTypes");
        JsonObject holder = new JsonObject();
        for (String list : new String[]{"mostPopular", "all"}) {
            JsonObject source = types.getAsJsonObject(list);
            JsonArray items = new JsonArray();
            for (JsonElement key : source.getAsJsonArray("items")) items.add(types.getAsJsonObject("items").get(key.getAsString()));
            JsonObject copy = new JsonObject();
            copy.add("title", source.get("title"));
            copy.add("items", items);
            holder.add(list, copy);
        }
        JsonObject result = new JsonObject();
        result.add("items", holder);
        result.addProperty("status", true);
        return result;
    }

    /** The operator whose code is the SIM's (MCC+MNC), and its country, are marked default. */
    JsonObject tpayTypes(String simOperator) {
        JsonArray countries = new JsonArray();
        for (JsonElement country : data.getAsJsonArray("tpay")) {
            JsonObject copy = country.getAsJsonObject().deepCopy();
            boolean countryDefault = false;
            for (JsonElement operator : copy.getAsJsonArray("operators")) {
                boolean match = str(operator, "operator_code").equals(simOperator);
                operator.getAsJsonObject().addProperty("is_default", match);
                countryDefault |= match;
            }
            copy.addProperty("is_default", countryDefault);
            countries.add(copy);
        }
        JsonObject result = new JsonObject();
        result.add("items", countries);
        result.addProperty("status", true);
        return result;
    }

    JsonObject tpaySubscribe(User user, String planId, String mobile) {
        boolean known = false;
        for (JsonElement country : data.getAsJsonArray("tpay")) {
            for (JsonElement operator : country.getAsJsonObject().getAsJsonArray("operators")) {
                for (JsonElement plan : operator.getAsJsonObject().getAsJsonArray("subscriptionTypes")) known |= str(plan, "id").equals(planId);
            }
        }
        if (!known) throw refuse(404, "This plan doesn't exist.", "هذه الخطة غير موجودة.");
        if (mobile == null || !mobile.trim().matches("\\+?[0-9]{6,15}")) {
            throw refuse(400, "Please enter a valid phone number.", "يرجى إدخال رقم هاتف صحيح.");
        }
        String contract = String.valueOf(100000 + random.nextInt(900000));
        contracts.put(contract, user.id);
        JsonObject item = new JsonObject();
        item.addProperty("subscriptionContractId", contract);
        JsonObject result = new JsonObject();
        result.add("item", item);
        result.addProperty("status", true);
        return result;
    }

    void checkContract(User user, String contract) {
        if (contract == null || !user.id.equals(contracts.get(contract))) {
            throw refuse(404, "This subscription request doesn't exist.", "طلب الاشتراك هذا غير موجود.");
        }
    }

    // endregion
}
