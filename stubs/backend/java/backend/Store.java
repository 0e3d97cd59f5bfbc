// Stand-in for the app's own backend, which is not part of this code: the seed catalogue, the state
// kept in memory and the rules of every call NewDoapAPI makes.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

final class Store {

    static final int BUSINESS_PAGE = 5, ORDER_PAGE = 10, FEED_PAGE = 5;
    private static final long CODE_LIFETIME = 10 * 60 * 1000L;
    private static final int CART = 0, PENDING = 2, PICK_UP = 3, ON_DELIVERY = 5;
    /** Calls open without uid and hash; the driver's two lists check their own "token". */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList(
            "login", "register", "registerVerify", "resetPasswordCodeRequest", "resetPasswordRequest",
            "getPickUpOrders", "getDeliveryOrders"));

    /** A rule failed: answered with this code and a readable message. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class User {
        int id, isLocationShare;
        String phone, password, firstname, lastname, email, country, username = "", profileimg = "", deviceToken;
        final Set<Integer> favorites = new LinkedHashSet<>();
        final List<Payment> payments = new ArrayList<>();
        final List<Place> locations = new ArrayList<>();
    }

    private static final class Payment {
        int id, isOn, isCash;
        String cardType, last4;
    }

    private static final class Place {
        long id;
        String address, street, city;
        double latitude, longitude;
    }

    private static final class Pending {
        String code;
        long expires;
        Map<String, String> fields;
    }

    private static final class Order {
        int id, user, business, status = CART, type, placed;
        String notes = "", schedule, end, address, street, city, latitude, longitude;
        final List<Line> lines = new ArrayList<>();
    }

    private static final class Line {
        int id, product, quantity, addonID;
        double cost;
    }

    private static final class Post {
        int id, business, type, fileType, likes, user;
        String link, content, created;
        JsonObject buser;
        final Set<Integer> likers = new HashSet<>();
    }

    private static final class Message {
        int id, user, business, sender;
        String message, created;
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final String files;
    private final PrintStream console;
    private final JsonObject merchant;
    private final Map<Integer, JsonObject> businesses = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> settings = new HashMap<>();
    private final Map<Integer, JsonArray> menus = new HashMap<>();
    private final Map<Integer, JsonObject> products = new HashMap<>();
    private final Map<Integer, Integer> productBusiness = new HashMap<>();
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, Integer> logins = new HashMap<>();
    private final Map<String, Pending> registrations = new HashMap<>(), resets = new HashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 1000;

    /** files is the absolute URL under which file names are served, e.g. http://127.0.0.1:PORT/files/ */
    Store(String files, PrintStream console) {
        this.files = files;
        this.console = console;
        JsonObject seed;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("backend/seed.json is not readable", e);
        }
        resolveFiles(seed);
        merchant = seed.getAsJsonObject("merchant");
        for (JsonElement e : seed.getAsJsonArray("businesses")) {
            JsonObject b = e.getAsJsonObject();
            int id = b.get("id").getAsInt();
            JsonObject set = new JsonObject();
            set.add("isCash", b.remove("isCash"));
            set.add("isCreditCard", b.remove("isCreditCard"));
            settings.put(id, set);
            JsonArray menu = b.remove("menu").getAsJsonArray();
            for (JsonElement c : menu) {
                JsonObject category = new JsonObject();
                category.add("id", c.getAsJsonObject().get("id"));
                category.add("categoryTitle", c.getAsJsonObject().get("title"));
                for (JsonElement p : c.getAsJsonObject().getAsJsonArray("products")) {
                    p.getAsJsonObject().add("category", category);
                    products.put(p.getAsJsonObject().get("id").getAsInt(), p.getAsJsonObject());
                    productBusiness.put(p.getAsJsonObject().get("id").getAsInt(), id);
                }
            }
            menus.put(id, menu);
            businesses.put(id, b);
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            posts.add(gson.fromJson(e, Post.class));
        }
    }

    /** Seed values under logo, cover, pic and link name files beside the seed; they become URLs of this server. */
    private void resolveFiles(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) resolveFiles(x);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                String v = x.getValue().isJsonPrimitive() ? x.getValue().getAsString() : "";
                if (Arrays.asList("logo", "cover", "pic", "link").contains(x.getKey()) && !v.isEmpty() && !v.contains("://")) {
                    x.setValue(new JsonPrimitive(files + v));
                } else {
                    resolveFiles(x.getValue());
                }
            }
        }
    }

    /** Bytes of an uploaded or seed file, or null. */
    byte[] file(String name) {
        if (uploads.containsKey(name)) return uploads.get(name);
        if (!name.matches("[A-Za-z0-9_-]+\\.(png|jpg|pdf)")) return null;
        try (InputStream in = Store.class.getResourceAsStream(name)) {
            return in == null ? null : BackendServer.bytes(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Answers one call; null when there is no such call. */
    JsonObject call(String method, Map<String, String> p) {
        JsonObject out = new JsonObject();
        out.addProperty("responseCode", 200);
        out.addProperty("responseMessage", "Success");
        try {
            User u = user(p);
            boolean guestList = "1".equals(p.get("loginSkipped")) && method.endsWith("Businesses");
            if (u == null && !PUBLIC.contains(method) && !guestList) throw new Fail(10, "Session expired, please log in again");
            switch (method) {
                case "login": login(p, out); break;
                case "clientDeviceAdd": u.deviceToken = text(p, "token"); break;
                case "register": register(p); break;
                case "registerVerify": registerVerify(p); break;
                case "resetPasswordCodeRequest": resetCode(p); break;
                case "resetPasswordRequest": resetPassword(p); break;
                case "getMerchant": merchant(p, "postid"); out.add("categories", merchant.get("categories")); break;
                case "getMerchantBusinesses": businessList(p, u, false, out); break;
                case "getFavoriteBusinesses": businessList(p, u, true, out); break;
                case "favoriteAdd": favorite(p, u, out); break;
                case "getMenuItems": out.add("categories", menus.get(business(p, "postid"))); break;
                case "getBusinessSettings": for (Map.Entry<String, JsonElement> e : settings.get(business(p, "postid")).entrySet()) out.add(e.getKey(), e.getValue()); break;
                case "getBusinessInfo": out.add("locations", businessInfo(business(p, "postid"))); break;
                case "createOrder": createOrder(p, u, out); break;
                case "productAdd": productAdd(p, u); break;
                case "deleteProduct": deleteProduct(p, u); break;
                case "getSingleOrder": singleOrder(order(p, u, "postid"), u, out); break;
                case "finalizeOrder": finalizeOrder(p, u); break;
                case "getOrders": orders(p, u, out); break;
                case "getPickUpOrders": driverOrders(p, PICK_UP, out); break;
                case "getDeliveryOrders": driverOrders(p, ON_DELIVERY, out); break;
                case "orderStatusUpdate": statusUpdate(p, u); break;
                case "getOrderTime": out.addProperty("time", orderTime(order(p, u, "postid"))); break;
                case "getPayments": out.add("payments", gson.toJsonTree(u.payments)); break;
                case "setActivePayment": setActivePayment(p, u); break;
                case "getLocations": out.add("locations", gson.toJsonTree(u.locations)); break;
                case "getMyFeed": feed(p, u, out); break;
                case "addFeedLike": like(p, u, out); break;
                case "addFeedItem": addPost(p, u); break;
                case "getCustomer": out.addProperty("username", u.username); break;
                case "clientInviteCodeUpdate": username(p, u); break;
                case "getCustomerSettings": out.addProperty("isLocationShare", u.isLocationShare); break;
                case "updateCustomerSettings": locationShare(p, u); break;
                case "clientImageUpdate": u.profileimg = upload(text(p, "pic")); out.addProperty("pic", u.profileimg); break;
                case "changePassword": changePassword(p, u); break;
                case "addMessage": addMessage(p, u); break;
                case "getMessageFeed": out.add("messages", thread(p, u)); break;
                case "getBusinessMessages": out.add("messages", lastMessages(p, u)); break;
                default: return null;
            }
            return out;
        } catch (Fail f) {
            JsonObject error = new JsonObject();
            error.addProperty("responseCode", f.code);
            error.addProperty("responseMessage", f.getMessage());
            return error;
        }
    }

    private User user(Map<String, String> p) {
        Integer id = logins.get(p.get("hash"));
        return id != null && String.valueOf(id).equals(p.get("uid")) ? users.get(id) : null;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private void login(Map<String, String> p, JsonObject out) {
        User u = byPhone(text(p, "phone"));
        if (u == null || !u.password.equals(text(p, "password"))) throw new Fail(400, "Wrong phone number or password");
        String hash = UUID.randomUUID().toString().replace("-", "");
        logins.put(hash, u.id);
        out.addProperty("uid", String.valueOf(u.id));
        out.addProperty("hash", hash);
        out.addProperty("firstname", u.firstname);
        out.addProperty("lastname", u.lastname);
        out.addProperty("profileimg", u.profileimg);
        out.addProperty("phone", u.phone);
        out.addProperty("email", u.email);
        JsonObject client = new JsonObject();
        client.addProperty("username", u.username);
        out.add("client", client);
    }

    /** Keeps a code for the phone and sends it by "SMS": one line on the console. */
    private void sendCode(Map<String, Pending> pending, String phone, Map<String, String> fields) {
        Pending c = new Pending();
        c.code = String.valueOf(1000 + random.nextInt(9000));
        c.expires = System.currentTimeMillis() + CODE_LIFETIME;
        c.fields = fields;
        pending.put(phone, c);
        console.println("SMS to " + phone + ": code " + c.code);
        console.flush();
    }

    private Pending checkCode(Map<String, Pending> pending, Map<String, String> p) {
        Pending c = pending.get(text(p, "phone"));
        if (c == null) throw new Fail(404, "No code was requested for this phone number");
        if (c.expires < System.currentTimeMillis()) {
            pending.remove(text(p, "phone"));
            throw new Fail(400, "The code has expired, please request a new one");
        }
        if (!c.code.equals(text(p, "code"))) throw new Fail(400, "Wrong verification code");
        pending.remove(text(p, "phone"));
        return c;
    }

    private void register(Map<String, String> p) {
        Map<String, String> f = new HashMap<>();
        for (String key : new String[]{"phone", "password", "firstname", "lastname"}) f.put(key, text(p, key));
        f.put("email", p.containsKey("email") ? p.get("email").trim() : "");
        f.put("country", p.containsKey("country") ? p.get("country").trim() : "");
        if (byPhone(f.get("phone")) != null) throw new Fail(400, "This phone number is already registered");
        sendCode(registrations, f.get("phone"), f);
    }

    private void registerVerify(Map<String, String> p) {
        if (byPhone(text(p, "phone")) != null) throw new Fail(400, "This phone number is already registered");
        Map<String, String> f = checkCode(registrations, p).fields;
        User u = new User();
        u.id = nextId++;
        u.phone = f.get("phone");
        u.password = f.get("password");
        u.firstname = f.get("firstname");
        u.lastname = f.get("lastname");
        u.email = f.get("email");
        u.country = f.get("country");
        u.payments.add(payment(1, 1, "Cash", ""));
        u.payments.add(payment(0, 0, "Visa", "4242"));
        users.put(u.id, u);
    }

    private Payment payment(int isOn, int isCash, String cardType, String last4) {
        Payment m = new Payment();
        m.id = nextId++;
        m.isOn = isOn;
        m.isCash = isCash;
        m.cardType = cardType;
        m.last4 = last4;
        return m;
    }

    private void resetCode(Map<String, String> p) {
        if (byPhone(text(p, "phone")) == null) throw new Fail(404, "No account with this phone number");
        sendCode(resets, text(p, "phone"), null);
    }

    private void resetPassword(Map<String, String> p) {
        String password = text(p, "password");
        checkCode(resets, p);
        byPhone(text(p, "phone")).password = password;
    }

    private void changePassword(Map<String, String> p, User u) {
        if (!u.password.equals(text(p, "password"))) throw new Fail(400, "The current password is not correct");
        u.password = text(p, "newpassword");
    }

    private void setActivePayment(Map<String, String> p, User u) {
        int id = number(p, "postid");
        Payment chosen = null;
        for (Payment m : u.payments) if (m.id == id) chosen = m;
        if (chosen == null) throw new Fail(404, "Unknown payment method");
        for (Payment m : u.payments) m.isOn = m == chosen ? 1 : 0;
    }

    private void username(Map<String, String> p, User u) {
        String name = text(p, "code");
        for (User other : users.values()) {
            if (other != u && other.username.equalsIgnoreCase(name)) throw new Fail(400, "This username is already taken");
        }
        u.username = name;
    }

    private void locationShare(Map<String, String> p, User u) {
        String v = text(p, "isLocation");
        if (!v.equals("1") && !v.equals("0")) throw new Fail(400, "isLocation must be 1 or 0");
        u.isLocationShare = Integer.parseInt(v);
    }

    private void merchant(Map<String, String> p, String key) {
        if (number(p, key) != merchant.get("id").getAsInt()) throw new Fail(404, "Unknown merchant");
    }

    private int business(Map<String, String> p, String key) {
        int id = number(p, key);
        if (!businesses.containsKey(id)) throw new Fail(404, "Unknown business");
        return id;
    }

    private JsonObject businessJson(int id, User u) {
        JsonObject b = businesses.get(id).deepCopy();
        b.addProperty("isFavorite", u != null && u.favorites.contains(id) ? 1 : 0);
        return b;
    }

    private void businessList(Map<String, String> p, User u, boolean favoritesOnly, JsonObject out) {
        merchant(p, "postid");
        String search = p.containsKey("search") ? p.get("search").trim().toLowerCase(Locale.ROOT) : "";
        String category = p.containsKey("category") ? p.get("category").trim() : "";
        List<JsonObject> found = new ArrayList<>();
        for (int id : businesses.keySet()) {
            JsonObject b = businesses.get(id);
            String where = (b.get("name").getAsString() + "\n" + b.get("address").getAsString() + "\n" + b.get("city").getAsString()).toLowerCase(Locale.ROOT);
            if (favoritesOnly && (u == null || !u.favorites.contains(id))) continue;
            if (!where.contains(search)) continue;
            if (!category.isEmpty() && !category.equalsIgnoreCase(b.get("category").getAsString())) continue;
            found.add(businessJson(id, u));
        }
        out.add("businesses", gson.toJsonTree("1".equals(p.get("isPage")) ? page(found, number(p, "page"), BUSINESS_PAGE) : found));
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        if (page < 1) throw new Fail(400, "Pages start at 1");
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private void favorite(Map<String, String> p, User u, JsonObject out) {
        int id = business(p, "business");
        boolean added = u.favorites.add(id);
        if (!added) u.favorites.remove(id);
        out.addProperty("responseMessage", added ? "Added to favourites" : "Removed from favourites");
    }

    private JsonArray businessInfo(int id) {
        JsonObject b = businesses.get(id), l = new JsonObject();
        for (String key : new String[]{"latitude", "longitude", "name", "address", "street", "city", "state", "zip", "phone"}) l.add(key, b.get(key));
        l.add("pic", b.get("logo"));
        JsonArray a = new JsonArray();
        a.add(l);
        return a;
    }

    private Order order(Map<String, String> p, User u, String key) {
        Order o = orders.get(number(p, key));
        if (o == null || o.user != u.id) throw new Fail(404, "Unknown order");
        return o;
    }

    private Order cart(Map<String, String> p, User u, String key) {
        Order o = order(p, u, key);
        if (o.status != CART) throw new Fail(400, "This order has already been placed");
        return o;
    }

    private void createOrder(Map<String, String> p, User u, JsonObject out) {
        Order o = new Order();
        o.id = nextId++;
        o.user = u.id;
        o.business = business(p, "business");
        orders.put(o.id, o);
        out.addProperty("postid", o.id);
    }

    /** Unit price after the product's deal: type 1 takes value percent off, type 2 is a fixed price of value. */
    private static double unitPrice(JsonObject product) {
        double price = product.get("price").getAsDouble();
        JsonObject deal = product.getAsJsonObject("deal");
        if (product.get("dealID").getAsString().length() > 1 && deal != null) {
            double value = deal.get("value").getAsDouble();
            if (deal.get("type").getAsInt() == 1) price -= price * value / 100.0;
            else if (deal.get("type").getAsInt() == 2) price = value;
        }
        return Math.round(price * 100) / 100.0;
    }

    private void productAdd(Map<String, String> p, User u) {
        Order o = cart(p, u, "orderid");
        int productId = number(p, "postid"), quantity = number(p, "quantity");
        if (!products.containsKey(productId)) throw new Fail(404, "Unknown product");
        if (productBusiness.get(productId) != o.business) throw new Fail(400, "This product is not offered by the business of this order");
        Line line = null;
        for (Line l : o.lines) if (l.product == productId) line = l;
        if (quantity <= 0) {
            o.lines.remove(line);
            return;
        }
        if (line == null) {
            line = new Line();
            line.id = nextId++;
            line.product = productId;
            o.lines.add(line);
        }
        String addon = p.get("addon");
        line.addonID = addon != null && addon.matches("\\d+") ? Integer.parseInt(addon) : line.addonID;
        line.quantity = quantity;
        line.cost = Math.round(unitPrice(products.get(productId)) * quantity * 100) / 100.0;
    }

    private void deleteProduct(Map<String, String> p, User u) {
        int id = number(p, "postid");
        for (Order o : orders.values()) {
            for (Line l : o.lines) {
                if (l.id == id && o.user == u.id) {
                    if (o.status != CART) throw new Fail(400, "This order has already been placed");
                    o.lines.remove(l);
                    return;
                }
            }
        }
        throw new Fail(404, "Unknown cart item");
    }

    private String currency(Order o) {
        return o.lines.isEmpty() ? "LKR" : products.get(o.lines.get(0).product).get("currency").getAsString();
    }

    private double cost(Order o) {
        double sum = 0;
        for (Line l : o.lines) sum += l.cost;
        return Math.round(sum * 100) / 100.0;
    }

    private void singleOrder(Order o, User u, JsonObject out) {
        JsonArray items = new JsonArray();
        for (Line l : o.lines) {
            JsonObject item = new JsonObject();
            item.addProperty("id", l.id);
            item.addProperty("quantity", l.quantity);
            item.addProperty("cost", l.cost);
            item.add("currency", products.get(l.product).get("currency"));
            item.addProperty("addonID", l.addonID);
            item.add("product", products.get(l.product));
            items.add(item);
        }
        out.add("items", items);
        out.addProperty("currency", currency(o));
        out.addProperty("cost", cost(o));
        out.add("business", businessJson(o.business, u));
    }

    private void finalizeOrder(Map<String, String> p, User u) {
        Order o = cart(p, u, "postid");
        if (o.lines.isEmpty()) throw new Fail(400, "The cart is empty");
        String schedule = text(p, "schedule");
        int locationId = p.containsKey("location") ? number(p, "location") : 0;
        Place place = null;
        for (Place l : u.locations) if (l.id == locationId) place = l;
        if (locationId != 0 && place == null) throw new Fail(404, "Unknown location");
        if (place == null) {
            place = new Place();
            place.id = nextId++;
            place.latitude = decimal(p, "latitude");
            place.longitude = decimal(p, "longitude");
            place.address = p.containsKey("address") ? p.get("address") : "";
            place.street = p.containsKey("street") ? p.get("street") : "";
            place.city = p.containsKey("city") ? p.get("city") : "";
            u.locations.add(place);
        }
        o.address = place.address;
        o.street = place.street;
        o.city = place.city;
        o.latitude = String.valueOf(place.latitude);
        o.longitude = String.valueOf(place.longitude);
        o.schedule = schedule;
        o.end = p.get("scheduleEnd");
        o.notes = p.containsKey("notes") ? p.get("notes") : "";
        o.type = p.containsKey("orderType") ? number(p, "orderType") : 2;
        o.status = PENDING;
        o.placed = nextId++;
    }

    private void orders(Map<String, String> p, User u, JsonObject out) {
        merchant(p, "merchant");
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) if (o.user == u.id && o.status != CART) mine.add(o);
        mine.sort((a, b) -> b.placed - a.placed);
        JsonArray list = new JsonArray();
        for (Order o : page(mine, number(p, "page"), ORDER_PAGE)) list.add(orderJson(o, u));
        out.add("orders", list);
    }

    /** An order as the lists show it; u marks the business's favourite flag. */
    private JsonObject orderJson(Order o, User u) {
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("status", o.status);
        j.addProperty("type", o.type);
        j.addProperty("notes", o.notes);
        j.addProperty("currency", currency(o));
        j.addProperty("cost", cost(o));
        int quantity = 0;
        for (Line l : o.lines) quantity += l.quantity;
        j.addProperty("quantity", quantity);
        j.addProperty("latitude", o.latitude);
        j.addProperty("longitude", o.longitude);
        j.addProperty("address", o.address);
        j.addProperty("street", o.street);
        j.addProperty("city", o.city);
        j.addProperty("schedule", o.schedule);
        j.addProperty("end", o.end);
        j.add("business", businessJson(o.business, u));
        return j;
    }

    /** A driver's list, for a login's hash sent as "token": every customer's order at that status. */
    private void driverOrders(Map<String, String> p, int status, JsonObject out) {
        boolean known = logins.containsKey(p.get("token"));
        out.addProperty("success", known);
        if (!known) return;
        JsonArray list = new JsonArray();
        for (Order o : orders.values()) {
            if (o.status != status) continue;
            User c = users.get(o.user);
            JsonObject j = orderJson(o, null), customer = new JsonObject();
            customer.addProperty("firstname", c.firstname);
            customer.addProperty("lastname", c.lastname);
            customer.addProperty("profileimg", c.profileimg);
            j.add("customer", customer);
            list.add(j);
        }
        JsonObject payload = new JsonObject();
        payload.add("orders", list);
        out.add("payload", payload);
    }

    private void statusUpdate(Map<String, String> p, User u) {
        Order o = order(p, u, "postid");
        int status = number(p, "status");
        if (o.status == CART) throw new Fail(400, "This order has not been placed yet");
        o.status = status;
    }

    /** Time left until the order's check-in, as text. */
    private String orderTime(Order o) {
        if (o.schedule == null) throw new Fail(400, "This order has not been placed yet");
        long minutes;
        try {
            minutes = (format().parse(o.schedule).getTime() - System.currentTimeMillis()) / 60000;
        } catch (java.text.ParseException e) {
            throw new Fail(400, "The order has no readable check-in time");
        }
        if (minutes <= 0) return "now";
        return minutes >= 1440 ? minutes / 1440 + " days " + minutes % 1440 / 60 + " hours" : minutes / 60 + " hours " + minutes % 60 + " min";
    }

    private JsonObject messageJson(Message m) {
        JsonObject j = new JsonObject(), customer = new JsonObject(), business = new JsonObject(), b = businesses.get(m.business);
        j.addProperty("id", m.id);
        j.addProperty("created", m.created);
        j.addProperty("sender", m.sender);
        j.addProperty("message", m.message);
        customer.addProperty("profileimg", users.get(m.user).profileimg);
        j.add("customer", customer);
        for (String key : new String[]{"id", "name", "logo"}) business.add(key, b.get(key));
        j.add("business", business);
        return j;
    }

    private void addMessage(Map<String, String> p, User u) {
        Message m = new Message();
        m.business = business(p, "businesses");
        m.message = text(p, "message");
        m.id = nextId++;
        m.user = u.id;
        m.sender = 1;
        m.created = format().format(new Date());
        messages.add(m);
    }

    private JsonArray thread(Map<String, String> p, User u) {
        int business = business(p, "postid");
        JsonArray a = new JsonArray();
        for (Message m : messages) if (m.user == u.id && m.business == business) a.add(messageJson(m));
        return a;
    }

    private JsonArray lastMessages(Map<String, String> p, User u) {
        merchant(p, "merchant");
        Map<Integer, Message> last = new LinkedHashMap<>();
        for (Message m : messages) {
            if (m.user == u.id) {
                last.remove(m.business);
                last.put(m.business, m);
            }
        }
        List<Message> newestFirst = new ArrayList<>(last.values());
        Collections.reverse(newestFirst);
        JsonArray a = new JsonArray();
        for (Message m : newestFirst) a.add(messageJson(m));
        return a;
    }

    private JsonObject postJson(Post post, User u) {
        JsonObject j = new JsonObject();
        j.addProperty("id", post.id);
        j.addProperty("type", post.type);
        j.addProperty("fileType", post.fileType);
        j.addProperty("link", post.link);
        j.addProperty("content", post.content);
        j.addProperty("created", post.created);
        j.addProperty("likes", post.likes + post.likers.size());
        j.addProperty("isLiked", post.likers.contains(u.id) ? 1 : 0);
        if (post.buser != null) j.add("buser", post.buser);
        User author = users.get(post.user);
        if (author != null) {
            JsonObject client = new JsonObject();
            client.addProperty("username", author.username);
            client.addProperty("firstname", author.firstname);
            client.addProperty("lastname", author.lastname);
            j.add("client", client);
        }
        return j;
    }

    private void feed(Map<String, String> p, User u, JsonObject out) {
        int business = business(p, "postid");
        List<Post> found = new ArrayList<>();
        for (Post post : posts) if (post.business == business) found.add(post);
        found.sort((a, b) -> a.created.equals(b.created) ? b.id - a.id : b.created.compareTo(a.created));
        JsonArray a = new JsonArray();
        for (Post post : page(found, number(p, "page"), FEED_PAGE)) a.add(postJson(post, u));
        out.add("posts", a);
    }

    private void like(Map<String, String> p, User u, JsonObject out) {
        int id = number(p, "postid");
        for (Post post : posts) {
            if (post.id == id) {
                if (!post.likers.add(u.id)) post.likers.remove(u.id);
                out.addProperty("responseMessage", post.likers.contains(u.id) ? "Liked" : "Like removed");
                return;
            }
        }
        throw new Fail(404, "Unknown post");
    }

    /** A customer's post (type 4): text only (fileType 9) or with an image (fileType 2) sent Base64 in "file". */
    private void addPost(Map<String, String> p, User u) {
        Post post = new Post();
        post.business = business(p, "postid");
        post.fileType = p.containsKey("fileType") ? number(p, "fileType") : 9;
        post.content = p.containsKey("content") ? p.get("content").trim() : "";
        if (post.fileType == 2) {
            post.link = upload(text(p, "file"));
        } else if (post.fileType == 9) {
            post.link = "";
            if (post.content.isEmpty()) throw new Fail(400, "Write something to post");
        } else {
            throw new Fail(400, "Only text and image posts can be added");
        }
        post.id = nextId++;
        post.type = 4;
        post.user = u.id;
        post.created = format().format(new Date());
        posts.add(post);
    }

    /** Stores Base64 image bytes under a new name and returns their URL. */
    private String upload(String base64) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "The image could not be read");
        }
        if (bytes.length == 0) throw new Fail(400, "The image could not be read");
        String name = "upload-" + nextId++ + (bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' ? ".png" : ".jpg");
        uploads.put(name, bytes);
        return files + name;
    }

    private static String text(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, "Please fill in " + key);
        return v.trim();
    }

    private static int number(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(text(p, key));
        } catch (NumberFormatException e) {
            throw new Fail(400, key + " must be a number");
        }
    }

    private static double decimal(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(text(p, key));
        } catch (NumberFormatException e) {
            throw new Fail(400, key + " must be a number");
        }
    }

    /** Dates are "yyyy-MM-dd HH:mm:ss" in GMT. */
    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }
}
