package kd.mpscmm.msrcs.engine.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 输出字段的表达式取值（数据取自 example/data.json）
 */
class ExpressionHelperTest {

    @Test
    void srcFieldsAreReadFromTheObjectAndOtherTextComesBackUnchanged() throws IOException {
        DataStore.clear();
        DataStore.loadJson(Files.readString(Path.of("example/data.json")));
        DynamicObject target = BusinessDataServiceHelper.loadSingle(1001L, "occpic_rebatetarget");

        assertEquals("PT-0001", ExpressionHelper.getExpValue("{src.billno}", target));
        assertEquals("渠道销售返利", ExpressionHelper.getExpValue("渠道销售返利", target));
        assertEquals("{src.}", ExpressionHelper.getExpValue("{src.}", target));
        Date now = (Date) ExpressionHelper.getExpValue("currentdate()", target);
        assertTrue(Math.abs(System.currentTimeMillis() - now.getTime()) < 5000, now.toString());
    }
}
