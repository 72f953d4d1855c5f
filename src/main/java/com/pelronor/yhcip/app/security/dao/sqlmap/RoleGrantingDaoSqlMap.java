package com.pelronor.yhcip.app.security.dao.sqlmap;

import com.pelronor.yhcip.app.organization.dao.sqlmap.BaseLogDaoSqlmap;
import com.pelronor.yhcip.app.security.dao.RoleGrantingDao;

/**
 * 描述：角色授权关系数据访问
 */
public class RoleGrantingDaoSqlMap extends BaseLogDaoSqlmap implements RoleGrantingDao {

}
