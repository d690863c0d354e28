/*
 * Replacement for the app's data service (not reachable here): a small HTTP server on 127.0.0.1
 * that answers the app's five requests from the data files in stubs/server/data, and serves
 * placeholder car and logo images. The app's *.example hosts reach it as a proxy: start() sets
 * the JVM's http.proxyHost and http.proxyPort to it.
 */
package dataservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class DataService {
    private final File dataDir;
    private final Gson gson = new Gson();
    private HttpServer server;
    /** The paths asked for, in order, for a run or a test to read. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<String>();

    public DataService(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it. */
    public DataService start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private JsonElement read(String name) throws IOException {
        File file = new File(dataDir, name);
        return file.exists() ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        requests.add(path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        Map<String, String> query = query(uri.getRawQuery());
        String[] parts = path.split("/");
        try {
            if (path.startsWith("/dataservices/car-hire/translations/v1.0/")) {
                translations(exchange, parts[5]);
            } else if (path.equals("/dataservices/app/config/android/car-hire/config.js")) {
                adConfiguration(exchange);
            } else if (path.startsWith("/dataservices/hotels/suggestions/v4.0/")) {
                send(exchange, 200, "application/json", suggestions(query.get("q")));
            } else if (path.startsWith("/carscanner-api/carhire/locations/")) {
                JsonObject place = place(parts[parts.length - 1]);
                if (place == null) {
                    send(exchange, 404, "application/json", "{}");
                } else {
                    send(exchange, 200, "application/json", gson.toJson(bls(place)));
                }
            } else if (path.startsWith("/carscanner-api/carhire/v2/quotes/")) {
                String answer = quotes(Arrays.copyOfRange(parts, 5, 13), query);
                send(exchange, answer == null ? 404 : 200, "application/json", answer == null ? "{}" : answer);
            } else if (path.endsWith(".png")) {
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                byte[] png = png(path);
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
                exchange.close();
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, status == 304 ? -1 : bytes.length);
        if (status != 304) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    // ---------------------------------------------------------------------------------------
    // Translations and ad configuration
    // ---------------------------------------------------------------------------------------

    /**
     * 404 without data; 304 when If-Modified-Since is not older than the data; else the texts,
     * where each key that the locale's file lacks has en_GB's text.
     */
    private void translations(HttpExchange exchange, String locale) throws IOException {
        JsonElement data = read("translations/" + locale + ".json");
        if (data == null) {
            send(exchange, 404, "application/json", "{}");
            return;
        }
        JsonObject english = read("translations/en_GB.json").getAsJsonObject();
        JsonObject texts = english.getAsJsonObject("texts").deepCopy();
        data.getAsJsonObject().getAsJsonObject("texts").entrySet().forEach(text -> texts.add(text.getKey(), text.getValue()));
        long updated = Math.max(Instant.parse(data.getAsJsonObject().get("updated").getAsString()).toEpochMilli(),
                Instant.parse(english.get("updated").getAsString()).toEpochMilli());
        String since = exchange.getRequestHeaders().getFirst("if-modified-since");
        if (since != null && !since.isEmpty()) {
            try {
                long sinceMillis = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", new Locale("en", "GB")).parse(since).getTime();
                if (sinceMillis >= updated) {
                    send(exchange, 304, "application/json", "");
                    return;
                }
            } catch (ParseException e) {
                // an unreadable date is ignored: the texts are sent
            }
        }
        send(exchange, 200, "application/json", gson.toJson(texts));
    }

    /** config.js: each slot of adslots.json with its "default.all" value. */
    private void adConfiguration(HttpExchange exchange) throws IOException {
        JsonArray slots = new JsonArray();
        for (Map.Entry<String, JsonElement> slot : read("adslots.json").getAsJsonObject().entrySet()) {
            JsonObject all = new JsonObject();
            all.add("all", slot.getValue());
            JsonObject byDefault = new JsonObject();
            byDefault.add("default", all);
            JsonObject element = new JsonObject();
            element.add(slot.getKey(), byDefault);
            slots.add(element);
        }
        JsonObject config = new JsonObject();
        config.add("adSlots", slots);
        send(exchange, 200, "application/javascript", gson.toJson(config));
    }

    // ---------------------------------------------------------------------------------------
    // Places
    // ---------------------------------------------------------------------------------------

    private JsonObject place(String id) throws IOException {
        for (JsonElement place : read("places.json").getAsJsonArray()) {
            if (place.getAsJsonObject().get("id").getAsString().equalsIgnoreCase(id)) {
                return place.getAsJsonObject();
            }
        }
        return null;
    }

    private static String field(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject value(String text) {
        JsonObject value = new JsonObject();
        value.addProperty("value", text);
        return value;
    }

    /** The places whose name or city holds the text, with the match in the name highlighted. */
    private String suggestions(String text) throws IOException {
        String needle = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        for (JsonElement element : read("places.json").getAsJsonArray()) {
            JsonObject place = element.getAsJsonObject();
            String name = field(place, "name");
            int at = name.toLowerCase(Locale.ROOT).indexOf(needle);
            if (needle.isEmpty() || (at < 0 && !field(place, "city").toLowerCase(Locale.ROOT).contains(needle))) {
                continue;
            }
            JsonObject entity = value(name);
            entity.add("highlighting", gson.toJsonTree(at < 0 ? new int[0][] : new int[][] {{at, at + needle.length()}}));
            JsonObject result = new JsonObject();
            result.add("entity", entity);
            for (String part : new String[] {"city", "adm2", "adm1", "nation"}) {
                result.add(part, value(field(place, part)));
            }
            JsonObject row = new JsonObject();
            row.addProperty("class", field(place, "class"));
            row.addProperty("individual", field(place, "id"));
            row.addProperty("query_id", field(place, "id"));
            row.addProperty("type", field(place, "class"));
            row.addProperty("highlighting", "");
            row.addProperty("resulting_phrase", name + "|" + field(place, "city") + "|" + field(place, "adm2") + "|"
                    + field(place, "adm1") + "|" + field(place, "nation"));
            row.add("result", result);
            results.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("query", text);
        answer.add("result", results);
        return gson.toJson(answer);
    }

    private static Map<String, String> bls(JsonObject place) {
        Map<String, String> answer = new LinkedHashMap<String, String>();
        answer.put("SELF", field(place, "class") + "_" + field(place, "id"));
        answer.put("SELF_NAME", field(place, "name"));
        answer.put("CITY_NAME", field(place, "city"));
        answer.put("ADM2_NAME", field(place, "adm2"));
        answer.put("ADM1_NAME", field(place, "adm1"));
        answer.put("NATION_NAME", field(place, "nation"));
        answer.put("geo_entity_id", field(place, "id"));
        answer.put("iata_code", field(place, "id"));
        answer.put("country_code", field(place, "country"));
        return answer;
    }

    // ---------------------------------------------------------------------------------------
    // Quotes
    // ---------------------------------------------------------------------------------------

    /** A place by id, or one made from "lat,lng" for a Nearby search (country from the nearest place). */
    private JsonObject searchPlace(String id) throws IOException {
        if (!id.contains(",")) {
            return place(id);
        }
        String[] latLng = id.split(",");
        double lat = Double.parseDouble(latLng[0]);
        double lng = Double.parseDouble(latLng[1]);
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : read("places.json").getAsJsonArray()) {
            double km = kilometres(lat, lng, element.getAsJsonObject());
            if (km < best) {
                best = km;
                nearest = element.getAsJsonObject();
            }
        }
        JsonObject place = nearest.deepCopy();
        place.addProperty("id", id);
        place.addProperty("name", "Current location");
        place.addProperty("geo", lat + ";" + lng);
        return place;
    }

    private static double kilometres(double lat, double lng, JsonObject place) {
        String[] geo = field(place, "geo").split(";");
        double dLat = Math.toRadians(Double.parseDouble(geo[0]) - lat);
        double dLng = Math.toRadians(Double.parseDouble(geo[1]) - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(Double.parseDouble(geo[0]))) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The desk of the index-th provider at a place: a little off the place, farther each. */
    private static JsonObject desk(JsonObject place, String providerName, int index) {
        String[] geo = field(place, "geo").split(";");
        double lat = Double.parseDouble(geo[0]) + 0.002 * (index + 1);
        double lng = Double.parseDouble(geo[1]);
        JsonObject loc = new JsonObject();
        loc.addProperty("addr", providerName + " desk, " + field(place, "name"));
        loc.addProperty("geo", String.format(Locale.ROOT, "%.5f;%.5f", lat, lng));
        loc.addProperty("distance_to_search_km", Math.round(kilometres(lat, lng, place) * 10) / 10.0);
        return loc;
    }

    /**
     * One quote per car each provider of the pick-up country offers, priced from the data: days
     * (each started 24 hours), the car's day rate times the provider's factor, the young-driver
     * charge a day under 25, the provider's one-way fee when the ends differ, in the currency's rate.
     * The first poll (sipp_map=true) leaves the "slow" providers in progress; a later poll gives
     * the providers it names, all done.
     */
    private String quotes(String[] parts, Map<String, String> query) throws IOException {
        String currency = parts[2];
        int age = Integer.parseInt(parts[3]);
        JsonObject pickUp = searchPlace(parts[4]);
        JsonObject dropOff = searchPlace(parts[5]);
        if (pickUp == null || dropOff == null) {
            return null;
        }
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
        long minutes = ChronoUnit.MINUTES.between(LocalDateTime.parse(parts[6], format), LocalDateTime.parse(parts[7], format));
        long days = Math.max(1, (minutes + 24 * 60 - 1) / (24 * 60));
        boolean firstPoll = "true".equals(query.get("sipp_map"));
        List<String> requested = firstPoll ? null : Arrays.asList(query.getOrDefault("providers_requested", "").split(","));
        JsonElement rate = read("rates.json").getAsJsonObject().get(currency);
        double currencyRate = rate == null ? 1 : rate.getAsDouble();
        boolean oneWay = !field(pickUp, "id").equals(field(dropOff, "id"));

        Map<String, JsonObject> cars = new HashMap<String, JsonObject>();
        for (JsonElement car : read("cars.json").getAsJsonArray()) {
            cars.put(field(car.getAsJsonObject(), "sipp"), car.getAsJsonObject());
        }
        JsonObject providers = new JsonObject();
        JsonArray quotes = new JsonArray();
        JsonObject sippMap = new JsonObject();
        int index = 0;
        for (JsonElement element : read("providers.json").getAsJsonArray()) {
            JsonObject provider = element.getAsJsonObject();
            String id = field(provider, "id");
            if (!provider.getAsJsonArray("countries").contains(pickUp.get("country"))) {
                continue;
            }
            boolean inProgress = firstPoll && provider.get("slow").getAsBoolean();
            JsonObject providerDto = new JsonObject();
            providerDto.addProperty("provider_name", field(provider, "name"));
            providerDto.addProperty("logo_url", "http://images.cdn.example/logos/" + id + ".png");
            providerDto.addProperty("booking_tel_number", field(provider, "tel"));
            providerDto.addProperty("in_progress", inProgress);
            providerDto.addProperty("live_update", true);
            providerDto.addProperty("optimised_for_mobile", provider.get("mobile").getAsBoolean());
            providers.add(id, providerDto);
            int deskIndex = index++;
            if (inProgress || (requested != null && !requested.contains(id))) {
                continue;
            }
            for (JsonElement sippElement : provider.getAsJsonArray("cars")) {
                JsonObject car = cars.get(sippElement.getAsString());
                String sipp = field(car, "sipp");
                double perDay = car.get("dayRate").getAsDouble() * provider.get("factor").getAsDouble()
                        + (age < 25 ? provider.get("youngDriverDay").getAsDouble() : 0);
                double price = (perDay * days + (oneWay ? provider.get("oneWayFee").getAsDouble() : 0)) * currencyRate;
                quotes.add(quote(provider, car, Math.round(price * 100) / 100.0, currency, age, oneWay,
                        desk(pickUp, field(provider, "name"), deskIndex), desk(dropOff, field(provider, "name"), deskIndex)));
                if (firstPoll) {
                    JsonObject sippDto = new JsonObject();
                    sippDto.addProperty("Description", field(car, "description"));
                    sippDto.addProperty("RelativeImageURL", field(car, "image"));
                    sippMap.add(sipp, sippDto);
                }
            }
        }
        JsonObject loc = new JsonObject();
        loc.add("pu", desk(pickUp, field(pickUp, "name"), -1));
        loc.add("do", desk(dropOff, field(dropOff, "name"), -1));
        JsonObject details = new JsonObject();
        details.add("loc", loc);
        JsonObject answer = new JsonObject();
        answer.addProperty("quotes_count", quotes.size());
        answer.add("providers", providers);
        answer.add("quotes", quotes);
        if (firstPoll) {
            answer.add("sipp_map", sippMap);
        }
        answer.add("query_details", details);
        return gson.toJson(answer);
    }

    private static JsonObject quote(JsonObject provider, JsonObject car, double price, String currency, int age, boolean oneWay,
            JsonObject pickUpDesk, JsonObject dropOffDesk) {
        String sipp = field(car, "sipp");
        JsonObject valueAdd = new JsonObject();
        valueAdd.addProperty("air_conditioning", "AEDHMLRUV".indexOf(sipp.charAt(3)) >= 0);
        valueAdd.addProperty("transmission", "ABD".indexOf(sipp.charAt(2)) >= 0 ? "Automatic" : "Manual");
        JsonObject drivers = new JsonObject();
        JsonObject free = new JsonObject();
        free.addProperty("num", provider.get("freeDrivers").getAsInt());
        drivers.add("free", free);
        valueAdd.add("additional_drivers", drivers);
        valueAdd.addProperty("free_breakdown_assistance", provider.get("breakdown").getAsBoolean());
        valueAdd.add("free_equipments", provider.get("equipment"));
        valueAdd.addProperty("free_cancellation", provider.get("cancellation").getAsBoolean());
        valueAdd.addProperty("one_way_surcharge", oneWay);
        valueAdd.addProperty("young_driver_surcharge", age < 25);
        JsonObject fuel = new JsonObject();
        fuel.addProperty("policy", field(provider, "fuel"));
        fuel.addProperty("fair", "full_to_full".equals(field(provider, "fuel")));
        valueAdd.add("fuel", fuel);
        JsonObject mileage = new JsonObject();
        mileage.addProperty("unlimited", provider.get("unlimited").getAsBoolean());
        mileage.addProperty("included", 0);
        mileage.addProperty("unit", "km");
        valueAdd.add("included_mileage", mileage);
        JsonObject loc = new JsonObject();
        loc.add("pu", pickUpDesk);
        loc.add("do", dropOffDesk);
        JsonObject quote = new JsonObject();
        quote.addProperty("website_id", field(provider, "id"));
        quote.addProperty("deeplink", "/book/" + field(provider, "id") + "/" + sipp);
        quote.addProperty("currency_id", currency);
        quote.addProperty("price", price);
        quote.addProperty("prepaid", false);
        quote.addProperty("sipp", sipp);
        quote.addProperty("vehicle", field(car, "vehicle"));
        quote.addProperty("doors", car.get("doors").getAsInt());
        quote.addProperty("seats", car.get("seats").getAsInt());
        quote.addProperty("baggage", car.get("baggage").getAsInt());
        quote.add("loc", loc);
        quote.add("value_add", valueAdd);
        return quote;
    }

    // ---------------------------------------------------------------------------------------
    // Images
    // ---------------------------------------------------------------------------------------

    /** A 64x40 PNG of one colour, taken from the path, so each car and logo is told apart. */
    private static byte[] png(String path) throws IOException {
        int colour = path.hashCode();
        int width = 64;
        int height = 40;
        byte[] raw = new byte[height * (width * 3 + 1)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int at = y * (width * 3 + 1) + 1 + x * 3;
                raw[at] = (byte) (colour >> 16);
                raw[at + 1] = (byte) (colour >> 8);
                raw[at + 2] = (byte) colour;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[raw.length + 64];
        byte[] compressed = Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", compressed);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[] {(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        long value = crc.getValue();
        out.write(new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }
}
