package com.alladex.app.cyrinex.models.base;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.upload.RequestParams;

/**
 * A model that fills itself from the server's JSON and travels in a Parcel as JSON.
 * Every field annotated with @JsonField is read from the key its json() names (the field's own
 * name when json() is empty) and written back under the same key by getAttributes, so that
 * setAttributes(getAttributes()) restores the model. A Parcel holds the class name, then the
 * JSON text: the shared creator reads the name, makes the class and lets readFromParcel read the
 * rest.
 */
public abstract class PJModel implements Parcelable, Cloneable {

    /** The @JsonField fields of each model class, collected once (see FieldCollector). */
    public static final HashMap<Class<?>, ArrayList<Field>> sDeclaredFields = new HashMap<>();

    public static final Random sRandom = new Random();

    private static final FieldCollector sFieldCollector = new FieldCollector();

    private static String jsonKey(Field field) {
        String key = field.getAnnotation(JsonField.class).json();
        return key.isEmpty() ? field.getName() : key;
    }

    /** Sets every @JsonField field whose key the object holds; other fields keep their values. */
    public PJModel setAttributes(JSONObject json) {
        for (Field field : sFieldCollector.getCachedFields(getClass())) {
            String key = jsonKey(field);
            Object raw = json.opt(key);
            // An absent key or JSON null leaves the field as it is.
            if (raw == null || raw == JSONObject.NULL || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = fromJson(raw, field.getType(), field.getGenericType());
                if (value != null) {
                    field.setAccessible(true);
                    field.set(this, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /** The model's @JsonField fields as JSON, under the keys setAttributes reads. */
    public JSONObject getAttributes() {
        JSONObject json = new JSONObject();
        for (Field field : sFieldCollector.getCachedFields(getClass())) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = toJson(field.get(this));
                if (value != null) {
                    json.put(jsonKey(field), value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /** Takes over every JSON field the other model holds, as if its JSON were read here. */
    public PJModel mergeAttributesFrom(PJModel other) {
        return setAttributes(other.getAttributes());
    }

    public void readFromParcel(Parcel in) {
        String text = in.readString();
        if (text != null) {
            try {
                setAttributes(new JSONObject(text));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeString(getAttributes().toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    // The packages of the models that a widget may name (under com.alladex.app.cyrinex.models).
    private static final String[] WIDGET_PACKAGES = {"", "acl.", "services.", "user.friend.", "user.welsarix.",
            "user.welsarix.biography."};

    /**
     * The model of one widget of a mixed list, filled from it: the server names each widget's model
     * by its class's simple name under "widget_type". Null when it names none of the models.
     */
    public static PJModel widget(JSONObject json) {
        String name = json.optString("widget_type");
        for (String pkg : WIDGET_PACKAGES) {
            try {
                Class<?> type = Class.forName("com.alladex.app.cyrinex.models." + pkg + name);
                if (!name.isEmpty() && PJModel.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers())) {
                    return (PJModel) fromJson(json, type, type);
                }
            } catch (Exception ignored) {
                // Not in this package.
            }
        }
        return null;
    }

    /** Converts a JSON value to the field's type; null when the type is not one a model holds. */
    private static Object fromJson(Object raw, Class<?> type, Type generic) throws Exception {
        if (type == int.class || type == Integer.class) {
            return raw instanceof Number ? ((Number) raw).intValue() : (int) parseDouble(raw);
        } else if (type == long.class || type == Long.class) {
            return raw instanceof Number ? ((Number) raw).longValue() : (long) parseDouble(raw);
        } else if (type == double.class || type == Double.class) {
            return parseDouble(raw);
        } else if (type == float.class || type == Float.class) {
            return (float) parseDouble(raw);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) parseDouble(raw);
        } else if (type == short.class || type == Short.class) {
            return (short) parseDouble(raw);
        } else if (type == boolean.class || type == Boolean.class) {
            // The server sends flags as true/false, as 0/1 or as "0"/"1".
            if (raw instanceof Boolean) {
                return raw;
            }
            if (raw instanceof Number) {
                return ((Number) raw).doubleValue() != 0;
            }
            String text = raw.toString();
            return text.equalsIgnoreCase("true") || (!text.isEmpty() && !text.equalsIgnoreCase("false") && parseDouble(text) != 0);
        } else if (type == String.class || type == CharSequence.class) {
            return raw.toString();
        } else if (type.isInstance(raw)) {
            // JSONObject, JSONArray or Object fields take the value as it is.
            return raw;
        } else if (Modifier.isAbstract(type.getModifiers()) && PJModel.class.isAssignableFrom(type) && raw instanceof JSONObject) {
            // A list of mixed widgets (a profile section's, a form's): each names its model.
            return widget((JSONObject) raw);
        } else if (PJModel.class.isAssignableFrom(type) && raw instanceof JSONObject) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return ((PJModel) constructor.newInstance()).setAttributes((JSONObject) raw);
        } else if (Collection.class.isAssignableFrom(type) && raw instanceof JSONArray) {
            Type elementType = typeArgument(generic, 0);
            JSONArray array = (JSONArray) raw;
            ArrayList<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                Object value = item == null || item == JSONObject.NULL
                        ? null : fromJson(item, rawClass(elementType), elementType);
                if (value != null) {
                    list.add(value);
                }
            }
            return list;
        } else if (Map.class.isAssignableFrom(type) && raw instanceof JSONObject) {
            Type keyType = typeArgument(generic, 0);
            Type valueType = typeArgument(generic, 1);
            JSONObject object = (JSONObject) raw;
            HashMap<Object, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object item = object.opt(key);
                Object value = item == null || item == JSONObject.NULL
                        ? null : fromJson(item, rawClass(valueType), valueType);
                map.put(fromJson(key, rawClass(keyType), keyType), value);
            }
            return map;
        } else if (type == RequestParams.class && raw instanceof JSONObject) {
            // Request parameters the server hands over for a follow-up call.
            JSONObject object = (JSONObject) raw;
            RequestParams params = new RequestParams();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.add(key, object.get(key));
            }
            return params;
        }
        return null;
    }

    private static Object toJson(Object value) throws JSONException {
        if (value == null) {
            return null;
        } else if (value instanceof PJModel) {
            return ((PJModel) value).getAttributes();
        } else if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                Object converted = toJson(item);
                if (converted != null) {
                    array.put(converted);
                }
            }
            return array;
        } else if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        } else if (value instanceof Number || value instanceof Boolean || value instanceof String
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        } else if (value instanceof CharSequence) {
            return value.toString();
        }
        // Anything else (request parameters, views, files) is not sent back as JSON.
        return null;
    }

    private static double parseDouble(Object raw) {
        String text = raw.toString().trim();
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    private static Type typeArgument(Type generic, int index) {
        if (generic instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) generic).getActualTypeArguments();
            if (index < arguments.length) {
                return arguments[index];
            }
        }
        return Object.class;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        } else if (type instanceof java.lang.reflect.WildcardType) {
            return rawClass(((java.lang.reflect.WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }
}
