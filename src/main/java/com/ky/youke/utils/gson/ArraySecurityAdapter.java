/*
 * Gson deserializer for List types that tolerates non-array input: a JSON array is turned into a
 * list element by element through the context, using the list's declared item type, while any
 * other value yields an empty list rather than an error.
 */
package com.ky.youke.utils.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArraySecurityAdapter implements JsonDeserializer<List<?>> {

    @Override
    public List<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();


            // Requires typeOfT to be parameterized; for List<Foo> this is Foo, but a raw List is
            // not a ParameterizedType and the cast throws.
            Type itemType = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];

            List cheeses = new ArrayList();


            for (int i = 0; i < array.size(); i++) {
                JsonElement element = array.get(i);
                Object item = context.deserialize(element , itemType);
                cheeses.add(item);

            }
            return cheeses;
        } else {
            return Collections.EMPTY_LIST;
        }
    }
}
