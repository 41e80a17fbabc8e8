/*
 * Stand-in for the host platform: entity metadata, read from the classpath file metadata/<number>.json:
 *   {"name": "display name", "table": "t_...", "pk": "long" or "string",
 *    "fields": {"field": "kind", "ref": "basedata hsbs_employee",
 *               "other": {"type": "kind", "entity": "...", "column": "f...", "name": "...", "mustinput": true},
 *               "multi": {"type": "mulbasedata", "entity": "...", "table": "t_..."},
 *               "entry": {"type": "entry", "table": "t_...", "fields": {...}}},
 *    "operations": {"operation key": ["operation plug-in class", ...]}}
 * Kinds: text, mltext, long, bigint, int, decimal, amount, date, datetime, time, boolean, combo,
 * mulcombo, picture, icon, admindivision, basedata, flex, mulbasedata, entry, subentry (an entry in an
 * entry). A combo or mulcombo field lists its items as "items": {"value": "display name", ...}. A query
 * entity names the main entity it is built on: "query": "<number>". A column defaults to "f" + the
 * field name ("f" + name + "id" for a basedata field); the primary key is id (column fid,
 * fentryid in an entry), and entry rows also hold seq. A referenced base-data entity without a file of
 * its own gets the plain base-data type: id, number, name.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IconProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.KDBizException;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, MainEntityType> REFERENCE_TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    /**
     * Unlike the platform, which loads entity metadata from its own metadata store, this stub
     * builds the type from the classpath JSON file on first request. It then keeps the type in
     * TYPES for the life of the JVM, so later edits to the file are not read again. The same
     * instance is handed to every caller.
     */
    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            JSONObject spec = readSpec(number);
            if (spec == null) {
                throw new KDBizException("No metadata for entity " + number + " (metadata/" + number + ".json).");
            }
            type = build(number, spec);
            TYPES.put(number, type);
        }
        return type;
    }

    /** Whether the entity has metadata. */
    public static boolean exists(String number) {
        return TYPES.containsKey(number) || EntityMetadataCache.class.getClassLoader()
                .getResource("metadata/" + number + ".json") != null;
    }

    /** The numbers of all entities that have metadata on the classpath. */
    public static java.util.Set<String> allNumbers() {
        java.util.Set<String> numbers = new java.util.TreeSet<>();
        try {
            java.util.Enumeration<java.net.URL> folders = EntityMetadataCache.class.getClassLoader().getResources("metadata");
            while (folders.hasMoreElements()) {
                java.net.URL folder = folders.nextElement();
                if ("file".equals(folder.getProtocol())) {
                    String[] names = new java.io.File(folder.toURI()).list();
                    for (String name : names == null ? new String[0] : names) {
                        if (name.endsWith(".json")) {
                            numbers.add(name.substring(0, name.length() - 5));
                        }
                    }
                } else if ("jar".equals(folder.getProtocol())) {
                    java.net.JarURLConnection jar = (java.net.JarURLConnection) folder.openConnection();
                    jar.getJarFile().stream().map(java.util.zip.ZipEntry::getName)
                            .filter(name -> name.startsWith("metadata/") && name.endsWith(".json"))
                            .forEach(name -> numbers.add(name.substring(9, name.length() - 5)));
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new KDBizException("Cannot list metadata: " + e.getMessage());
        }
        return numbers;
    }

    /** The classes of the plug-ins that the entity's metadata registers for the operation. */
    public static List<String> getOperationPlugIns(String number, String operationKey) {
        JSONObject operations = exists(number) ? readSpec(number).getJSONObject("operations") : null;
        return operations == null || !operations.containsKey(operationKey) ? List.of()
                : operations.getJSONArray(operationKey).toJavaList(String.class);
    }

    /** The type of a reference to a base-data entity: a copy of its own metadata, or the plain base-data type. */
    public static DynamicObjectType getReferenceType(String number) {
        if (exists(number)) {
            return REFERENCE_TYPES.computeIfAbsent(number, key -> RefEntityType.of(getDataEntityType(key)));
        }
        return REFERENCE_TYPES.computeIfAbsent(number, key -> {
            MainEntityType type = new RefEntityType(key);
            addPrimaryKey(type, "long", "fid");
            type.addProperty(named(new TextProp(), "number", "fnumber", null));
            type.addProperty(named(new MuliLangTextProp(), "name", "fname", null));
            return type;
        });
    }

    private static JSONObject readSpec(String number) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader()
                .getResourceAsStream("metadata/" + number + ".json")) {
            return in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new KDBizException("Cannot read metadata of " + number + ": " + e.getMessage());
        }
    }

    private static MainEntityType build(String number, JSONObject spec) {
        MainEntityType type = spec.getString("query") != null ? new QueryEntityType(number, spec.getString("query"))
                : new MainEntityType(number);
        type.setAlias(spec.getString("table"));
        if (spec.getString("name") != null) {
            type.setDisplayName(new LocaleString(spec.getString("name")));
        }
        addPrimaryKey(type, spec.getString("pk"), "fid");
        addFields(type, spec.getJSONObject("fields"));
        return type;
    }

    private static void addPrimaryKey(DynamicObjectType type, String kind, String column) {
        FieldProp pk = "string".equals(kind) ? new TextProp() : new LongProp();
        type.addProperty(named(pk, "id", column, null));
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            JSONObject spec;
            if (field.getValue() instanceof JSONObject) {
                spec = (JSONObject) field.getValue();
            } else {
                String[] words = String.valueOf(field.getValue()).trim().split("\\s+");
                spec = new JSONObject();
                spec.put("type", words[0]);
                spec.put("entity", words.length > 1 ? words[1] : null);
            }
            type.addProperty(property(field.getKey(), spec));
        }
    }

    private static DynamicProperty property(String name, JSONObject spec) {
        String kind = spec.getString("type");
        String column = spec.getString("column") != null ? spec.getString("column")
                : "basedata".equals(kind) ? "f" + name + "id" : "f" + name;
        String display = spec.getString("name");
        boolean mustInput = spec.getBooleanValue("mustinput");
        switch (kind) {
            case "entry":
            case "subentry":
                EntryProp entry = named("entry".equals(kind) ? new EntryProp() : new SubEntryProp(), name,
                        spec.getString("table"), display);
                EntryType entryType = new EntryType(name);
                entryType.setAlias(spec.getString("table"));
                addPrimaryKey(entryType, "long", "fentryid");
                entryType.addProperty(named(new IntegerProp(), "seq", "fseq", null));
                addFields(entryType, spec.getJSONObject("fields"));
                entry.setItemType(entryType);
                return entry;
            case "mulbasedata":
                MulBasedataProp multi = named(new MulBasedataProp(), name,
                        spec.getString("table") != null ? spec.getString("table") : column, display);
                multi.setBaseEntityId(spec.getString("entity"));
                multi.setMustInput(mustInput);
                DynamicObjectType itemType = new DynamicObjectType(name);
                itemType.setPrimaryKeyName("pkid");
                itemType.addProperty(named(new LongProp(), "pkid", "fpkid", null));
                BasedataProp item = named(new BasedataProp(), "fbasedataid", "fbasedataid", null);
                item.setBaseEntityId(spec.getString("entity"));
                itemType.addProperty(item);
                multi.setItemType(itemType);
                return multi;
            case "basedata":
            case "flex":
                BasedataProp basedata = named("basedata".equals(kind) ? new BasedataProp() : new FlexProp(), name,
                        column, display);
                basedata.setBaseEntityId(spec.getString("entity"));
                basedata.setMustInput(mustInput);
                return basedata;
            default:
                FieldProp field = named(simple(kind, name), name, column, display);
                field.setMustInput(mustInput);
                JSONObject items = spec.getJSONObject("items");
                if (field instanceof ComboProp && items != null) {
                    for (Map.Entry<String, Object> choice : items.entrySet()) {
                        ((ComboProp) field).getComboItems()
                                .add(new ValueMapItem(choice.getKey(), new LocaleString(String.valueOf(choice.getValue()))));
                    }
                }
                return field;
        }
    }

    private static FieldProp simple(String kind, String name) {
        switch (kind) {
            case "text":
                return new TextProp();
            case "mltext":
                return new MuliLangTextProp();
            case "long":
                return new LongProp();
            case "bigint":
                return new BigIntProp();
            case "int":
                return new IntegerProp();
            case "decimal":
                return new DecimalProp();
            case "amount":
                return new AmountProp();
            case "date":
                return new DateProp();
            case "datetime":
                return new DateTimeProp();
            case "boolean":
                return new BooleanProp();
            case "combo":
                return new ComboProp();
            case "mulcombo":
                return new MulComboProp();
            case "time":
                return new TimeProp();
            case "picture":
                return new PictureProp();
            case "icon":
                return new IconProp();
            case "admindivision":
                return new AdminDivisionProp();
            default:
                throw new KDBizException("Unknown field kind " + kind + " of " + name + ".");
        }
    }

    private static <T extends DynamicProperty> T named(T property, String name, String alias, String display) {
        property.setName(name);
        property.setAlias(alias);
        if (display != null) {
            property.setDisplayName(new LocaleString(display));
        }
        return property;
    }
}
