package com.dalvonix.commandlink.users.model;

import java.io.Serializable;

/**
 * The reply of v1/orgs/getIsFavoriteGroupChat (OrgService); no screen reads its fields.
 */
public class UserGroup implements Serializable {
}
