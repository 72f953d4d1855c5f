package com.pelronor.yhcip.app.security.dao.sqlmap;

import com.pelronor.yhcip.app.organization.dao.sqlmap.BaseLogDaoSqlmap;
import com.pelronor.yhcip.app.security.dao.RoleOperationDao;

/**
 * 描述：角色业务操作数据访问实现
 */
public class RoleOperationDaoSqlMap extends BaseLogDaoSqlmap implements RoleOperationDao {

}
