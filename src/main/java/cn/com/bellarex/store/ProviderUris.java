/*
 * Builds one content URI per path segment, all under the authority cn.com.bellarex, for use with a
 * ContentResolver. Each is a static final Uri created once when the class loads and shared by
 * every caller. The class has no methods and keeps no other state, so adding a path means adding
 * one more constant in the same pattern.
 */
package cn.com.bellarex.store;

import android.net.Uri;

public final class ProviderUris {
    // Authority:"cn.com.bellarex"
    public static final Uri authorityUri = Uri.parse("content://cn.com.bellarex");
    public static final Uri userUri = Uri.withAppendedPath(authorityUri, "user");
    public static final Uri navNodeUri = Uri.withAppendedPath(authorityUri, "nav_node");
    public static final Uri navInfoUri = Uri.withAppendedPath(authorityUri, "nav_info");
    public static final Uri messageUri = Uri.withAppendedPath(authorityUri, "message");
    public static final Uri audiosMessageUri = Uri.withAppendedPath(authorityUri, "audios_message");
    /**
     * Underscores are unreserved characters, so encoding leaves segments like recent_conversation
     * unchanged.
     */
    public static final Uri recentConversationUri = Uri.withAppendedPath(authorityUri, "recent_conversation");
    public static final Uri systemMessageUri = Uri.withAppendedPath(authorityUri, "system_message");
    public static final Uri contactUri = Uri.withAppendedPath(authorityUri, "contact");
    public static final Uri contactGroupUri = Uri.withAppendedPath(authorityUri, "contact_group");
    public static final Uri contactGroupRelationUri = Uri.withAppendedPath(authorityUri, "contact_group_relation");
    public static final Uri contactGroupViewUri = Uri.withAppendedPath(authorityUri, "contact_group_view");
    public static final Uri discussionGroupUri = Uri.withAppendedPath(authorityUri, "discussion_group");
    public static final Uri discussionGroupMemberUri = Uri.withAppendedPath(authorityUri, "discussion_group_member");
    public static final Uri discussionGroupRelationshipUri = Uri.withAppendedPath(authorityUri, "discussion_group_relationship");
    public static final Uri bulkSmsMessageUri = Uri.withAppendedPath(authorityUri, "bulk_sms_message");
    public static final Uri groupMemberUri = Uri.withAppendedPath(authorityUri, "group_member");
    public static final Uri systemContactUri = Uri.withAppendedPath(authorityUri, "system_contact");
    public static final Uri richTextMessageUri = Uri.withAppendedPath(authorityUri, "rich_text_message");
    public static final Uri pgGroupUri = Uri.withAppendedPath(authorityUri, "pg_group");
    public static final Uri appUri = Uri.withAppendedPath(authorityUri, "app");
    public static final Uri openApiUri = Uri.withAppendedPath(authorityUri, "openapi");
    public static final Uri publicPlatformUri = Uri.withAppendedPath(authorityUri, "public_platform");
    public static final Uri messageViewUri = Uri.withAppendedPath(authorityUri, "message_view");
    public static final Uri smsbibleTabUri = Uri.withAppendedPath(authorityUri, "smsbible_tab");
    public static final Uri smsbibleMessageUri = Uri.withAppendedPath(authorityUri, "smsbible_message");
    public static final Uri recommendFriendsUri = Uri.withAppendedPath(authorityUri, "recommend_friends");
}
