package com.pelronor.yhcip.app.security.dao.sqlmap;

import com.pelronor.yhcip.app.organization.dao.sqlmap.BaseLogDaoSqlmap;
import com.pelronor.yhcip.app.security.dao.RoleScopeGrantingDao;

/**
 * 描述：角色域访问关系数据访问实现
 */
public class RoleScopeGrantingDaoSqlMap extends BaseLogDaoSqlmap implements RoleScopeGrantingDao {

}
