/*
 * Stand-in for the railway cloud app's own server, which can't be had here: a small HTTP server on
 * the JDK's com.sun.net.httpserver and fastjson, answering every path the app calls in the form its
 * code parses. It keeps managers, areas, area assignments, devices, readings and alarm conditions in
 * memory, loaded from a JSON data file at start (readings are stored there as days before the start
 * day), and does the real work on them: it checks the session, filters, counts, computes statistics
 * and stores changes.
 * Run alone: mvn -q test-compile exec:java -Dexec.args="[port] [data file]" (8080, stubs/server/data.json)
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class StandInServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.0");
    private static final int USER = 2;

    private final List<JSONObject> managers;
    private final List<JSONObject> areas;
    private final List<JSONObject> assignments;
    private final List<JSONObject> devices;
    private final List<JSONObject> records;
    private final List<JSONObject> conditions;
    private final JSONObject update;
    /** Test calls placed by /device/testPhone: the numbers called, in order. */
    public final List<String> testCalls = new ArrayList<>();
    /** Update feed replies served. */
    public volatile int feedReads;
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, Function<Call, Object>> routes = new HashMap<>();
    private HttpServer server;
    private ServerSocket front;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/data.json");
        new StandInServer(Files.readString(data)).start(port);
        System.out.println("server stand-in on http://127.0.0.1:" + port + " with " + data);
    }

    public StandInServer(String dataJson) {
        JSONObject data = JSON.parseObject(dataJson);
        managers = list(data, "managers");
        areas = list(data, "areas");
        assignments = list(data, "assignments");
        devices = list(data, "devices");
        conditions = list(data, "conditions");
        update = data.getJSONObject("update");
        records = list(data, "records");
        LocalDate startDay = LocalDate.now();
        for (JSONObject record : records) {
            LocalDate day = startDay.minusDays(record.getIntValue("daysAgo"));
            record.put("inputTime", day + " " + record.remove("time") + ".0");
            record.remove("daysAgo");
        }
        records.sort(Comparator.comparing(r -> r.getString("inputTime")));
        routes();
    }

    private static List<JSONObject> list(JSONObject data, String key) {
        JSONArray array = data.getJSONArray(key);
        return array == null ? new ArrayList<>() : new ArrayList<>(array.toJavaList(JSONObject.class));
    }

    /**
     * Listens on 127.0.0.1:port. The app sends raw UTF-8 in one query string, which HttpServer
     * refuses, so a relay on the port escapes bytes above 0x7F in each request line first.
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(this::accept, "stand-in relay");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        front.close();
        server.stop(0);
    }

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                new Thread(() -> relay(client)).start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try (client; Socket back = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            OutputStream out = new BufferedOutputStream(back.getOutputStream());
            for (int b; (b = in.read()) != -1; ) {
                out.write(b < 0x80 ? new byte[] {(byte) b} : String.format("%%%02X", b).getBytes(StandardCharsets.US_ASCII));
                if (b == '\n') {
                    break;
                }
            }
            out.flush();
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(back.getOutputStream());
                } catch (IOException ignored) {
                    // the exchange is over and the sockets closed
                }
            });
            up.setDaemon(true);
            up.start();
            back.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException ignored) {
            // the app gave up on the request
        }
    }

    /** One request: its parameters (query and form body) and the session's manager, if any. */
    private static class Call {
        final Map<String, String> params = new HashMap<>();
        JSONObject manager;
        String setCookie;

        String get(String name) {
            return params.getOrDefault(name, "");
        }

        int attribute() {
            return manager.getIntValue("attribute");
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call();
        parse(exchange.getRequestURI().getRawQuery(), call.params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), call.params);
        call.manager = sessions.get(sessionId(exchange.getRequestHeaders().getFirst("Cookie")));
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json;charset=UTF-8";
        if (path.equals("/product/gdys/gdys.json")) {
            body = update.toJSONString().getBytes(StandardCharsets.UTF_8);
            feedReads++;
        } else if (path.equals("/product/gdys/gdys.apk")) {
            body = new byte[update.getIntValue("apkSize")];
            for (int i = 0; i < body.length; i++) {
                body[i] = (byte) i;
            }
            type = "application/vnd.android.package-archive";
        } else {
            Function<Call, Object> route = routes.get(path);
            Object reply;
            if (route == null) {
                reply = fail(404, "接口不存在");
            } else if (call.manager == null && !path.equals("/manage/login_appversion")) {
                reply = fail(2, "未登录或登录已过期，请重新登录");
            } else {
                reply = route.apply(call);
            }
            String text = reply instanceof String ? (String) reply
                    : JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue);
            body = text.getBytes(StandardCharsets.UTF_8);
        }
        if (call.setCookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", call.setCookie);
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.getResponseHeaders().add("Connection", "close");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** The app sends back the whole Set-Cookie value, attributes included: JSESSIONID=...; Path=/ */
    private static String sessionId(String cookie) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("JSESSIONID=")) {
                    return part.trim().substring("JSESSIONID=".length());
                }
            }
        }
        return null;
    }

    private static JSONObject ok(String errstr, Object content) {
        JSONObject reply = new JSONObject(true);
        reply.put("errcode", 0);
        reply.put("errstr", errstr);
        reply.put("content", content);
        return reply;
    }

    private static JSONObject fail(int errcode, String errstr) {
        JSONObject reply = new JSONObject(true);
        reply.put("errcode", errcode);
        reply.put("errstr", errstr);
        return reply;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        return list.stream().filter(o -> Objects.equals(o.getString(key), value)).findFirst().orElse(null);
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject out = new JSONObject(true);
        for (String key : keys) {
            out.put(key, from.get(key));
        }
        return out;
    }

    private static String nextId(List<JSONObject> list, String key) {
        return String.valueOf(list.stream().mapToLong(o -> o.getLongValue(key)).max().orElse(0) + 1);
    }

    /** Super admins and admins see every area; a user sees the areas assigned to it. */
    private List<JSONObject> areasOf(JSONObject manager) {
        if (manager.getIntValue("attribute") < USER) {
            return areas;
        }
        return areas.stream().filter(a -> assigned(manager.getString("loginId"), a.getString("areaId")))
                .collect(Collectors.toList());
    }

    private boolean assigned(String loginId, String areaId) {
        return assignments.stream().anyMatch(s -> s.getString("loginId").equals(loginId)
                && s.getString("areaId").equals(areaId));
    }

    private JSONObject visibleArea(Call call, String areaId) {
        return find(areasOf(call.manager), "areaId", areaId);
    }

    /** A device of one of the session's areas. */
    private JSONObject visibleDevice(Call call, String deviceId) {
        JSONObject device = find(devices, "deviceId", deviceId);
        return device != null && visibleArea(call, device.getString("areaId")) != null ? device : null;
    }

    private List<JSONObject> devicesIn(String areaId) {
        return devices.stream().filter(d -> d.getString("areaId").equals(areaId)).collect(Collectors.toList());
    }

    private List<JSONObject> recordsOf(String deviceId, Predicate<String> time) {
        return records.stream().filter(r -> r.getString("deviceId").equals(deviceId) && time.test(r.getString("inputTime")))
                .collect(Collectors.toList());
    }

    private static Predicate<String> onDay(String date) {
        return time -> time.startsWith(date + " ");
    }

    /** Dates from start to end, both included. */
    private static Predicate<String> between(String start, String end) {
        return time -> time.substring(0, 10).compareTo(start) >= 0 && time.substring(0, 10).compareTo(end) <= 0;
    }

    /** A manager whose attribute is below the session's (a higher number). */
    private JSONObject below(Call call, String loginId) {
        JSONObject target = find(managers, "loginId", loginId);
        return target != null && target.getIntValue("attribute") > call.attribute() ? target : null;
    }

    private void routes() {
        routes.put("/manage/login_appversion", this::login);
        routes.put("/area/getall", call -> ok("成功", areasOf(call.manager).stream().map(area -> {
            JSONObject out = pick(area, "areaId", "areaName", "longitude", "latitude");
            String dayAgo = LocalDateTime.now().minusHours(24).format(TIME);
            long online = devicesIn(area.getString("areaId")).stream()
                    .filter(d -> !recordsOf(d.getString("deviceId"), t -> t.compareTo(dayAgo) >= 0).isEmpty()).count();
            out.put("onlineCount", online);
            out.put("offlineCount", devicesIn(area.getString("areaId")).size() - online);
            return out;
        }).collect(Collectors.toList())));
        routes.put("/area/addnew", this::addArea);
        routes.put("/area/updateName", call -> {
            JSONObject area = visibleArea(call, call.get("areaid"));
            if (call.attribute() == USER) {
                return fail(3, "无权修改区域");
            } else if (area == null || call.get("alisa").isBlank()) {
                return fail(1, "区域不存在或名称为空");
            }
            area.put("areaName", call.get("alisa"));
            return ok("修改成功", area);
        });
        // these three answer the text null when refused: the app's failure test
        routes.put("/area/deletebyid", call -> {
            JSONObject area = visibleArea(call, call.get("areaid"));
            if (area == null || call.attribute() == USER) {
                return "null";
            }
            areas.remove(area);
            assignments.removeIf(s -> s.getString("areaId").equals(area.getString("areaId")));
            return ok("删除成功", null);
        });
        routes.put("/area/updateAreaLocation", this::areaLocation);
        routes.put("/area/updateLocation", this::areaLocation);
        routes.put("/device/updateLocation", call -> {
            JSONObject device = visibleDevice(call, call.get("deviceid"));
            if (device == null) {
                return "null";
            }
            device.put("longitude", call.get("longitude"));
            device.put("latitude", call.get("latitude"));
            return ok("位置更新成功", device);
        });

        routes.put("/device/getallbyareaid", this::deviceList);
        routes.put("/device/updateName", call -> onDevice(call, device -> {
            if (call.get("alisa").isBlank()) {
                return fail(1, "名称不能为空");
            }
            device.put("deviceAlisa", call.get("alisa"));
            return ok("修改成功", device);
        }));
        routes.put("/device/updatePhone", call -> onDevice(call, device -> {
            device.put("warningNo", call.get("phone"));
            return ok("修改成功", device);
        }));
        routes.put("/device/testPhone", call -> onDevice(call, device -> {
            String phone = device.getString("warningNo");
            if (phone == null || phone.isEmpty()) {
                return fail(1, "该设备未设置报警电话");
            }
            testCalls.add(phone);
            return ok("已向" + phone + "发起测试呼叫", null);
        }));
        routes.put("/device/setSTRVSetting", this::setting);
        routes.put("/setting/setSTRVSetting", this::setting);

        routes.put("/warningcondition/getallbydeviceid", call -> onDevice(call, device ->
                ok("成功", conditions.stream().filter(c -> c.getString("deviceId").equals(device.getString("deviceId")))
                        .collect(Collectors.toList()))));
        routes.put("/warningcondition/addnew", this::addCondition);

        routes.put("/gwyrecord/getall", call -> onDevice(call, device ->
                ok("成功", recordsOf(device.getString("deviceId"), onDay(call.get("date"))))));
        routes.put("/gwyrecord/deviceCompare2", call -> {
            JSONObject first = visibleDevice(call, call.get("deviceid"));
            JSONObject second = visibleDevice(call, call.get("deviceid1"));
            if (first == null || second == null) {
                return fail(1, "设备不存在");
            }
            return ok("成功", records.stream()
                    .filter(r -> r.getString("inputTime").startsWith(call.get("inputdate") + " ")
                            && (r.get("deviceId").equals(first.get("deviceId")) || r.get("deviceId").equals(second.get("deviceId"))))
                    .map(r -> pick(r, "deviceId", "temperature", "inputTime")).collect(Collectors.toList()));
        });
        routes.put("/gwyrecord/getallstar2end", call -> onDevice(call, device ->
                ok("成功", recordsOf(device.getString("deviceId"),
                        t -> t.compareTo(call.get("startdate")) >= 0 && t.compareTo(call.get("enddate")) < 0))));

        routes.put("/statistics/getall", call -> onArea(call, area -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject device : gauges(area)) {
                List<Float> values = recordsOf(device.getString("deviceId"), between(call.get("start"), call.get("end")))
                        .stream().map(r -> r.getFloat("temperature")).collect(Collectors.toList());
                if (!values.isEmpty()) {
                    JSONObject row = pick(device, "deviceAlisa", "deviceId");
                    row.put("maxTemp", values.stream().max(Float::compare).get());
                    row.put("minTemp", values.stream().min(Float::compare).get());
                    row.put("avgTemp", values.stream().mapToDouble(Float::doubleValue).average().getAsDouble());
                    out.add(row);
                }
            }
            return ok("成功", out);
        }));
        routes.put("/statistics/selectMaxMin", call -> onArea(call, area -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject device : gauges(area)) {
                found.addAll(recordsOf(device.getString("deviceId"), between(call.get("start"), call.get("end"))));
            }
            if (found.isEmpty()) {
                return ok("无数据", null);
            }
            Comparator<JSONObject> byTemp = Comparator.comparing(r -> r.getFloat("temperature"));
            JSONObject content = new JSONObject(true);
            describe(content, "max", found.stream().max(byTemp).get());
            describe(content, "min", found.stream().min(byTemp).get());
            return ok("成功", content);
        }));

        routes.put("/market/Area/GetAll", call -> areasOf(call.manager).stream().map(area -> {
            JSONObject out = new JSONObject(true);
            out.put("AreaName", area.getString("areaName"));
            out.put("AreaId", area.getString("areaId"));
            out.put("DeviceNum", devicesIn(area.getString("areaId")).size());
            return out;
        }).collect(Collectors.toList()));
        routes.put("/market/Device/UpDateDeviceAlisa", call -> {
            JSONObject device = visibleDevice(call, call.get("deviceid"));
            if (device == null || visibleArea(call, call.get("areaid")) == null || call.get("alisa").isBlank()) {
                return "err";
            }
            device.put("deviceAlisa", call.get("alisa"));
            device.put("areaId", call.get("areaid"));
            return "success";
        });

        routes.put("/manage/allbyloginid", call -> ok("成功", managers.stream()
                .filter(m -> m.getIntValue("attribute") > call.attribute()).map(m -> {
                    JSONObject out = new JSONObject(true);
                    out.put("manageLoginId", m.getString("loginId"));
                    out.put("manageName", m.getString("name"));
                    out.put("manageTel", m.getString("tel"));
                    out.put("attribute", m.getIntValue("attribute"));
                    out.put("disabled", m.getIntValue("disabled"));
                    return out;
                }).collect(Collectors.toList())));
        routes.put("/manage/add", this::addManager);
        routes.put("/manage/repwd", call -> {
            JSONObject target = below(call, call.get("loginid"));
            if (target == null || call.get("newpwd").isEmpty()) {
                return fail(3, "无权重置该用户的密码");
            }
            target.put("pwd", call.get("newpwd"));
            return ok("密码已重置", null);
        });
        routes.put("/manage/selfrepwd", call -> {
            if (!call.manager.getString("pwd").equals(call.get("pwd"))) {
                return fail(1, "原密码错误");
            }
            call.manager.put("pwd", call.get("newpwd"));
            return ok("密码已修改", null);
        });

        routes.put("/managearea/getallbyloginid", call -> {
            JSONObject target = below(call, call.get("manageid"));
            if (target == null) {
                return fail(3, "无权查看该用户");
            }
            return ok("成功", areas.stream().filter(a -> assigned(target.getString("loginId"), a.getString("areaId")))
                    .map(a -> pick(a, "areaId", "areaName")).collect(Collectors.toList()));
        });
        routes.put("/managearea/getallbyloginedid", call -> ok("成功",
                areasOf(call.manager).stream().map(a -> pick(a, "areaId", "areaName")).collect(Collectors.toList())));
        routes.put("/managearea/addnew", call -> {
            JSONObject target = below(call, call.get("manageid"));
            if (target == null || visibleArea(call, call.get("areaid")) == null) {
                return fail(3, "无权分配该区域");
            } else if (assigned(target.getString("loginId"), call.get("areaid"))) {
                return fail(1, "该区域已分配给此用户");
            }
            JSONObject assignment = new JSONObject(true);
            assignment.put("loginId", target.getString("loginId"));
            assignment.put("areaId", call.get("areaid"));
            assignments.add(assignment);
            return ok("添加成功", null);
        });
        routes.put("/managearea/del", call -> {
            JSONObject target = below(call, call.get("manageid"));
            if (target == null || !assignments.removeIf(s -> s.getString("loginId").equals(target.getString("loginId"))
                    && s.getString("areaId").equals(call.get("areaid")))) {
                return fail(1, "未找到该区域分配");
            }
            return ok("删除成功", null);
        });
    }

    /** Success: the bare manager object and a new session; failure: an object without manageId. */
    private Object login(Call call) {
        JSONObject manager = find(managers, "loginId", call.get("name"));
        if (manager == null || !manager.getString("pwd").equals(call.get("pwd"))) {
            return fail(1, "用户名或密码错误");
        } else if (manager.getIntValue("disabled") != 0) {
            return fail(1, "该账号已被禁用");
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, manager);
        call.setCookie = "JSESSIONID=" + id + "; Path=/";
        JSONObject out = new JSONObject(true);
        out.put("manageId", manager.getString("manageId"));
        out.put("manageTel", manager.getString("tel"));
        out.put("registerDate", manager.getString("registerDate"));
        out.put("manageName", manager.getString("name"));
        out.put("manageLoginId", manager.getString("loginId"));
        out.put("attribute", manager.getString("attribute"));
        return out;
    }

    private Object addArea(Call call) {
        String name = call.get("name").trim();
        if (call.attribute() == USER) {
            return fail(3, "无权添加区域");
        } else if (name.isEmpty()) {
            return fail(1, "区域名称不能为空");
        } else if (find(areas, "areaName", name) != null) {
            return fail(1, "区域名称已存在");
        }
        JSONObject area = new JSONObject(true);
        area.put("areaId", nextId(areas, "areaId"));
        area.put("areaName", name);
        area.put("longitude", "");
        area.put("latitude", "");
        areas.add(area);
        return ok("添加成功", area);
    }

    private Object areaLocation(Call call) {
        JSONObject area = visibleArea(call, call.get("areaid"));
        if (area == null || call.attribute() == USER) {
            return "null";
        }
        area.put("longitude", call.get("longitude"));
        area.put("latitude", call.get("latitude"));
        return ok("位置更新成功", area);
    }

    private Object onArea(Call call, Function<JSONObject, Object> work) {
        JSONObject area = visibleArea(call, call.get("areaid"));
        return area == null ? fail(1, "区域不存在或无权访问") : work.apply(area);
    }

    private Object onDevice(Call call, Function<JSONObject, Object> work) {
        JSONObject device = visibleDevice(call, call.get("deviceid"));
        return device == null ? fail(1, "设备不存在或无权访问") : work.apply(device);
    }

    private List<JSONObject> gauges(JSONObject area) {
        return devicesIn(area.getString("areaId")).stream().filter(d -> d.getIntValue("deviceTypeId") == 1)
                .collect(Collectors.toList());
    }

    private void describe(JSONObject content, String prefix, JSONObject record) {
        JSONObject device = find(devices, "deviceId", record.getString("deviceId"));
        content.put(prefix + "DeviceAlisa", device.getString("deviceAlisa"));
        content.put(prefix + "DeviceId", device.getString("deviceId"));
        content.put(prefix + "InputTime", record.getString("inputTime"));
        content.put(prefix + "Temp", record.getFloat("temperature"));
    }

    /** Each device with its stored fields, its latest reading and today's highest and lowest temperature. */
    private Object deviceList(Call call) {
        return onArea(call, area -> ok("成功", devicesIn(area.getString("areaId")).stream().map(device -> {
            JSONObject out = new JSONObject(true);
            out.putAll(device);
            String id = device.getString("deviceId");
            List<JSONObject> all = recordsOf(id, t -> true);
            out.put("inputTime", "");
            if (!all.isEmpty()) {
                JSONObject latest = all.get(all.size() - 1);
                for (String key : new String[] {"inputTime", "temperature", "speed", "realValue", "ybpValue"}) {
                    if (latest.containsKey(key)) {
                        out.put(key, latest.get(key));
                    }
                }
            }
            List<Float> today = recordsOf(id, onDay(LocalDate.now().toString())).stream()
                    .map(r -> r.getFloat("temperature")).filter(Objects::nonNull).collect(Collectors.toList());
            if (!today.isEmpty()) {
                out.put("maxTemp", today.stream().max(Float::compare).get());
                out.put("minTemp", today.stream().min(Float::compare).get());
            }
            return out;
        }).collect(Collectors.toList())));
    }

    /** A collection or report schedule, kept as the device's pending setting until it reports. */
    private Object setting(Call call) {
        return onDevice(call, device -> {
            if (call.get("content").isEmpty()) {
                return fail(1, "设置内容为空");
            }
            device.put("setting", call.get("content"));
            return ok("已下发", null);
        });
    }

    private Object addCondition(Call call) {
        return onDevice(call, device -> {
            String id = device.getString("deviceId");
            if (conditions.stream().filter(c -> c.getString("deviceId").equals(id)).count() >= 2) {
                return fail(1, "仅支持两条报警条件");
            }
            int type = call.get("typeid").equals("1") ? 1 : call.get("typeid").equals("2") ? 2 : 0;
            float value;
            try {
                value = Float.parseFloat(call.get("value"));
            } catch (NumberFormatException e) {
                type = 0;
                value = 0;
            }
            if (type == 0) {
                return fail(1, "报警条件或报警值不正确");
            }
            JSONObject condition = new JSONObject(true);
            condition.put("warningConditionId", nextId(conditions, "warningConditionId"));
            condition.put("deviceId", id);
            condition.put("conditionName", call.get("alisa"));
            condition.put("conditionType", type);
            condition.put("conditionValue", value);
            conditions.add(condition);
            return ok("添加成功", condition);
        });
    }

    private Object addManager(Call call) {
        int attr = "1".equals(call.get("attr")) ? 1 : "2".equals(call.get("attr")) ? 2 : -1;
        if (attr <= call.attribute()) {
            return fail(3, "无权添加该级别的管理员");
        }
        for (String key : new String[] {"loginid", "pwd", "name", "tel"}) {
            if (call.get(key).isBlank()) {
                return fail(1, "请填写完整信息");
            }
        }
        if (find(managers, "loginId", call.get("loginid")) != null) {
            return fail(1, "登录名已存在");
        }
        JSONObject manager = new JSONObject(true);
        manager.put("manageId", nextId(managers, "manageId"));
        manager.put("loginId", call.get("loginid"));
        manager.put("name", call.get("name"));
        manager.put("tel", call.get("tel"));
        manager.put("pwd", call.get("pwd"));
        manager.put("attribute", attr);
        manager.put("disabled", 0);
        manager.put("registerDate", LocalDateTime.now().format(TIME));
        managers.add(manager);
        return ok("添加成功", null);
    }
}
