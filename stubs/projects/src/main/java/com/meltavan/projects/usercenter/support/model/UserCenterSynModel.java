package com.meltavan.projects.usercenter.support.model;

import java.io.Serializable;

/**
 * Stand-in for the user center's sync model library. The SSO kit only passes it through
 * SsoLoginHttpInvoker, so it has no members.
 */
public class UserCenterSynModel implements Serializable {
	private static final long serialVersionUID = 1L;
}
