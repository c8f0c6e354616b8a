package com.quanerex.android.authentication.core;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

public class SerializationUtils {

    /**
     * Private class constructor
     */
    private SerializationUtils() {
        //Private constructor
    }

    /**
     * Deserializes an object of the given class
     *
     * @param object to be deserialized
     * @return Object
     * @throws IOException on deserializing
     */
    public static Object deserialize(final byte[] object, final Class classToDeserialize) throws IOException {
        if (object == null) {
            throw new IOException();
        }
        return AuthenticationObjectMapper.getInstance().readValue(object, classToDeserialize);
    }

    /**
     * Deserializes a list of objects
     *
     * @param list          JSON representation of the list of objects
     * @param classToCreate Class of the object to be deserialized
     * @param <Result>      Class of the object
     * @return list deserialized
     * @throws IOException on deserializing
     */
    public static <Result> List<Result> deserializeList(final byte[] list, final Class<Result> classToCreate) throws IOException {
        return AuthenticationObjectMapper.getInstance().readValue(list,
                AuthenticationObjectMapper.getInstance().getTypeFactory().constructCollectionType(List.class, classToCreate));
    }

    /**
     * Serialize a object using {@link AuthenticationObjectMapper#writeValueAsString(Object)}
     *
     * @param object to be serialized
     * @return array of bytes representing the result
     * @throws IOException on serializing
     */
    public static byte[] serialize(final Object object) throws IOException {
        final String result = AuthenticationObjectMapper.getInstance().writeValueAsString(object);
        return result.getBytes(Charset.forName("UTF-8"));
    }
}
