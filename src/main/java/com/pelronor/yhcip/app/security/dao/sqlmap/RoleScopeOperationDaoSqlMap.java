package com.pelronor.yhcip.app.security.dao.sqlmap;

import com.pelronor.yhcip.app.organization.dao.sqlmap.BaseLogDaoSqlmap;
import com.pelronor.yhcip.app.security.dao.RoleScopeOperationDao;

/**
 * 描述：角色域访问权限数据访问
 */
public class RoleScopeOperationDaoSqlMap extends BaseLogDaoSqlmap implements RoleScopeOperationDao {

}
