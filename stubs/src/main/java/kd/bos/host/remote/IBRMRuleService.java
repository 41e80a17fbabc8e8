/*
 * Stand-in for the host's rule engine (brm): a scene request is answered from the rule rows of
 * brm_scenerule kept in the store. A rule of the request's app and scene matches when its business
 * unit is empty or the request's, and the input named by its inputentity has the id inputid; the
 * results of the matching rules come back in the engine's reply form. A scene without rules fails.
 */
package kd.bos.host.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Queries;
import kd.bos.host.Values;
import kd.bos.orm.query.QFilter;

public final class IBRMRuleService {
    private IBRMRuleService() {
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> callRuleEngineForOriginal(Map<String, Object> request) {
        QFilter filter = new QFilter("bizapp", "=", request.get("bizApp"));
        filter.and("scenenumber", "=", request.get("sceneNumber"));
        List<DynamicObject> rules = Queries.find("brm_scenerule", new QFilter[] {filter}, "id");
        Map<String, Object> reply = new HashMap<>();
        if (rules.isEmpty()) {
            reply.put("responseCode", "404");
            reply.put("errorMsg", "No rule of scene " + request.get("sceneNumber") + ".");
            return reply;
        }
        Map<String, Object> inputs = (Map<String, Object>) request.getOrDefault("inputParams", new HashMap<>());
        String buNumber = (String) request.get("buNumber");
        List<Map<String, Object>> matches = new ArrayList<>();
        for (DynamicObject rule : rules) {
            String ruleBu = rule.getString("bunumber");
            Object input = inputs.get(rule.getString("inputentity"));
            boolean buFits = Values.isEmpty(ruleBu) || ruleBu.equals(buNumber);
            if (buFits && input != null && Values.toLong(input) == rule.getLong("inputid")) {
                Map<String, Object> match = new HashMap<>();
                match.put("value", rule.getLong("result"));
                matches.add(match);
            }
        }
        Map<String, Object> ruleResult = new HashMap<>();
        ruleResult.put("matchResults", matches);
        Map<String, Object> policy = new HashMap<>();
        policy.put("ruleResults", List.of(ruleResult));
        reply.put("responseCode", "200");
        reply.put("policyResults", List.of(policy));
        return reply;
    }
}
