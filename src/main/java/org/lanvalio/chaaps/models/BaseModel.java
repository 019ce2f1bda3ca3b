/*
 * Base class giving a deep copy of any Serializable value by serializing it and reading it back.
 */
package org.lanvalio.chaaps.models;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

public class BaseModel implements Serializable {
    public <T extends Serializable> T clone(T list) {
        return SerializationUtils.clone(list);
    }
}
