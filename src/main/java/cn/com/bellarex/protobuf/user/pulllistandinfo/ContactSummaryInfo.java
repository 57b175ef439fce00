package cn.com.bellarex.protobuf.user.pulllistandinfo;

import com.feinno.serialization.protobuf.ProtoEntity;

/**
 * One contact of ContactList and PubPlatformList.
 * No caller reads this part yet, so it declares no fields.
 */
public class ContactSummaryInfo extends ProtoEntity {
}
