// Stand-in for the kd.bos platform: JSON (de)serialization of beans, on fastjson.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    public static <T> T fromJsonString(String json, Class<T> c) {
        return JSON.parseObject(json, c);
    }

    public static String toJsonString(Object o) {
        return JSON.toJSONString(o);
    }
}
