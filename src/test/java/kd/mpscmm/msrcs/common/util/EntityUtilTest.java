/*
 * Checks two EntityUtil lookups. The first finds stored base data that matches new objects on both
 * number and name, keyed by the helper's own number-and-name key. The second renders a dotted
 * field path as display names; a subfield the base data lacks yields the same text that
 * notExistCol gives.
 */
package kd.mpscmm.msrcs.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msrcs.TestData;

/**
 * 同编号、同名称的基础资料查询（数据取自 example/data.json）
 */
class EntityUtilTest {

    private static DynamicObject newMaterial(String number, String name) {
        // Built through the data service so the object has the bd_material type; only number and
        // name are set, and it is never saved.
        DynamicObject material = BusinessDataServiceHelper.newDynamicObject("bd_material");
        material.set("number", number);
        material.set("name", name);
        return material;
    }

    @Test
    void newObjectsFindTheStoredOnesWithTheSameNumberAndName() {
        TestData.loadExample();
        DynamicObject same = newMaterial("M001", "变频空调");
        DynamicObject sameNameOnly = newMaterial("M009", "双门冰箱");

        Map<String, DynamicObject> stored = EntityUtil.querySameNumberAndNameEntity(List.of(same, sameNameOnly),
            "bd_material");

        assertEquals(201L, stored.get(EntityUtil.getNumberAndNameKey(same)).getLong("id"));
        // M009 shares only its name with a stored material and gets no entry, so both fields must
        // match.
        assertNull(stored.get(EntityUtil.getNumberAndNameKey(sameNameOnly)));
    }

    @Test
    void aFieldPathWhoseBaseDataLacksTheSubFieldIsReportedMissing() {
        MainEntityType model = EntityUtil.getMainEntityType("msrcs_rebatemodel");
        assertEquals("物料.编码", EntityUtil.getColFullName(model, "material.number"));
        // The path's first part resolves, but the missing subfield makes the whole path count as
        // not existing.
        assertEquals(EntityUtil.notExistCol("material.nosuchfield"), EntityUtil.getColFullName(model, "material.nosuchfield"));
    }
}
