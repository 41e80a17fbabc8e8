/*
 * Stand-in for the payroll platform: finds exchange rates in the store rows of bd_exrate (orgcur, cur,
 * exrate, effectdate, exrtetable). The row of the key's rate table with the latest effectdate not after
 * the key's date wins; a row quoted the other way round (orgcur and cur swapped) counts too, with
 * quoteType true. The same currency on both sides has rate 1; no row found gives null. Answers are kept
 * for the life of the manager.
 */
package kd.swc.hsbp.business.exchangerate;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Queries;
import kd.bos.orm.query.QFilter;

public class ExchangeRateManager {
    static final String ENTITY = "bd_exrate";

    private final Map<ExchangeRateKey, ExchangeRateInfo> rates = new HashMap<>();

    public ExchangeRateInfo getExRate(ExchangeRateKey key) {
        if (!rates.containsKey(key)) {
            rates.put(key, find(key));
        }
        return rates.get(key);
    }

    private static ExchangeRateInfo find(ExchangeRateKey key) {
        if (Objects.equals(key.getCurId(), key.getOrgCurId())) {
            return new ExchangeRateInfo(BigDecimal.ONE, false);
        }
        QFilter filter = new QFilter("exrtetable.id", "=", key.getExRateTableId());
        filter.and("effectdate", "<=", new Date(key.getRateDate()));
        QFilter direct = new QFilter("orgcur.id", "=", key.getOrgCurId()).and("cur.id", "=", key.getCurId());
        QFilter reverse = new QFilter("orgcur.id", "=", key.getCurId()).and("cur.id", "=", key.getOrgCurId());
        filter.and(direct.or(reverse));
        List<DynamicObject> rows = Queries.find(ENTITY, new QFilter[]{filter}, "effectdate desc");
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObject row = rows.get(0);
        for (DynamicObject candidate : rows) {
            // on the same effective date a row quoted the direct way is preferred
            if (candidate.getDate("effectdate").equals(row.getDate("effectdate"))
                    && Objects.equals(candidate.getLong("orgcur.id"), key.getOrgCurId())) {
                row = candidate;
                break;
            }
        }
        boolean quoteType = !Objects.equals(row.getLong("orgcur.id"), key.getOrgCurId());
        return new ExchangeRateInfo(row.getBigDecimal("exrate"), quoteType);
    }
}
