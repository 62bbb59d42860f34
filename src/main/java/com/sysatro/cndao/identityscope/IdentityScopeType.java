package com.sysatro.cndao.identityscope;

/**
 * Session: a DAO hands out one instance per primary key while the session lives. None: every
 * load builds a new instance.
 */
public enum IdentityScopeType {
    /**
     * DaoConfig keeps an identity map only for Session. None leaves that map null.
     */
    Session, None
}
