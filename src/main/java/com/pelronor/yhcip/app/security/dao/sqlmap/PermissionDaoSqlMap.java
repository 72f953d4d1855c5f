package com.pelronor.yhcip.app.security.dao.sqlmap;

import com.pelronor.sysframework.persistence.ibatis.BaseDaoSupport;
import com.pelronor.yhcip.app.security.dao.PermissionDao;

/**
 * Permission data access implementation; it adds nothing to BaseDaoSupport.
 */
public class PermissionDaoSqlMap extends BaseDaoSupport implements PermissionDao {

}
