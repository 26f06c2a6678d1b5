package kd.mpscmm.msrcs.formplugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import kd.bos.orm.DataStore;

/**
 * 表单测试数据：清空内存库后装入 rebate-forms-data.json（一个政策目标可算出返利的最小数据）。
 */
public final class FormTestData {

    private FormTestData() {
    }

    public static void load() {
        DataStore.clear();
        try (InputStream in = FormTestData.class.getResourceAsStream("/rebate-forms-data.json")) {
            DataStore.loadJson(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
