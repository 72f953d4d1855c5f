package com.pelronor.yhcip.app.security.dao.sqlmap;

import com.pelronor.sysframework.persistence.ibatis.BaseDaoSupport;
import com.pelronor.yhcip.app.security.dao.PermissionDao;

/**
 * 描述：权限数据访问接口实现
 */
public class PermissionDaoSqlMap extends BaseDaoSupport implements PermissionDao {

}
