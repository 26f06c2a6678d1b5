/*
 * Checks on the example data that scheme 1 returns its single data-source row, which names the
 * sales order bill, and that an unknown scheme id raises a runtime exception with a fixed message.
 */
package kd.mpscmm.msrcs.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.mpscmm.msrcs.TestData;

/**
 * 返利方案：数据来源分录（数据取自 example/data.json）
 */
class RebateSchemeServiceHelperTest {

    @Test
    void aSchemeGivesItsSourceRowsAndAMissingSchemeIsRefused() {
        TestData.loadExample();

        DynamicObjectCollection sources = RebateSchemeServiceHelper.getDataSourceList(1L);
        assertEquals(1, sources.size());
        assertEquals("ocbsoc_saleorder", sources.get(0).getString("srcbill"));

        // Id 99 is absent from the example data.
        RuntimeException e = assertThrows(RuntimeException.class, () -> RebateSchemeServiceHelper.getDataSourceList(99L));
        assertEquals("返利方案不存在", e.getMessage());
    }
}
