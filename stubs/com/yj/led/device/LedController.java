// Stands in for the LED screen's controller: takes the app's packets, keeps the screen's state, answers with reply packets.
package com.yj.led.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Every packet gets one reply {"sno":N,"id_dev":…,"ack":{…,"cmd":"ok"}}, N rising by one per reply.
 * A packet that is not the last of its message is answered with a bare ok; the whole message is
 * run once its last packet is in. A packet repeated at once (the app resends when a reply is lost)
 * gets the same reply again. Unknown commands and foreign packets get "cmd":"err" and keep N.
 */
public class LedController {
    /** Firmware version; the app's gates want the last "_" part at or above "V2.7.7#V10". */
    public volatile String version = "LED_CXB3_V2.8.0#V12";
    public volatile String idDev = "YS0123456789";
    public volatile int width = 64, height = 32;
    /** Test knobs: answer nothing, or answer every packet with this "cmd" ("err", "failed"). */
    public volatile boolean silent;
    public volatile String forceCmd;
    /** sno of the last reply. */
    public volatile long sno;
    /** Every whole message received, as JSON, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** Programs kept on the screen, by id_pro. */
    public final Map<Integer, JsonObject> programs = Collections.synchronizedMap(new TreeMap<>());

    public JsonObject light = obj("{\"type\":0,\"value_fix\":8}");
    public JsonObject power = obj("{\"type\":1}");
    public JsonObject flicker = obj("{\"type\":0,\"count_pgm\":0,\"time\":0}");
    public JsonObject bluetooth = obj("{\"type\":0,\"val\":0}");
    public JsonObject wifi = obj("{\"pwd\":\"88888888\",\"pwd_coe\":\"\"}");
    public int rotate;
    public int showDev = 1;
    public String timing = "";

    private final TlvCodec.Assembler in = new TlvCodec.Assembler();
    private byte[] lastPacket, lastReply, stream = new byte[0];

    /** One packet in (a UDP datagram), its reply packet out; null when silent. */
    public synchronized byte[] handle(byte[] packet) {
        if (silent) return null;
        if (forceCmd != null) return reply(sno, cmdAck(forceCmd), packet);
        if (Arrays.equals(packet, lastPacket)) return lastReply;
        JsonObject ack;
        try {
            String json = in.add(packet, packet.length);
            ack = json == null ? cmdAck("ok") : run(JsonParser.parseString(json).getAsJsonObject());
        } catch (RuntimeException e) {
            ack = null;
        }
        if (ack == null) return reply(sno, cmdAck("err"), packet);
        lastPacket = packet;
        lastReply = reply(++sno, ack, packet);
        return lastReply;
    }

    /** Bytes of a stream (Bluetooth writes) in, one reply per whole packet out. */
    public synchronized List<byte[]> feed(byte[] data, int length) {
        stream = Arrays.copyOf(stream, stream.length + length);
        System.arraycopy(data, 0, stream, stream.length - length, length);
        List<byte[]> replies = new ArrayList<>();
        int n;
        while ((n = TlvCodec.packetLength(stream, stream.length)) != 0) {
            if (n > 0) {
                byte[] r = handle(Arrays.copyOf(stream, n));
                if (r != null) replies.add(r);
            }
            stream = Arrays.copyOfRange(stream, Math.abs(n), stream.length);
        }
        return replies;
    }

    private byte[] reply(long n, JsonObject ack, byte[] request) {
        JsonObject r = new JsonObject();
        r.addProperty("sno", n);
        r.addProperty("id_dev", idDev);
        r.add("ack", ack);
        int stamp = request.length >= 6 ? (request[2] & 0xFF) | (request[3] & 0xFF) << 8 | (request[4] & 0xFF) << 16 | request[5] << 24 : 0;
        try {
            return TlvCodec.encode(r.toString(), stamp).get(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs one whole message; null for a command this controller does not know. */
    private JsonObject run(JsonObject msg) {
        received.add(msg.toString());
        JsonObject ack = cmdAck("ok");
        if (msg.has("pkts_program")) {
            JsonObject pgm = msg.getAsJsonObject("pkts_program");
            int id = pgm.has("id_pro") ? pgm.get("id_pro").getAsInt() : 0;
            programs.put(id, pgm);
            print("program " + id + ": " + describe(pgm));
            return ack;
        }
        JsonObject cmd = msg.getAsJsonObject("cmd");
        print(cmd.toString());
        for (Map.Entry<String, JsonElement> e : cmd.entrySet()) {
            JsonElement v = e.getValue();
            switch (e.getKey()) {
                case "get":
                    JsonElement state = state(v.getAsString());
                    if (state == null) return null;
                    ack.add(v.getAsString(), state);
                    break;
                case "light": light = v.getAsJsonObject(); break;
                case "power": power = v.getAsJsonObject(); break;
                case "rotate": rotate = v.getAsInt(); break;
                case "pgm_flicker": flicker = v.getAsJsonObject(); break;
                case "bluetooth": bluetooth = v.getAsJsonObject(); break;
                case "show_dev": showDev = v.getAsInt(); break;
                case "timing": timing = v.getAsString(); break;
                case "param_wifi": wifi.add("pwd", v.getAsJsonObject().get("pwd")); break;
                case "delete":
                    JsonObject d = v.getAsJsonObject();
                    if (d.has("del_all")) programs.clear();
                    if (d.has("del_ids")) for (JsonElement id : d.getAsJsonArray("del_ids")) programs.remove(id.getAsInt());
                    break;
                case "upgrade":
                    JsonElement file = v.getAsJsonObject().get("file");
                    print("firmware " + (file == null ? 0 : file.getAsString().length() * 3 / 4) + " bytes (Base64 size)");
                    break;
                case "dispatch": case "pgm_play": case "ids_dev": case "sno": break;
                default: return null;
            }
        }
        return ack;
    }

    private JsonElement state(String what) {
        switch (what) {
            case "dev_info":
                JsonObject info = new JsonObject();
                info.addProperty("id_dev", idDev);
                info.addProperty("version", version);
                info.addProperty("model", "ctl,gy");
                info.addProperty("cid", "1");
                info.addProperty("expend", "");
                return info;
            case "param_dev":
                JsonObject p = obj("{\"polar_data\":0,\"polar_oe\":0,\"type_color\":3,\"gray\":4,\"rate_frame\":60,\"data_out\":[]}");
                p.addProperty("width", width);
                p.addProperty("height", height);
                return p;
            case "light": return light;
            case "power": return power;
            case "rotate": return new JsonPrimitive(rotate);
            case "pgm_flicker": return flicker;
            case "bluetooth": return bluetooth;
            case "param_wifi": return wifi;
            case "show_dev": return new JsonPrimitive(showDev);
            default: return null;
        }
    }

    /** Texts and picture sizes of a program, e.g. text "Hello" 64x32. */
    private static String describe(JsonObject pgm) {
        StringBuilder sb = new StringBuilder();
        JsonObject prop = pgm.getAsJsonObject("property_pro");
        if (prop != null && prop.has("width")) sb.append(prop.get("width")).append('x').append(prop.get("height"));
        JsonArray regions = pgm.getAsJsonArray("list_region");
        for (JsonElement region : regions == null ? new JsonArray() : regions) {
            JsonArray items = region.getAsJsonObject().getAsJsonArray("list_item");
            for (JsonElement item : items == null ? new JsonArray() : items) {
                JsonObject it = item.getAsJsonObject();
                if (it.has("text")) sb.append(" text \"").append(it.get("text").getAsString()).append('"');
                if (it.has("list_text")) {
                    for (JsonElement t : it.getAsJsonArray("list_text")) {
                        sb.append(" text \"").append(t.getAsJsonObject().get("text").getAsString()).append('"');
                    }
                }
                if (it.has("zip_bmp")) sb.append(" picture ").append(it.get("zip_bmp").getAsString().length()).append(" Base64 chars");
            }
        }
        return sb.toString();
    }

    private static JsonObject cmdAck(String cmd) {
        JsonObject a = new JsonObject();
        a.addProperty("cmd", cmd);
        return a;
    }

    private static JsonObject obj(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static void print(String line) {
        System.out.println("[led] " + (line.length() > 300 ? line.substring(0, 300) + "…" : line));
    }
}
