/*
 * Rewrites JSON text before it is parsed by renaming object keys throughout the tree, and encodes
 * request parameter values. Both key operations strip any leading BOM and whitespace, parse with
 * one shared Jackson ObjectMapper, rebuild every object and array with renamed keys, and write the
 * copy back to a string. Scalar values pass through unchanged. Parse errors reach the caller as
 * exceptions.
 */
package com.wh.bdsd.xidada.util;

import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 服务器返回的 json 串在交给 jackson 解析前的处理，以及请求参数的编码
 */
public class JsonUtil {

    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * 去掉开头的 BOM 和空白，并把每个键的首字母改成小写（值不变），如 "StuId" 变成 "stuId"
     */
    public static String dealWithFirstChar(String json) throws Exception {
        return renameKeys(json, null, null);
    }

    /**
     * 把等于 keyword 或以 keyword 开头的键中的 keyword 换成 replacement（值不变），
     * 如 "Class" 变成 "Clazz"、"ClassId" 变成 "ClazzId"
     */
    public static String replaceKeyword(String json, String keyword, String replacement) throws Exception {
        return renameKeys(json, keyword, replacement);
    }

    /**
     * 编码请求参数值：字母、数字和 - _ . 不变，其他字符写成 %u 加 4 位小写十六进制，null 为空串
     */
    public static String toUnicode(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.') {
                sb.append(c);
            } else {
                // Example: a space (0x20) becomes %u0020. A character outside the BMP is two chars
                // in Java, so it is written as two %u groups.
                sb.append(String.format("%%u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    // keyword 为 null 时把键的首字母改成小写，否则替换键开头的 keyword
    private static String renameKeys(String json, String keyword, String replacement) throws Exception {
        int start = 0;
        while (start < json.length()
                && (json.charAt(start) == '\uFEFF' || Character.isWhitespace(json.charAt(start)))) {
            start++;
        }
        JsonNode node = mapper.readTree(json.substring(start));
        return mapper.writeValueAsString(rename(node, keyword, replacement));
    }

    private static JsonNode rename(JsonNode node, String keyword, String replacement) {
        if (node.isObject()) {
            ObjectNode result = mapper.createObjectNode();
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                String key = field.getKey();
                if (keyword == null) {
                    if (key.length() > 0) {
                        // Only the first char is lowered: "StuID" becomes "stuID", and an empty
                        // key is left alone.
                        key = Character.toLowerCase(key.charAt(0)) + key.substring(1);
                    }
                } else if (key.startsWith(keyword)) {
                    // The match is a case-sensitive prefix: "Classes" becomes "Clazzes", while
                    // "SubClass" is left as it is.
                    key = replacement + key.substring(keyword.length());
                }
                // If two keys map to the same new name, such as "Name" and "name", set keeps the
                // value of the later one.
                result.set(key, rename(field.getValue(), keyword, replacement));
            }
            return result;
        }
        if (node.isArray()) {
            ArrayNode result = mapper.createArrayNode();
            for (JsonNode child : node) {
                result.add(rename(child, keyword, replacement));
            }
            return result;
        }
        // Strings, numbers, booleans and null nodes are returned as they are.
        return node;
    }
}
