/*
 * Tests how an output expression is resolved against a loaded rebate-target record. A {src.field}
 * placeholder is read from the record, plain text and a placeholder with no field name come back
 * as given, and currentdate() yields the current time.
 */
package kd.mpscmm.msrcs.engine.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msrcs.TestData;

/**
 * 输出字段的表达式取值（数据取自 example/data.json）
 */
class ExpressionHelperTest {

    @Test
    void srcFieldsAreReadFromTheObjectAndOtherTextComesBackUnchanged() {
        // loadExample must run before loadSingle so that record 1001 exists.
        TestData.loadExample();
        DynamicObject target = BusinessDataServiceHelper.loadSingle(1001L, "occpic_rebatetarget");

        assertEquals("PT-0001", ExpressionHelper.getExpValue("{src.billno}", target));
        assertEquals("渠道销售返利", ExpressionHelper.getExpValue("渠道销售返利", target));
        assertEquals("{src.}", ExpressionHelper.getExpValue("{src.}", target));
        Date now = (Date) ExpressionHelper.getExpValue("currentdate()", target);
        // Allows five seconds between the expression's time and the test's own clock reading.
        assertTrue(Math.abs(System.currentTimeMillis() - now.getTime()) < 5000, now.toString());
    }
}
