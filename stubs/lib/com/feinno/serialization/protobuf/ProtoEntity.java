// Stand-in for the maker's serialization library (not available): base class of every protocol
// entity. Encoding is done by the reflection codec in Serializer, one package up.
package com.feinno.serialization.protobuf;

import com.feinno.serialization.Serializer;

import java.io.IOException;

public abstract class ProtoEntity {
    public byte[] toByteArray() throws IOException {
        return Serializer.encode(this);
    }
}
