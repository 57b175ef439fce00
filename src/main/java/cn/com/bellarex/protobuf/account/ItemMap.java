package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;

/**
 * One entry of GetNavInfoV5RspArgs.navInfos.
 * No caller reads this part yet, so it declares no fields.
 */
public class ItemMap extends ProtoEntity {
}
