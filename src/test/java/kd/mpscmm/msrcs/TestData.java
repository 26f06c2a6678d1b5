/*
 * Resets the in-memory data store and fills it from one JSON text, read either from a classpath
 * test resource or from the example data file relative to the working directory. Both entry points
 * go through clearAndLoad, so each test starts from exactly one data set.
 */
package kd.mpscmm.msrcs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import kd.bos.orm.DataStore;

/**
 * 测试数据：清空内存库后装入一份 json 数据。
 * <p>
 * rebate-forms-data.json 是一个政策目标可算出返利的最小数据；example/data.json 是 README 示例的数据。
 */
public final class TestData {

    private TestData() {
    }

    /** 装入测试资源，如 /rebate-forms-data.json */
    public static void load(String resource) {
        try (InputStream in = TestData.class.getResourceAsStream(resource)) {
            clearAndLoad(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** 装入 README 示例的数据 example/data.json */
    public static void loadExample() {
        try {
            clearAndLoad(Files.readString(Path.of("example/data.json")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Clearing first means rows from an earlier test never mix with the newly loaded data.
     */
    private static void clearAndLoad(String json) {
        DataStore.clear();
        DataStore.loadJson(json);
    }
}
