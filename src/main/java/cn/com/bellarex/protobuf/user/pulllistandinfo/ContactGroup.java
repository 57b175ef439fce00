package cn.com.bellarex.protobuf.user.pulllistandinfo;

import com.feinno.serialization.protobuf.ProtoEntity;

/**
 * One buddy group of ContactList.
 * No caller reads this part yet, so it declares no fields.
 */
public class ContactGroup extends ProtoEntity {
}
