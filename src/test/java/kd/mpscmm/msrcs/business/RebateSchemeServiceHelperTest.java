package kd.mpscmm.msrcs.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;

/**
 * 返利方案：数据来源分录（数据取自 example/data.json）
 */
class RebateSchemeServiceHelperTest {

    @Test
    void aSchemeGivesItsSourceRowsAndAMissingSchemeIsRefused() throws IOException {
        DataStore.clear();
        DataStore.loadJson(Files.readString(Path.of("example/data.json")));

        DynamicObjectCollection sources = RebateSchemeServiceHelper.getDataSourceList(1L);
        assertEquals(1, sources.size());
        assertEquals("ocbsoc_saleorder", sources.get(0).getString("srcbill"));

        RuntimeException e = assertThrows(RuntimeException.class, () -> RebateSchemeServiceHelper.getDataSourceList(99L));
        assertEquals("返利方案不存在", e.getMessage());
    }
}
