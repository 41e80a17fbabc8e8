/*
 * Stand-in for the host platform: design metadata, read from the same file as the runtime metadata,
 * metadata/<number>.json. The id of an entity's metadata is its number; its items are its fields
 * (entry fields included), each with id "<number>.<field>". An amount field may name its currency
 * field: "salary": {"type": "amount", "currency": "currency"}.
 */
package kd.bos.metadata.dao;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;

public class MetadataDao {
    private MetadataDao() {
    }

    /** The id of the entity's metadata (its number), or null when there is none. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return EntityMetadataCache.exists(number) ? number : null;
    }

    public static EntityMetadata readBaseMeta(String id, MetaCategory category) {
        JSONObject spec = null;
        try (InputStream in = id == null ? null
                : MetadataDao.class.getClassLoader().getResourceAsStream("metadata/" + id + ".json")) {
            spec = in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new KDBizException("Cannot read metadata " + id + ": " + e.getMessage());
        }
        if (spec == null) {
            throw new KDBizException("No metadata " + id + ".");
        }
        EntityMetadata metadata = new EntityMetadata(id);
        addItems(metadata, id, spec.getJSONObject("fields"));
        return metadata;
    }

    private static void addItems(EntityMetadata metadata, String number, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            JSONObject spec = field.getValue() instanceof JSONObject ? (JSONObject) field.getValue() : null;
            String kind = spec != null ? spec.getString("type") : String.valueOf(field.getValue()).trim().split("\\s+")[0];
            EntityItem<?> item;
            if ("amount".equals(kind)) {
                AmountField amount = new AmountField();
                String currency = spec == null ? null : spec.getString("currency");
                amount.setCurrencyFieldId(currency == null ? null : number + "." + currency);
                item = amount;
            } else if ("boolean".equals(kind)) {
                item = new CheckBoxField();
            } else {
                item = new EntityItem<>();
            }
            item.setId(number + "." + field.getKey());
            item.setKey(field.getKey());
            if (spec != null && spec.getString("name") != null) {
                item.setName(new LocaleString(spec.getString("name")));
            }
            metadata.getItems().add(item);
            if (spec != null && ("entry".equals(kind) || "subentry".equals(kind))) {
                addItems(metadata, number, spec.getJSONObject("fields"));
            }
        }
    }
}
