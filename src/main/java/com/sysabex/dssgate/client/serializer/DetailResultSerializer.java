/*
 * Jackson serializer for String values that writes the real text in general and the fixed text
 * "N/A" when the Env system property equals PROD, ignoring case.
 */
package com.sysabex.dssgate.client.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class DetailResultSerializer extends StdSerializer<String> {

    private static final long serialVersionUID = 2556245383896220524L;

    public DetailResultSerializer() {
        this(null);
    }

    public DetailResultSerializer(Class<String> t) {
        super(t);
    }

    // Hides the value when the "Env" system property is PROD
    @Override
    public void serialize(String value, JsonGenerator generator, SerializerProvider provider) throws IOException {
        // The property is read on every call, so a change to Env takes effect on the next
        // serialization. If the property is missing, System.getProperty returns null and
        // equalsIgnoreCase returns false, so the real value is written. Because case is ignored,
        // "prod" also hides the value.
        if (!"PROD".equalsIgnoreCase(System.getProperty("Env"))) {
            generator.writeString(value);
        } else {
            generator.writeString("N/A");
        }
    }
}
