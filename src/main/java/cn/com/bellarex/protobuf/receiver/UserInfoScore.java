package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;

/**
 * Score part of BNNotifyCollectionReqArgs.
 * No caller reads this part yet, so it declares no fields.
 */
public class UserInfoScore extends ProtoEntity {
}
