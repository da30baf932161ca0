// Stands in for the native library ys_parse_tlv (JSON <-> binary TLV packets, zlib) that CmdUtils loads.
package com.yj.led.device;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Wire format. A JSON value becomes TLV: a tag byte, then 'o' u16 count + (u16 key length, UTF-8 key, value)*,
 * 'a' u16 count + values, 's' u32 length + UTF-8, 'b' u32 length + raw bytes (read back as Base64 text),
 * 'i' i64, 'd' f64, 't', 'f', 'n'. All numbers are little-endian. The TLV is cut into packets of
 * header (A5 5A, u32 stamp, u16 index, u16 count, u16 chunk length) + at most CHUNK bytes.
 */
public class TlvCodec {
    public static final int CHUNK = 480;
    public static final int HEADER = 12;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Packets of one message; an "upgrade" command gets the bytes of the file at its "path" ('b'). */
    public static List<byte[]> encode(String json, int stamp) throws Exception {
        JsonElement root = JsonParser.parseString(json);
        JsonObject cmd = root.isJsonObject() && root.getAsJsonObject().get("cmd") instanceof JsonObject
                ? root.getAsJsonObject().getAsJsonObject("cmd") : null;
        JsonObject upgrade = cmd != null && cmd.get("upgrade") instanceof JsonObject ? cmd.getAsJsonObject("upgrade") : null;
        byte[] file = upgrade == null ? null : Files.readAllBytes(new File(upgrade.get("path").getAsString()).toPath());
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        write(tlv, root, upgrade, file);
        byte[] body = tlv.toByteArray();
        int count = Math.max(1, (body.length + CHUNK - 1) / CHUNK);
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int len = Math.min(CHUNK, body.length - i * CHUNK);
            ByteBuffer p = ByteBuffer.allocate(HEADER + len).order(ByteOrder.LITTLE_ENDIAN);
            p.put((byte) 0xA5).put((byte) 0x5A).putInt(stamp).putShort((short) i).putShort((short) count)
                    .putShort((short) len).put(body, i * CHUNK, len);
            packets.add(p.array());
        }
        return packets;
    }

    /** What CmdUtils.parseJson returns: each packet as [u16 little-endian length][packet]. */
    public static byte[] records(List<byte[]> packets) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : packets) {
            out.write(p.length & 0xFF);
            out.write(p.length >> 8);
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, JsonElement e, JsonObject upgrade, byte[] file) {
        ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            out.write('o');
            out.write(b.putShort((short) (o.size() + (o == upgrade ? 1 : 0))).array(), 0, 2);
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                writeText(out, en.getKey(), 2);
                write(out, en.getValue(), upgrade, file);
            }
            if (o == upgrade) {
                writeText(out, "file", 2);
                out.write('b');
                out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(file.length).array(), 0, 4);
                out.write(file, 0, file.length);
            }
        } else if (e.isJsonArray()) {
            out.write('a');
            out.write(b.putShort((short) e.getAsJsonArray().size()).array(), 0, 2);
            for (JsonElement x : e.getAsJsonArray()) write(out, x, upgrade, file);
        } else if (e.isJsonNull()) {
            out.write('n');
        } else if (e.getAsJsonPrimitive().isBoolean()) {
            out.write(e.getAsBoolean() ? 't' : 'f');
        } else if (e.getAsJsonPrimitive().isNumber()) {
            String n = e.getAsString();
            boolean whole = n.matches("-?\\d{1,18}");
            out.write(whole ? 'i' : 'd');
            if (whole) b.putLong(Long.parseLong(n)); else b.putDouble(Double.parseDouble(n));
            out.write(b.array(), 0, 8);
        } else {
            out.write('s');
            writeText(out, e.getAsString(), 4);
        }
    }

    private static void writeText(ByteArrayOutputStream out, String s, int lenBytes) {
        byte[] t = s.getBytes(StandardCharsets.UTF_8);
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(t.length).array(), 0, lenBytes);
        out.write(t, 0, t.length);
    }

    /** Joins the packets of one message, in order, as they arrive; gives the JSON once the last is in. */
    public static class Assembler {
        private byte[][] parts;
        private int have;

        /** null until the message is complete; IllegalArgumentException when the packet is not one of ours. */
        public String add(byte[] data, int length) {
            if (packetLength(data, length) <= 0) throw new IllegalArgumentException("not a packet");
            ByteBuffer p = ByteBuffer.wrap(data, 0, length).order(ByteOrder.LITTLE_ENDIAN);
            p.position(6);
            int index = p.getShort() & 0xFFFF, count = p.getShort() & 0xFFFF, len = p.getShort() & 0xFFFF;
            if (index >= count) throw new IllegalArgumentException("bad index");
            if (index == 0 || parts == null || parts.length != count) {
                parts = new byte[count][];
                have = 0;
            }
            if (parts[index] == null) have++;
            parts[index] = new byte[len];
            p.get(parts[index]);
            if (have < count) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (byte[] part : parts) body.write(part, 0, part.length);
            parts = null;
            return GSON.toJson(read(ByteBuffer.wrap(body.toByteArray()).order(ByteOrder.LITTLE_ENDIAN)));
        }
    }

    /** Length of the whole packet at the start of buf, 0 while incomplete, -1 when buf does not start with one. */
    public static int packetLength(byte[] buf, int length) {
        if (length >= 2 && (buf[0] != (byte) 0xA5 || buf[1] != (byte) 0x5A)) return -1;
        if (length < HEADER) return 0;
        int len = HEADER + ((buf[10] & 0xFF) | (buf[11] & 0xFF) << 8);
        return len <= length ? len : 0;
    }

    private static JsonElement read(ByteBuffer b) {
        switch (b.get()) {
            case 'o': {
                JsonObject o = new JsonObject();
                for (int n = b.getShort() & 0xFFFF; n > 0; n--) {
                    String key = readText(b, b.getShort() & 0xFFFF);
                    o.add(key, read(b));
                }
                return o;
            }
            case 'a': {
                JsonArray a = new JsonArray();
                for (int n = b.getShort() & 0xFFFF; n > 0; n--) a.add(read(b));
                return a;
            }
            case 's': return new JsonPrimitive(readText(b, b.getInt()));
            case 'b': {
                byte[] raw = new byte[b.getInt()];
                b.get(raw);
                return new JsonPrimitive(Base64.getEncoder().encodeToString(raw));
            }
            case 'i': return new JsonPrimitive(b.getLong());
            case 'd': return new JsonPrimitive(b.getDouble());
            case 't': return new JsonPrimitive(true);
            case 'f': return new JsonPrimitive(false);
            case 'n': return JsonNull.INSTANCE;
            default: throw new IllegalArgumentException("bad tag");
        }
    }

    private static String readText(ByteBuffer b, int len) {
        byte[] t = new byte[len];
        b.get(t);
        return new String(t, StandardCharsets.UTF_8);
    }

    public static byte[] deflate(byte[] data, int length) {
        Deflater d = new Deflater();
        d.setInput(data, 0, length);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) out.write(buf, 0, d.deflate(buf));
        d.end();
        return out.toByteArray();
    }

    public static byte[] inflate(byte[] data) throws Exception {
        Inflater inf = new Inflater();
        inf.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!inf.finished()) {
            int n = inf.inflate(buf);
            if (n == 0 && (inf.needsInput() || inf.needsDictionary())) break;
            out.write(buf, 0, n);
        }
        inf.end();
        return out.toByteArray();
    }
}
