package com.pelronor.yhcip.app.security.dao;

import com.pelronor.yhcip.app.organization.dao.BaseLogDao;

/**
 * 描述：角色域访问权限数据访问接口
 */
public interface RoleScopeOperationDao extends BaseLogDao {

}
