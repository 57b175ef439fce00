/*
 * Event payload declaring no fields of its own beyond ProtoEntity.
 */
package cn.com.bellarex.protobuf.multimedia.mulitvideo;

import com.feinno.serialization.protobuf.ProtoEntity;

public class BNMVEventUserRefuse extends ProtoEntity {
}
