/*
 * An empty message body that declares no fields of its own beyond the ProtoEntity base.
 */
package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;

public class RequestGetSessionCodeReqArgs extends ProtoEntity {

}
