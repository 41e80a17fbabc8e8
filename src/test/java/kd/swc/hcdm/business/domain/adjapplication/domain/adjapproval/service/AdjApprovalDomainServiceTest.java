/*
 * Tests confirmation-letter text generation. Five adjustment variables are stored before each
 * test. generateAdjConfirmTextWithParam fills each template's content from a per-template list of
 * value maps. Braced codes are placeholders, and a bracketed segment repeats once per value map;
 * the expected strings show how blanks, nulls, missing values and missing templates come out.
 */
package kd.swc.hcdm.business.domain.adjapplication.domain.adjapproval.service;

import static kd.swc.hcdm.business.domain.adjapplication.service.AdjConfirmRows.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class AdjApprovalDomainServiceTest {
    private final AdjApprovalDomainService service = DomainFactory.getInstance(AdjApprovalDomainService.class);

    @BeforeEach
    void putVariables() {
        DataStore.clear();
        // Each variable maps a code to a display name; a placeholder left unfilled comes out as
        // that name in braces, so {level} renders as the level name.
        variable("salary", "月薪", 1);
        variable("item", "项目", 2);
        variable("amount", "金额", 3);
        variable("bonus", "奖金", 4);
        variable("level", "职级", 5);
    }

    @Test
    void valuesFillPlaceholdersLoopSegmentsRepeatAndUnfilledNumbersShowTheirNames() {
        Map<Long, DynamicObject> templates = new HashMap<>();
        // Template 1 mixes plain placeholders with a bracketed loop segment, and template 2 is
        // null.
        templates.put(1L, template("<p>月薪{salary}，奖金{bonus}</p><p style=\"text-indent:2em;\">[{item}：{amount}]</p><p>{level}</p>"));
        templates.put(2L, null);
        // Only the first map carries salary and bonus; the bonus is a single space, and level is
        // in neither map.
        Map<String, String> first = new HashMap<>(Map.of("salary", "8,000.00", "item", "基本工资", "amount", "5,000.00", "bonus", " "));
        Map<String, String> second = Map.of("item", "岗位工资", "amount", "3,000.00");
        Map<Long, List<Map<String, String>>> values = Map.of(1L, List.of(first, second));

        Map<Long, String> texts = service.generateAdjConfirmTextWithParam(List.of(1L, 2L),
                Set.of("salary", "item", "amount", "bonus", "level"), values, templates);

        // Plain placeholders take values from the first map. The loop segment becomes one
        // paragraph per map, each copying the outer style (written with a space after style=). The
        // outer opening tag is kept and the blank bonus renders as nothing.
        assertEquals("<p>月薪8,000.00，奖金</p><p style=\"text-indent:2em;\">"
                + "<p style= \"text-indent:2em;\">基本工资：5,000.00</p><p style= \"text-indent:2em;\">岗位工资：3,000.00</p>"
                + "<p>{职级}</p>", texts.get(1L));
        // A null template still gets an entry, holding an empty string.
        assertEquals("", texts.get(2L));
    }

    @Test
    void aNullValueInALoopSegmentIsLeftEmpty() {
        Map<String, String> value = new HashMap<>(Map.of("item", "基本工资"));
        // A HashMap is used because Map.of rejects null values.
        value.put("amount", null);

        Map<Long, String> texts = service.generateAdjConfirmTextWithParam(List.of(1L), Set.of("item", "amount"),
                Map.of(1L, List.of(value)), Map.of(1L, template("<p>[{item}：{amount}]</p>")));

        // The null amount renders as nothing, and the repeated paragraph gets a bare opening tag
        // because the outer one has no attributes.
        assertEquals("<p><p>基本工资：</p>", texts.get(1L));
    }

    private static DynamicObject template(String content) {
        DynamicObject template = new SWCDataServiceHelper("hcdm_adjconfirmtpl").generateEmptyDynamicObject();
        template.set("content", content);
        return template;
    }
}
